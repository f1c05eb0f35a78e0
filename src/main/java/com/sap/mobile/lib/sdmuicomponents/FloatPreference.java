/*
 * A dialog preference for editing a float as text. The dialog shows the value saved in the default
 * SharedPreferences. If nothing is saved there, it falls back to the SDMPreferences value when
 * that store has the key, or to the XML android:defaultValue otherwise. A context-menu item on the
 * field resets the SDM entry and refills the text. Only a positive close writes the parsed text
 * back to SharedPreferences, and the SDM store is never written here.
 */
package com.sap.mobile.lib.sdmuicomponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.SDMLogger;

@Deprecated
public class FloatPreference extends DialogPreference {
	protected EditText et;
	protected Context mContext;
	protected float defaultValue;
	protected SharedPreferences sh;
	protected ViewGroup layout;

	public FloatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A missing attribute yields 0f.
		defaultValue =
				attrs.getAttributeFloatValue(
						"http://schemas.android.com/apk/res/android",
						"defaultValue", 0f);
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	protected View onCreateDialogView() {
		int layoutResource = getDialogLayoutResource();
		// Zero means no dialog layout was set, so a padded vertical LinearLayout is built to hold
		// the field.
		if (layoutResource == 0) {
			layout = new LinearLayout(mContext);
			((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
		} else {
			layout =
					(ViewGroup) LayoutInflater.from(mContext).inflate(
							layoutResource, null);
		}

		String key = getKey();
		float value = 0;
		ISDMPreferences pref =
				new SDMPreferences(mContext, new SDMLogger());
		et = new SDMEditText(mContext, pref, key);
		et.setSingleLine(true);
		et.setSelectAllOnFocus(true);
		// Accepts digits and a decimal point but no sign, so negative values cannot be typed.
		InputFilter f[] = { new DigitsKeyListener(false, true) };
		et.setFilters(f);

		if (pref.containsPreference(key)) {
			value = 0;
			try {
				// A saved SharedPreferences value wins, and the SDM value is only the fallback. If
				// the SDM read throws, the field shows 0.
				value = sh.getFloat(key, pref.getFloatPreference(key));
			} catch (SDMPreferencesException e) {
			}
		} else {
			// Without an SDM entry, the SharedPreferences value is shown, or the XML default when
			// none is saved.
			value = sh.getFloat(key, defaultValue);
		}

		// Float.toString always adds a fraction, so a stored 2 appears as 2.0.
		et.setText(new Float(value).toString());

		layout.addView(et);

		return layout;
	}

	private class SDMEditText extends EditText implements
			MenuItem.OnMenuItemClickListener {
		private ISDMPreferences mPreferences;
		private String mKey;

		public SDMEditText(Context context, ISDMPreferences pref, String key) {
			super(context);
			mPreferences = pref;
			mKey = key;
		}

		@Override
		protected void onCreateContextMenu(ContextMenu menu) {
			super.onCreateContextMenu(menu);
			menu.add("Restore to default").setOnMenuItemClickListener(this);
		}

		/**
		 * The reset changes only the shown text, and nothing is saved unless the dialog is then
		 * closed positively. If the key is still present after the reset, its SDM value is shown;
		 * otherwise the XML default is shown.
		 */
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			mPreferences.resetPreference(mKey);
			if (mPreferences.containsPreference(mKey)) {
				try {
					setText(String.valueOf(mPreferences.getFloatPreference(mKey)));
				} catch (SDMPreferencesException e) {
					setText(new Float(defaultValue).toString());
				}
			} else {
				setText(new Float(defaultValue).toString());
			}
			return true;
		}

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			SharedPreferences sh =
					PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor ed = sh.edit();
			// Only a positive close saves. The text is parsed as a float and committed
			// synchronously. Text that is not a number is not saved.
			try {
				ed.putFloat(getKey(), Float.parseFloat(et.getText().toString()));
				ed.commit();
			} catch (NumberFormatException e) {
			}
		}

	}

}
