/*
 * Shows the accumulated and average session totals that ActivityMain's save writes to the
 * "history" preferences, and opens the settings and step counting screens. A static screen-dim
 * wake lock is made once, acquired on create and released in finish. Totals are read again after
 * returning from the step counting screen and after the clear dialog wipes them.
 */
package com.garberia.pedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class HistoryAct extends Activity {
	
    /**
     * Static, so every instance shares one lock; it is created only on the first onCreate.
     */
    public static PowerManager.WakeLock wl = null;
        
	private TextView tvCount, tvTime, tvStep, tvDistance,tvEnergyCons, tvFatCons, tvAvgTime, tvAvgStep, tvAvgDistance, tvAvgEnergyCons, tvAvgFatCons;
	
	private Button btnStart, btnSetting, btnClear;
	
	private SharedPreferences history;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Light);
		setContentView(R.layout.history);

	    if (wl == null) wl = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyPowerManager");
        if (!wl.isHeld()) wl.acquire();
		
		init();
		loadData();
		btnListener();
	}
	
	//initial the value
	private void init() {
		tvCount = (TextView) findViewById(R.id.tvHis_Count);
		tvTime = (TextView) findViewById(R.id.tvHis_Time);
		tvStep = (TextView) findViewById(R.id.tvHis_Step);
		tvDistance = (TextView) findViewById(R.id.tvHis_Distance);
		tvEnergyCons = (TextView) findViewById(R.id.tvHis_EnergyCons);
		tvFatCons = (TextView) findViewById(R.id.tvHis_FatCons);
		tvAvgTime = (TextView) findViewById(R.id.tvHis_AvgTime);
		tvAvgStep = (TextView) findViewById(R.id.tvHis_AvgStep);
		tvAvgDistance = (TextView) findViewById(R.id.tvHis_AvgDistance);
		tvAvgEnergyCons = (TextView) findViewById(R.id.tvHis_AvgEnergCons);
		tvAvgFatCons = (TextView) findViewById(R.id.tvHis_AvgFatCons);
		
		btnStart = (Button) findViewById(R.id.btnHStart);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		btnClear = (Button) findViewById(R.id.btnClear);
	}
	
	//load the user's history data in full
	private void loadData() {		
		
		//read the data from the SharedPreference
		history = getSharedPreferences("history", MODE_PRIVATE);
		tvCount.setText(history.getInt("count", 0) + " 次");
		// Shows only the first ten characters of the formatted time.
		tvTime.setText(StringUtil.timeToString(history.getLong("time",0)).substring(0, 10));
		tvStep.setText(history.getInt("step", 0) + " 步");
		tvDistance.setText(String.format("%.4f",history.getFloat("distance", 0f)) + " 公里");
		tvEnergyCons.setText(String.format("%.4f",history.getFloat("energycons", 0f)) + "千卡");
		tvFatCons.setText(String.format("%.4f",history.getFloat("fatcons", 0f)) + " 克");
		tvAvgTime.setText(StringUtil.timeToString(history.getLong("avgtime",0)).substring(0, 10));
		tvAvgStep.setText(history.getInt("avgstep", 0) + " 步");
		tvAvgDistance.setText(String.format("%.4f",history.getFloat("avgdistance", 0f)) + " 公里");
		tvAvgEnergyCons.setText(String.format("%.4f",history.getFloat("avgenergycons", 0f)) + " 千卡");
		tvAvgFatCons.setText(String.format("%.4f",history.getFloat("avgfatcons", 0f)) + " 克");
	}	
	
	//add some button's listener
	private void btnListener() {
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog(1);
			}
		});
		
		//launch the setting activity
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HistoryAct.this,Setting.class);
				HistoryAct.this.startActivity(intent);
			}
		});
		
		//launch the main activity
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HistoryAct.this,ActivityMain.class);
				// Started for a result so that onActivityResult reloads the totals on return,
				// whatever the result code.
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * Every id gets the same clear confirmation dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作");
		builder.setMessage("是否要删除记录！");


        builder.setNeutralButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                 // Removes every history key, so loadData then shows the zero defaults.
                 history.edit().clear().commit();
                 loadData();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
		return builder.create();
	}
	
	/**
	 * Releases the wake lock only if held, before closing.
	 */
	public void finish() {	
		if (wl.isHeld()) wl.release();
		super.finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    loadData();
	}
}
