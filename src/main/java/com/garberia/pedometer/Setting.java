/*
 * Keeps the pedometer's own settings in a private "setting" store, written through one shared
 * editor, while the preference XML builds the screen. onCreate removes four keys from the default
 * preference store before inflating the XML. Inflation calls setPreferenceScreen, which looks up
 * each preference, fills summaries from the private store and attaches change listeners that check
 * input and copy it across. The three countdown target lists exclude each other: picking one
 * disables the other two and records its number in which. finish then saves that choice, or clears
 * the countdown flag when no target was picked.
 */
package com.garberia.pedometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Toast;

public class Setting extends PreferenceActivity {

	private EditTextPreference etpWeight;
	private EditTextPreference etpStepWidth;
	private ListPreference lfSensor;
	private CheckBoxPreference cbpStart;
	private ListPreference lfTime;
	private ListPreference lfDistance;
	private ListPreference lfEnergyCons;

	/**
	 * 0 means no target list was changed this visit; 1 is time, 2 distance, 3 energy; read by
	 * finish.
	 */
	private int which = 0;

	/**
	 * Created only after inflation, so listeners and finish can use it but setPreferenceScreen's
	 * setup code cannot.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences settings;
	private SharedPreferences defPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before addPreferencesFromResource, because setPreferenceScreen reads this
		// store for the initial summaries.
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);

		defPreferences = getPreferenceManager().getSharedPreferences();
		// Clearing these keys means the checkbox and the three lists show their XML defaults each
		// time the screen opens.
		defPreferences.edit().remove("cbpStart").remove("lfTime")
				.remove("lfDistance").remove("lfEnergyCons").commit();

		addPreferencesFromResource(R.xml.setting_pref);

		editor = settings.edit();
	}

	@Override
	public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
		super.setPreferenceScreen(preferenceScreen);

		etpWeight = (EditTextPreference) preferenceScreen
				.findPreference("etpWight");
		etpWeight.getEditText().setInputType(
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		etpWeight.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(4) });
		// Falls back to 60 when nothing is stored; the key "wight" must match the listener's
		// putFloat below.
		float weight = settings.getFloat("wight", 60);
		etpWeight.setSummary("体重：" + weight + " 公斤");
		etpWeight.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				boolean isResultOK = true;
				try {
					float w = Float.valueOf(newValue.toString());
					// Out-of-range values reuse the parse-failure path, so 15 gets the same toast
					// as non-numeric text; returning false rejects the change and the old value
					// stays.
					if (w < 20 || w > 150) {
						throw new NumberFormatException();
					}
					editor.putFloat("wight", w).commit();
					preference.setSummary("体重：" + newValue + " 公斤");
				} catch (NumberFormatException ex) {
					Toast.makeText(Setting.this, "请输入正确的体重！",
							Toast.LENGTH_LONG).show();
					isResultOK = false;
				}

				return isResultOK;
			}

		});

		etpStepWidth = (EditTextPreference) preferenceScreen
				.findPreference("etpStepWidth");
		etpStepWidth.getEditText().setInputType(
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		etpStepWidth.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(4) });
		float stepWidth = settings.getFloat("stepWidth", 100);
		etpStepWidth.setSummary("步长：" + stepWidth + " 厘米");
		etpStepWidth
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean isResultOK = true;
						try {
							float w = Float.valueOf(newValue.toString());
							// Allowed step length is 30 to 150 cm inclusive, so 25 is rejected
							// like bad input.
							if (w < 30 || w > 150) {
								throw new NumberFormatException();
							}
							editor.putFloat("stepWidth", w).commit();
							preference.setSummary("步长：" + newValue + " 厘米");
						} catch (NumberFormatException ex) {
							Toast.makeText(Setting.this, "请输入正确的步长！",
									Toast.LENGTH_LONG).show();
							isResultOK = false;
						}

						return isResultOK;
					}

				});

		lfSensor = (ListPreference) preferenceScreen
				.findPreference("lfSensor");
		// The stored index defaults to 1 and must lie within the sensorSelect array.
		lfSensor.setSummary("灵敏度："
				+ getResources().getStringArray(R.array.sensorSelect)[settings
						.getInt("sensitivity", 1)]);
		lfSensor.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The entry value is used directly as an index into sensorSelect, so the list's
				// values must be 0-based positions.
				Integer newValueInt = Integer.valueOf(newValue.toString());
				preference.setSummary("灵敏度："
						+ getResources().getStringArray(R.array.sensorSelect)[newValueInt]);
				editor.putInt("sensitivity", newValueInt).commit();

				return true;
			}

		});

		cbpStart = (CheckBoxPreference) preferenceScreen
				.findPreference("cbpStart");
		cbpStart
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Boolean isChecked = (Boolean) newValue;
						// Unchecking does nothing here; finish then writes isInverse as false.
						if (isChecked) {
							lfTime.setEnabled(true);
							lfDistance.setEnabled(true);
							lfEnergyCons.setEnabled(true);
							// Set at once; finish overwrites it with false if no target list is
							// picked before leaving.
							editor.putBoolean("isInverse", true).commit();
						}

						return true;
					}
				});

		lfTime = (ListPreference) preferenceScreen.findPreference("lfTime");
		lfTime.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				lfDistance.setEnabled(false);
				lfEnergyCons.setEnabled(false);
				// Disabling the other two lists keeps which pointing at the single target in use.
				which = 1;
				editor.putLong("invTime", Long.valueOf(newValue.toString()))
						.commit();
				return true;
			}
		});

		lfDistance = (ListPreference) preferenceScreen
				.findPreference("lfDistance");
		lfDistance
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						lfTime.setEnabled(false);
						lfEnergyCons.setEnabled(false);
						which = 2;
						editor.putFloat("invDistance",
								Float.valueOf(newValue.toString())).commit();
						return true;
					}
				});

		lfEnergyCons = (ListPreference) preferenceScreen
				.findPreference("lfEnergyCons");
		lfEnergyCons
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						lfDistance.setEnabled(false);
						lfTime.setEnabled(false);
						which = 3;
						editor.putFloat("invEnergyCons",
								Float.valueOf(newValue.toString())).commit();
						return true;
					}
				});
	}

	@Override
	public void finish() {
		// Example: box checked and a distance picked gives which 2 and isInverse stays true; box
		// checked but no list touched gives isInverse false.
		if (cbpStart.isChecked() && (which != 0)) {
			editor.putInt("which", which);
		} else {
			editor.putBoolean("isInverse", false);
		}
		// The puts above are not committed on their own, so this commit is what saves them.
		editor.commit();
		super.finish();
	}
}
