/*
 * Seeds the history store with totals and averages, then opens the hub through the launcher and
 * checks how each value is formatted. It also checks that the hub holds a wake lock until it
 * finishes, even across recreation, and that clearing asks first and wipes the store only on
 * delete.
 */
package com.garberia.pedometer;

import static com.garberia.pedometer.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryActTest {

	@Test
	public void showsTotalsAndAveragesAndHoldsWakeLockUntilFinish() throws Exception {
		// 7325 s is 2 h 2 min 5 s and shows as 02 小时 02 分, with the seconds dropped; avgtime 3662
		// s likewise shows as 01 小时 01 分.
		App.prefs("history").edit().putInt("count", 2).putLong("time", 7325).putInt("step", 3001)
				.putFloat("distance", 2.5f).putFloat("energycons", 90f).putFloat("fatcons", 10f)
				.putLong("avgtime", 3662).putInt("avgstep", 1500).putFloat("avgdistance", 1.25f)
				.putFloat("avgenergycons", 45f).putFloat("avgfatcons", 5f).commit();
		ActivityController<HistoryAct> controller = App.open(App.launch(), R.id.IbtnEnter, HistoryAct.class);
		HistoryAct hub = controller.get();

		assertEquals("2 次", text(hub, R.id.tvHis_Count));
		assertEquals("02 小时 02 分", text(hub, R.id.tvHis_Time));
		assertEquals("3001 步", text(hub, R.id.tvHis_Step));
		assertEquals("2.5000 公里", text(hub, R.id.tvHis_Distance));
		assertEquals("90.0000千卡", text(hub, R.id.tvHis_EnergyCons));
		assertEquals("10.0000 克", text(hub, R.id.tvHis_FatCons));
		assertEquals("01 小时 01 分", text(hub, R.id.tvHis_AvgTime));
		assertEquals("1500 步", text(hub, R.id.tvHis_AvgStep));
		assertEquals("1.2500 公里", text(hub, R.id.tvHis_AvgDistance));
		assertEquals("45.0000 千卡", text(hub, R.id.tvHis_AvgEnergCons));
		assertEquals("5.0000 克", text(hub, R.id.tvHis_AvgFatCons));

		// The lock is held in a static field, so it is captured here before recreation may replace
		// it.
		PowerManager.WakeLock lock = HistoryAct.wl;
		assertTrue(lock.isHeld());
		// Turning the phone builds the hub anew; finishing it still lets the screen go dark.
		hub = controller.recreate().get();
		hub.finish();
		// Finishing the recreated hub must release both the lock taken first and the one the field
		// now holds.
		assertFalse(lock.isHeld());
		assertFalse(HistoryAct.wl.isHeld());
	}

	@Test
	public void clearAsksThenCancelKeepsAndDeleteWipes() throws Exception {
		App.prefs("history").edit().putInt("count", 3).putLong("time", 4000).putInt("step", 40).commit();
		HistoryAct hub = App.history();

		hub.findViewById(R.id.btnClear).performClick();
		// Cancel leaves both the shown count and the stored steps untouched.
		App.answer("取消");
		assertEquals("3 次", text(hub, R.id.tvHis_Count));
		assertEquals(40, App.prefs("history").getInt("step", 0));

		hub.findViewById(R.id.btnClear).performClick();
		App.answer("删除");
		// Delete empties the store entirely, and the view falls back to zero values.
		assertTrue(App.prefs("history").getAll().isEmpty());
		assertEquals("0 次", text(hub, R.id.tvHis_Count));
		assertEquals("00 小时 00 分", text(hub, R.id.tvHis_Time));
		assertEquals("0 步", text(hub, R.id.tvHis_Step));
	}
}
