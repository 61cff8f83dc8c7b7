/*
 * Moves through the app the way a user would. launch() resolves and builds the launcher activity,
 * open() and click() follow the intent a button starts into the next screen, and history() and
 * setting() chain these calls to reach deeper screens. The dialog helpers press buttons or list
 * items and then run the main looper, so posted click handling and dismissal finish before the
 * caller asserts.
 */
package com.garberia.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a launcher does and works its screens as a person would. */
class App {

	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest, so this follows whichever activity is
		// declared as the entry point.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so its views and listeners
		// are ready.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the view with the given id and opens the screen that the click started. */
	static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		// Takes the intent the click queued; if the click started nothing, this is null and the
		// next line fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	static <T extends Activity> T click(Activity from, int id, Class<T> type) {
		return open(from, id, type).get();
	}

	static HistoryAct history() throws Exception {
		return click(launch(), R.id.IbtnEnter, HistoryAct.class);
	}

	static Setting setting() throws Exception {
		return click(history(), R.id.btnSetting, Setting.class);
	}

	static SharedPreferences prefs(String name) {
		// Every call with the same name reaches the same store the app writes to.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses the button with this label on the dialog that is showing. */
	static void answer(String label) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// All three button slots are searched, so the label alone picks the button, whatever slot
		// it sits in.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			Button button = dialog.getButton(which);
			if (button != null && label.equals(button.getText().toString())) {
				button.performClick();
				// Runs the work the click posted, such as the listener and the dismissal, before
				// returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no dialog with " + label);
	}

	static Preference tap(Setting setting, String key) {
		Preference preference = setting.findPreference(key);
		preference.performClick(setting.getPreferenceScreen());
		// A dialog that the click opens attaches its window on the next frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return preference;
	}

	/** Types the value into a text setting's dialog and presses OK. */
	static void enter(Setting setting, String key, String value) {
		EditTextPreference preference = (EditTextPreference) tap(setting, key);
		// The value goes into the dialog's field, and pressing OK is what hands it to the
		// preference.
		preference.getEditText().setText(value);
		((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the entry at this index in a list setting's dialog. */
	static void choose(Setting setting, String key, int index) {
		DialogPreference preference = (DialogPreference) tap(setting, key);
		// Clicking an item in the list dialog selects that entry and closes the dialog.
		shadowOf((AlertDialog) preference.getDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
