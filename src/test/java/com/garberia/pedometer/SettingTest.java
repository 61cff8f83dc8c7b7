/*
 * Works the settings screen as a user would and reads back the setting store. Typed weight and
 * step length are checked against a range, with a toast on rejection, and sensitivity is stored as
 * its list index. The countdown targets are enabled by the checkbox and exclude each other once
 * one is chosen, and the chosen kind and flag are written when the screen finishes.
 */
package com.garberia.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private final SharedPreferences setting = App.prefs("setting");

	@Test
	public void weightAndStepWidthTakeOnlyValuesInRange() throws Exception {
		Setting screen = App.setting();
		// Before any entry, the summary shows the default weight of 60.0.
		assertEquals("体重：60.0 公斤", screen.findPreference("etpWight").getSummary());

		// 19 is rejected with a toast and nothing is stored, while 150 is accepted, so the upper
		// bound is inclusive.
		App.enter(screen, "etpWight", "19");
		assertEquals("请输入正确的体重！", ShadowToast.getTextOfLatestToast());
		assertFalse(setting.contains("wight"));
		App.enter(screen, "etpWight", "150");
		assertEquals(150f, setting.getFloat("wight", 0), 0);
		assertEquals("体重：150 公斤", screen.findPreference("etpWight").getSummary());
		// An empty entry is rejected too, with a second toast and 150 kept.
		App.enter(screen, "etpWight", "");
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(150f, setting.getFloat("wight", 0), 0);

		// 151 is outside the step length range, while 30 is accepted.
		App.enter(screen, "etpStepWidth", "151");
		assertEquals("请输入正确的步长！", ShadowToast.getTextOfLatestToast());
		assertFalse(setting.contains("stepWidth"));
		App.enter(screen, "etpStepWidth", "30");
		assertEquals(30f, setting.getFloat("stepWidth", 0), 0);
		assertEquals("步长：30 厘米", screen.findPreference("etpStepWidth").getSummary());
	}

	@Test
	public void sensitivityIsSavedAsIndex() throws Exception {
		Setting screen = App.setting();
		assertEquals("灵敏度：中", screen.findPreference("lfSensor").getSummary());
		// Index 2 of the list is the low setting, and the index, not the label, is stored.
		App.choose(screen, "lfSensor", 2);
		assertEquals(2, setting.getInt("sensitivity", -1));
		assertEquals("灵敏度：低", screen.findPreference("lfSensor").getSummary());
	}

	@Test
	public void checkedBoxEnablesTargetsAndChosenOneIsSavedOnLeaving() throws Exception {
		Setting screen = App.setting();
		assertFalse(screen.findPreference("lfDistance").isEnabled());

		App.tap(screen, "cbpStart");
		assertTrue(screen.findPreference("lfTime").isEnabled());
		assertTrue(screen.findPreference("lfDistance").isEnabled());
		assertTrue(screen.findPreference("lfEnergyCons").isEnabled());

		// Choosing a distance disables the other two targets; index 1 is the 1 km target.
		App.choose(screen, "lfDistance", 1);
		assertFalse(screen.findPreference("lfTime").isEnabled());
		assertTrue(screen.findPreference("lfDistance").isEnabled());
		assertFalse(screen.findPreference("lfEnergyCons").isEnabled());

		screen.finish();
		// A which value of 2 marks distance as the countdown kind.
		assertEquals(2, setting.getInt("which", 0));
		assertTrue(setting.getBoolean("isInverse", false));
		assertEquals(1f, setting.getFloat("invDistance", 0), 0);
	}

	@Test
	public void leavingWithBoxClearedClearsCountdown() throws Exception {
		Setting screen = App.setting();
		App.tap(screen, "cbpStart");
		// Index 1 of the time list stores 10 at once, before the screen is left.
		App.choose(screen, "lfTime", 1);
		assertEquals(10L, setting.getLong("invTime", 0));
		// A second tap clears the box, so leaving turns the countdown off and removes which.
		App.tap(screen, "cbpStart");

		screen.finish();
		assertFalse(setting.getBoolean("isInverse", true));
		assertFalse(setting.contains("which"));
	}
}
