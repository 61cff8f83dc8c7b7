/*
 * Drives the step-counting screen end to end on a simulated phone. Each case reaches the screen
 * through the launcher and the history hub, feeds it accelerometer readings whose x value swings,
 * and reads the shown labels, the alarm dialog, the vibrator and the media player. The preference
 * stores named setting and history seed countdown targets and earlier totals before the screen
 * opens, and are read back afterwards. The helpers depend on order: phone() registers the sensor
 * before open() runs, and move, walk and start need the screen that open() stored.
 */
package com.garberia.pedometer;

import static com.garberia.pedometer.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	/**
	 * Opened under the same name the app uses, so values written here are the ones the counting
	 * and settings screens read.
	 */
	private final SharedPreferences setting = App.prefs("setting");
	/**
	 * Filled by the create listener with every player made, in creation order; alarm() takes the
	 * newest one as the alarm.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private HistoryAct hub;
	private ActivityController<ActivityMain> controller;
	private ActivityMain main;
	/**
	 * Holds the last x sent by walk; it stays null until the first reading sets a baseline.
	 */
	private Float x;

	/** The phone's part: an accelerometer, and a media player that knows the alarm sound. */
	@Before
	public void phone() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Every source reports a 500 ms sound with no preparation delay, so a created player can
		// start playing at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private void open() throws Exception {
		hub = App.history();
		controller = App.open(hub, R.id.btnHStart, ActivityMain.class);
		main = controller.get();
	}

	private Button start() {
		Button start = main.findViewById(R.id.btnStart);
		start.performClick();
		return start;
	}

	/** Starts counting and lets the timer tick once. */
	private void startAndTick() throws InterruptedException {
		start();
		// Real time has to pass for the elapsed-time counter to reach a second; the two clicks
		// after the wait pause and then resume, so counting is left on.
		Thread.sleep(1500);
		start();
		start();
	}

	private void move(float... xs) {
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		for (float value : xs) {
			// Y stays 0 and z holds gravity, so only x decides whether a reading counts as a step.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { value, 0, 9.8f }).setTimestamp(System.nanoTime()).build());
		}
	}

	/** Sends readings whose x swings by 5, a step each after the first reading. */
	private void walk(int steps) {
		// The first call seeds x with 0 and counts no step; each later reading flips between 0 and
		// 5, so walk(3) from fresh sends 0, 5, 0, 5.
		if (x == null) move(x = 0f);
		for (int i = 0; i < steps; i++) move(x = 5f - x);
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	private MediaPlayer alarm() {
		return players.get(players.size() - 1);
	}

	private void assertAlarm(String message) {
		assertEquals("继续", text(main, R.id.btnStart));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("倒计模式", dialog.getTitle().toString());
		assertEquals(message, dialog.getMessage().toString());
		assertTrue(vibrating());
		assertTrue(alarm().isPlaying());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.trInverse).getVisibility());
	}

	@Test
	public void countsStepsAndShowsPaceSpeedDistanceEnergyAndTime() throws Exception {
		open();
		Button start = start();
		assertEquals("暂停", start.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.btnReset).getVisibility());

		walk(3);
		assertEquals("3", text(main, R.id.tvStep));
		// A pace of 180 per minute at 80 cm a step gives 180 × 0.8 m × 60 = 8640 m/h, shown as
		// 8.64; the 2.4 m walked rounds to 0.00 km.
		assertEquals("180步/分钟", text(main, R.id.tvPace));
		assertEquals("8.64公里/小时", text(main, R.id.tvSpeed));
		assertEquals("0.00公里", text(main, R.id.tvDistance));
		assertEquals("0.0000千卡", text(main, R.id.tvEnergyCons));
		assertEquals("0.0000克", text(main, R.id.tvFatCons));
		assertEquals("00 小时 00 分 01 秒", text(main, R.id.tvTime));

		// A click while counting pauses it, and readings sent while paused leave the count at 3.
		start.performClick();
		assertEquals("继续", start.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnReset).getVisibility());
		walk(2);
		assertEquals("3", text(main, R.id.tvStep));

		// Reset is shown only while paused; it zeroes steps and time, and the next click starts
		// counting again.
		main.findViewById(R.id.btnReset).performClick();
		assertEquals("0", text(main, R.id.tvStep));
		assertEquals("00 小时 00 分 00 秒", text(main, R.id.tvTime));
		start.performClick();
		assertEquals("暂停", start.getText().toString());
	}

	@Test
	public void stepNeedsChangeAboveFourPlusSensitivity() throws Exception {
		setting.edit().putInt("sensitivity", 2).commit();
		open();
		start();
		// Sensitivity 2 sets the bar at 6: going from 1.0 to 7.5 is a change of 6.5 and counts,
		// while 7.5 to 1.5 is exactly 6 and does not, so one step is counted.
		move(1.0f, 7.5f, 1.5f);
		assertEquals("1", text(main, R.id.tvStep));
	}

	@Test
	public void energyFollowsSpeedBands() throws Exception {
		open();
		startAndTick();
		// Two seconds at 80 cm a step and 60 kg: each step adds 1.44 km/h; the energy is twice the
		// band's rate, and a band includes its upper bound (ten steps give 14.4 km/h).
		String[] energy = { "0.0882", "0.0882", "0.1147", "0.1412", "0.3010", "0.3549", "0.4088",
				"0.4618", "0.5147", "0.5147", "0.5691", "0.5873" };
		for (String expected : energy) {
			walk(1);
			assertEquals(expected + "千卡", text(main, R.id.tvEnergyCons));
		}
		assertEquals("0.0653克", text(main, R.id.tvFatCons));
	}

	@Test
	public void distanceChosenInSettingSoundsAlarmUntilConfirmed() throws Exception {
		Setting screen = App.setting();
		App.tap(screen, "cbpStart");
		// Entry 0 of the distance list is the 0.5 km target, which matches the countdown row shown
		// on opening.
		App.choose(screen, "lfDistance", 0);
		screen.finish();
		open();
		assertEquals(View.VISIBLE, main.findViewById(R.id.trInverse).getVisibility());
		assertEquals("距离：0.5000公里", text(main, R.id.tvInverse));

		start();
		// 0.5 km at 80 cm a step is 625 steps; after 624 steps (0.4992 km) counting still runs,
		// and the 625th step sets off the alarm.
		walk(624);
		assertEquals("暂停", text(main, R.id.btnStart));
		walk(1);
		assertAlarm("倒计模式的距离设定（0.5 公里）已经到了");

		App.answer("确定");
		// Confirming silences the alarm and clears the countdown flag in settings.
		assertFalse(vibrating());
		assertFalse(alarm().isPlaying());
		assertFalse(setting.getBoolean("isInverse", true));
	}

	@Test
	public void energyTargetSoundsAlarmAndAnsweredCallStopsIt() throws Exception {
		// A which value of 3 selects the energy target; 0.5 kcal less the 0.4618 shown after eight
		// steps in the energy bands case leaves the 0.0382 checked below, and the ninth step
		// brings energy to 0.5147.
		setting.edit().putBoolean("isInverse", true).putInt("which", 3).putFloat("invEnergyCons", 0.5f).commit();
		open();
		startAndTick();
		walk(8);
		assertEquals("热量：0.0382千卡", text(main, R.id.tvInverse));
		assertEquals("暂停", text(main, R.id.btnStart));
		walk(1);
		assertAlarm("倒计模式的热量消耗设定（0.5 千卡）已经到了");

		// Lifting the receiver also stops the vibration and the sound.
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(vibrating());
		assertFalse(alarm().isPlaying());
	}

	@Test
	public void timeTargetSoundsAlarmOnceTheMinuteIsUp() throws Exception {
		// A which value of 1 selects the time target, with invTime counted in minutes as the alarm
		// message shows.
		setting.edit().putBoolean("isInverse", true).putInt("which", 1).putLong("invTime", 1).commit();
		open();
		assertEquals("时间：58秒", text(main, R.id.tvInverse));
		start();
		walk(1);
		// Waits past the minute in real time; the alarm is checked after the next reading.
		Thread.sleep(60500);
		walk(1);
		assertAlarm("倒计模式的时间设定（1 分钟）已经到了");
		App.answer("确定");
		assertFalse(alarm().isPlaying());
	}

	private void call(int state) {
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
	}

	@Test
	public void ringingCallPausesCounting() throws Exception {
		open();
		start();
		walk(2);
		// A ringing call pauses counting, so the two readings after it add nothing.
		call(TelephonyManager.CALL_STATE_RINGING);
		assertEquals("继续", text(main, R.id.btnStart));
		walk(2);
		assertEquals("2", text(main, R.id.tvStep));
	}

	@Test
	public void backAfterTickSavesSessionWithAveragesAndHubShowsIt() throws Exception {
		// An earlier session is already on record: a count of one, 601 s, 100 steps and 1 km.
		App.prefs("history").edit().putInt("count", 1).putLong("time", 601).putInt("step", 100)
				.putFloat("distance", 1f).commit();
		setting.edit().putBoolean("isInverse", true).putInt("which", 2).putFloat("invDistance", 5f).commit();
		open();
		startAndTick();
		walk(3);
		main.finish();
		assertEquals("是否要保存记录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		App.answer("保存");

		assertTrue(main.isFinishing());
		SharedPreferences history = App.prefs("history");
		assertEquals(2, history.getInt("count", 0));
		// 103 steps over two sessions averages 51 by integer division; 1 km plus 3 × 0.8 m is
		// 1.0024 km, and half of that is 0.5012.
		assertEquals(103, history.getInt("step", 0));
		assertEquals(51, history.getInt("avgstep", 0));
		long time = history.getLong("time", 0);
		// The stored time must be at least 2 s more than the earlier 601.
		assertTrue(time >= 603);
		assertEquals(time / 2, history.getLong("avgtime", 0));
		assertEquals(1.0024f, history.getFloat("distance", 0), 1e-6);
		assertEquals(0.5012f, history.getFloat("avgdistance", 0), 1e-6);
		// Saving also turns the countdown off and resets its choice to 0.
		assertFalse(setting.getBoolean("isInverse", true));
		assertEquals(0, setting.getInt("which", -1));

		// Handing the hub the counting screen's result makes it reload the totals that were just
		// saved.
		shadowOf(hub).receiveResult(main.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("2 次", text(hub, R.id.tvHis_Count));
		assertEquals("103 步", text(hub, R.id.tvHis_Step));
	}

	@Test
	public void backBeforeTickClosesAndCancelDropsSession() throws Exception {
		open();
		start();
		// Before the timer has ticked there is nothing to save, so finishing shows no dialog.
		main.finish();
		assertTrue(main.isFinishing());
		assertEquals(null, ShadowDialog.getLatestDialog());
		// Once the screen is gone, neither the accelerometer nor a call reaches it.
		controller.destroy();
		assertFalse(shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).hasListener(main));
		call(TelephonyManager.CALL_STATE_RINGING);
		assertEquals("暂停", text(main, R.id.btnStart));

		open();
		startAndTick();
		walk(3);
		main.finish();
		// Cancel still closes the screen but writes no history.
		App.answer("取消");
		assertTrue(main.isFinishing());
		assertFalse(App.prefs("history").contains("count"));
	}
}
