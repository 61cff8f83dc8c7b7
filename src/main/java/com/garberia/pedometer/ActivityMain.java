/*
 * Counts steps from accelerometer samples and derives pace, speed, distance, energy and fat
 * figures from the step count and a seconds counter, showing them as they change. The start button
 * toggles between start(), which registers the sensor listener and starts a one-second counter
 * thread, and stop(). Settings from the "setting" preferences give step width, weight, sensitivity
 * and an optional countdown target for time, distance or energy; reaching it pauses the session
 * and raises a dialog, vibration and a looping sound. Ringing or answered calls pause a running
 * session, and leaving with elapsed time offers to add the session to the "history" preferences.
 */
package com.garberia.pedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;

public class ActivityMain extends Activity implements SensorEventListener{
	
	private SensorManager sensorManager;
	private Sensor sensor;
	
	//to judge if the person walking
	private Float lastX = null;
	private Float lastY = null;

	private TextView tvStep, tvPace, tvSpeed, tvDistance, tvEnergyCons, tvFatCons, tvInverse, tvTime;
	private Button btnStart, btnReset;
	private TableRow trInverse;
	
	private int step;
	private double dis, ec, speed;
	
	/**
	 * Passed to registerListener as the sampling rate.
	 */
	private int sensorDelay = SensorManager.SENSOR_DELAY_GAME;

	private boolean isStart = false;

	private TimeThread thread = null;
	
	/**
	 * Elapsed seconds, starting at 1 so the divisions by it in updateUI never divide by zero;
	 * pausing keeps it and only reset puts it back to 1.
	 */
	private long times = 1;
	
	private MediaPlayer player;
	
	private Vibrator vibrator;
	
	private SharedPreferences setting, history;
	
	private float stepWidth = 100.0f, weight = 56f, sensitivity = 0.0f;
	
	private boolean isInverse = false, isTimeIv = false, isEnergyCIv = false, isDistanceIv = false;
	
	/**
	 * Stays null when no countdown mode is active.
	 */
	private Object inverseTarget;
	
	private String message;
	
