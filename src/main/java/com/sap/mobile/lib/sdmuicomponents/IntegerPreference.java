/*
 * Edits an integer as text in a dialog. The shown value comes from the default SharedPreferences
 * first. If nothing is saved there, it uses the SDMPreferences value when that store has the key,
 * or the XML android:defaultValue otherwise. The field's context menu can reset the SDM entry and
 * refill the text. A positive dialog close parses the text and saves it only to SharedPreferences.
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

/**
 * Implements simple integer preferences editable as an edit text.
 * 
 */
@SuppressWarnings("deprecation")
@Deprecated
public class IntegerPreference extends DialogPreference {
	protected EditText et;
	protected Context mContext;
	protected int defaultValue;
	protected SharedPreferences sh;
	protected ViewGroup layout;

	public IntegerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A missing attribute yields 0.
		defaultValue =
				attrs.getAttributeIntValue(
						"http://schemas.android.com/apk/res/android",
						"defaultValue", 0);
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	protected View onCreateDialogView() {
		int layoutResource = getDialogLayoutResource();
		// Zero means no dialog layout resource was set, so a padded vertical LinearLayout is built
		// instead.
		if (layoutResource == 0) {
			layout = new LinearLayout(mContext);
			((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
		} else {
			layout =
					(ViewGroup) LayoutInflater.from(mContext).inflate(
							layoutResource, null);
		}

		int value = 0;
		ISDMPreferences pref =
				new SDMPreferences(mContext, new SDMLogger());

		String key = getKey();
		et = new SDMEditText(mContext, pref, key);
		et.setSingleLine(true);
		et.setSelectAllOnFocus(true);
		// The no-argument DigitsKeyListener accepts only digits, with no sign or decimal point.
		InputFilter f[] = { new DigitsKeyListener() };
		et.setFilters(f);

		if (pref.containsPreference(key)) {
			try {
				// The saved SharedPreferences value wins over the SDM value. If the SDM read
				// throws, value keeps its initial 0.
				value = sh.getInt(key, pref.getIntPreference(key));
			} catch (SDMPreferencesException e) {
			}
		} else {
			value = sh.getInt(key, defaultValue);
		}

		et.setText(new Integer(value).toString());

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
		 * Only the shown text is refilled: with the SDM value if the key survives the reset,
		 * otherwise with the XML default. It is saved only by a later positive close.
		 */
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			mPreferences.resetPreference(mKey);
			if (mPreferences.containsPreference(mKey)) {
				try {
					setText(mPreferences.getIntPreference(mKey).toString());
				} catch (SDMPreferencesException e) {
					setText(String.valueOf(defaultValue));
				}
			} else {
				setText(String.valueOf(defaultValue));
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
			try {
				// parseInt rejects empty text and numbers beyond the int range, such as
				// 3000000000, so such entries are dropped without saving.
				ed.putInt(getKey(), Integer.parseInt(et.getText().toString()));
				ed.commit();
			} catch (NumberFormatException e) {
			}
		}

	}

}