	private PhoneListener phoneListener = new PhoneListener();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Light);
		setContentView(R.layout.main);
		
		init();
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Uses the first accelerometer the device lists; get(0) throws IndexOutOfBoundsException
		// if there is none.
		sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		btnListener();
		// Must run after init, because setInverse writes to trInverse and tvInverse.
		loadSetting();
	}

	private void loadSetting() {
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		weight = setting.getFloat("wight", 60);
		stepWidth = setting.getFloat("stepWidth", 80);
		// The stored int is raised to float and added to the step threshold of 4 in process.
		sensitivity = setting.getInt("sensitivity", 0);
		isInverse = setting.getBoolean("isInverse", false);
		int which = setting.getInt("which", 0);
		inverseTarget = setInverse(isInverse, which);
		
	}

	/**
	 * Sets the flag for the chosen mode, shows the remaining amount and returns the target read
	 * from settings. When isInverse is false or which is 0 it hides the row, clears all three
	 * flags and returns null; an unknown which leaves the row visible and returns null.
	 */
	private Object setInverse(boolean isInverse, int which) {
		Object target=null;
		if (isInverse && which!=0) {
			trInverse.setVisibility(View.VISIBLE);
			switch (which) {
			case 1:
				isTimeIv = true;
				target = setting.getLong("invTime", 0);
				// inverseTarget holds a Long of minutes for mode 1 and a Double for modes 2 and 3. The
				// casts in process, updateUI and reset must match that type.
				tvInverse.setText("时间："+(((Long)target)*60-times-1)+"秒");
				// Example: a 5 minute target with times at 1 shows 5*60-1-1 = 298 seconds.
				break;
			case 2:
				isDistanceIv = true;
				target = (double) setting.getFloat("invDistance", 0);
				tvInverse.setText("距离："+ String.format("%.4f", ((Double)target)-dis)+"公里");
				break;
			case 3:
				isEnergyCIv = true;
				target = (double)setting.getFloat("invEnergyCons", 0);
				tvInverse.setText("热量："+ String.format("%.4f", ((Double)target)-ec)+"千卡");
				break;
			default:
				break;
			}
		} else {
			trInverse.setVisibility(View.INVISIBLE);
			isTimeIv = false;
			isDistanceIv = false;
			isEnergyCIv = false;
		}
		return target;
	}

	private void init() {
		tvStep = (TextView) findViewById(R.id.tvStep);
		tvPace = (TextView) findViewById(R.id.tvPace);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvEnergyCons = (TextView) findViewById(R.id.tvEnergyCons);
		tvFatCons = (TextView) findViewById(R.id.tvFatCons);
		trInverse = (TableRow) findViewById(R.id.trInverse);
		tvInverse = (TextView) findViewById(R.id.tvInverse);
		btnStart = (Button) findViewById(R.id.btnStart);
		btnReset = (Button) findViewById(R.id.btnReset);
	}

	// Add some button listener
	private void btnListener() {
		// control the start and stop of the step sensor
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Every click flips isStart after acting, so other code can pause or resume a
				// session by calling performClick.
				if (!isStart) {
					btnStart.setText("暂停");
					start();
					btnReset.setVisibility(View.GONE);
				} else {
					btnStart.setText("继续");
					btnReset.setVisibility(View.VISIBLE);
					stop();
				}
				isStart = !isStart;
			}
		});

		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With step 0 and times 1, updateUI computes distance and speed as 0 and forces
				// energy to 0.
				step = 0;
				times = 1;
				stop();
				updateUI();
				tvTime.setText(StringUtil.timeToString(0L));
				if (isTimeIv) {
					long t = (Long) inverseTarget;
					tvInverse.setText("时间："+(t*60-times)+"秒");
				}
			}
		});
		
		// Judge if a call is coming in.
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(
				TELEPHONY_SERVICE); // 获取电话
		phoneManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		
	}

	/**
	 * Each start makes a new counter thread; times is not reset here, so paused and resumed time
	 * adds up.
	 */
	private void start() {
		thread = new TimeThread();
		thread.start();
		sensorManager.registerListener(this, sensor, sensorDelay);
	}

	private void stop() {
		// Interrupting makes sleep throw, which ends the TimeThread loop.
		if (thread != null && thread.isAlive())
			thread.interrupt();
		sensorManager.unregisterListener(this);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			
			process(x, y, z);
		}
	}

	/**
	 * The first sample only seeds lastX; after that a step counts when x changes by more than 4 +
	 * sensitivity between consecutive samples. Example with sensitivity 2: lastX 1.0 and x 7.5
	 * differ by 6.5 > 6, so one step. The time text and the time countdown are refreshed on every
	 * sample, not only on steps.
	 */
	private void process(float x, float y, float z) {
		if (lastX == null || lastY == null) {
			lastX = x;
			lastY = y;
		}else {
			if (Math.abs(x - lastX) > 4+sensitivity) {
				step++;
				updateUI();
			}
			lastX = x;
			lastY = y;
			
			tvTime.setText(StringUtil.timeToString(times));
			if (isTimeIv) {
				long t = (Long) inverseTarget;
				tvInverse.setText("时间："+(t*60-times)+"秒");
				// A stored target of 0 minutes fires on the next sample; toStartAlarm clears
				// isTimeIv, so this fires once.
				if (times>=t*60) {
					message = "倒计模式的时间设定（"+inverseTarget+" 分钟）已经到了";
					toStartAlarm();
				}
			}
		}
	}
	
	public void setSensitivity(int i) {
		sensitivity = i;
	}

	/**
	 * Example with step 120, stepWidth 80 cm, times 60 and weight 60: pace 120*60/60 = 120,
	 * distance 120*80/100000 = 0.096 km, speed 0.096*3600/60 = 5.76 km/h, rate 0.07058, energy
	 * 0.07058*60*60/60 = 4.2348 kcal, fat 4.2348/9 = 0.4705 g.
	 */
	private void updateUI() {
		tvStep.setText("" + step);
		// Integer division, since step and times are whole numbers, then truncated to int.
		tvPace.setText(""+(int)(step*60/times)+"步/分钟");
		dis = step*stepWidth/100000d;
		speed = dis*3600/times;
		tvSpeed.setText(String.format("%.2f",speed)+"公里/小时");
		tvDistance.setText(String.format("%.2f",dis)+"公里");
		ec = (getEnergyCons(speed)*times*weight)/60;
		if (times == 1) ec = 0d;
		tvEnergyCons.setText(String.format("%.4f",ec)+"千卡");
		tvFatCons.setText(String.format("%.4f",ec/9)+"克");
		if (isDistanceIv) {
			tvInverse.setText("距离："+String.format("%.4f", ((Double)inverseTarget)-dis)+"公里");
			if (dis >= (Double)inverseTarget) {
				message = "倒计模式的距离设定（"+inverseTarget+" 公里）已经到了";
				toStartAlarm();
			}
		}else if (isEnergyCIv){
			tvInverse.setText("热量："+String.format("%.4f", ((Double)inverseTarget)-ec)+"千卡");
			if (ec >= (Double)inverseTarget) {
				message = "倒计模式的热量消耗设定（"+inverseTarget+" 千卡）已经到了";
				toStartAlarm();
			}
		}
	}

	// energy rate per kg and minute for the given speed in km/h
	private double getEnergyCons(double speed){
		// Bands are 1.6 km/h wide with the upper bound inclusive; anything above 16.0 gets the
		// last value.
		return speed <= 3.2d?0.04412:(speed > 3.2d && speed <= 4.8d)?0.05735:(speed > 4.8d && speed <= 6.4d)?0.07058:(speed > 6.4d && speed <= 8.0d)?0.1505:(speed > 8.0d && speed <= 9.6d)?0.17745:(speed > 9.6d && speed <= 11.2d)?0.20441:(speed > 11.2d && speed <= 12.8d)?0.23088:(speed > 12.8d && speed <= 14.4d)?0.25736:(speed > 14.4d && speed <= 16.0d)?0.28455:0.29365;
	}
	
	/**
	 * Adds one to times per second on its own thread until interrupted by stop().
	 */
	class TimeThread extends Thread {
		public void run() {
			try {
				while (true) {
					Thread.sleep(1000);
					times++;
				}
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Ringing or off-hook pauses a running session through the start button and silences any
	 * alarm; returning to idle does not resume it.
	 */
	class PhoneListener extends PhoneStateListener{  
		boolean inCall=false;
		boolean isPhonePause=false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch(state){  
			case TelephonyManager.CALL_STATE_IDLE: //空闲  
				if(inCall){  
					inCall=false;  
				}
				break;  
				case TelephonyManager.CALL_STATE_OFFHOOK: //接听电话  
					inCall=true;
					if (isStart){ 
						btnStart.performClick();
					}
					toStopAlarm();
					break;  
				case TelephonyManager.CALL_STATE_RINGING: //电话进来  
					inCall=true;
					if (isStart){ 
						btnStart.performClick();
					}
					toStopAlarm();
				break;                  
			} 
		} 
	}
	
	/**
	 * Called while the sensor listener is registered, so the click pauses the session. The
	 * vibration pattern repeats from index 2. setInverse(false, 0) clears the mode flags so the
	 * target checks stop firing; its parameter shadows the isInverse field, which stays as loaded
	 * and drives looping in compListener.
	 */
	private void toStartAlarm() {
		btnStart.performClick();
		showDialog(2);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(new long[]{100, 10, 100, 1000},2);
		loopPlay();
		player.start();
		setInverse(false, 0);
	}
		
	
	/**
	 * With isInverse set it releases the finished player and starts a fresh one from loopPlay;
	 * otherwise it restarts the same player, so the sound repeats until toStopAlarm.
	 */
	private MediaPlayer.OnCompletionListener compListener = new MediaPlayer.OnCompletionListener(){
		public void onCompletion(MediaPlayer mp) {
			if(isInverse){
				mp.release();
				loopPlay();
			}
			player.start();	
		}
		
	};
	
	/**
	 * Clearing isInverse also stops compListener from rebuilding the player; the vibration is
	 * cancelled only while isInverse is still true.
	 */
	private void toStopAlarm() {
		if (vibrator != null && isInverse) {
			isInverse = false;
			vibrator.cancel();
		}
		if (player != null && player.isPlaying()) {
			isInverse = false;
			player.release();
			player = null;
		}
	}
	
	/**
	 * On a setDataSource or prepare error the trace is printed and the player is left unprepared;
	 * the descriptor is closed in every case.
	 */
	private void loopPlay() {
		player = new MediaPlayer();
		player.setOnCompletionListener(compListener);
		AssetFileDescriptor fd =getResources().openRawResourceFd(R.raw.alarm);
		try {
			player.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
			player.prepare();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void finish() {
		// Once time has passed, the save dialog decides, and finishSession performs the real
		// finish.
		if (times > 1)showDialog(1);
		else super.finish();
	}

	@Override
	protected void onDestroy() {
		stop();
		toStopAlarm();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	public void finishSession(){
		stop();
		// Clears the countdown mode so the next session starts without it.
		setting.edit().putBoolean("isInverse", false).putInt("which", 0).commit();
		super.finish();
	}
	
	/**
	 * Adds this session to the running totals, then recomputes each average as total divided by
	 * count. Example: 600 s saved before plus 300 s now with count 2 gives avgtime 450; avgtime
	 * and avgstep use integer division.
	 */
	private void save() {
		history = getSharedPreferences("history", MODE_PRIVATE);
		SharedPreferences.Editor editor = history.edit();
		int count = history.getInt("count", 0) + 1;
		editor.putInt("count", count);
		long time = history.getLong("time", 0) + times;
		editor.putLong("time", time);
		int stp = history.getInt("step", 0) + step;
		editor.putInt("step", stp);
		float distance = history.getFloat("distance", 0f) + (float)dis;
		editor.putFloat("distance", distance);
		float energyc = history.getFloat("energycons", 0) + (float)ec;
		editor.putFloat("energycons", energyc);
		float fatc = history.getFloat("fatcons", 0) + (float)(ec/9);
		editor.putFloat("fatcons", fatc);
		editor.putLong("avgtime", time/count);
		editor.putInt("avgstep", stp/count);
		editor.putFloat("avgdistance", distance/count);
		editor.putFloat("avgenergycons", energyc/count);
		editor.putFloat("avgfatcons", fatc/count);
		editor.commit();
	}
	
	/**
	 * Id 1 asks whether to save before leaving; id 2 reports a reached countdown target using
	 * message.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id) {
		case 1:
	        builder.setTitle("操作");
	        builder.setMessage("是否要保存记录！");
	        builder.setNeutralButton("保存", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	save();
	            	finishSession();
	            }
	        });
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                finishSession();
	            }
	        });
	        dialog = builder.create();
	        break;
		case 2:
			builder.setTitle("倒计模式");
			builder.setMessage(message);
			builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					toStopAlarm();
					setting.edit().putBoolean("isInverse", false).commit();
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
}
