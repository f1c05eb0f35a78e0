/*
 * Edits a long as text in a dialog. When the SDMPreferences store has the key, the field shows the
 * SharedPreferences value, or the SDM value if nothing is saved there. Without an SDM entry it
 * shows the XML android:defaultValue, or empty text if that attribute is missing or not a number.
 * The context menu resets the SDM entry and refills the text. A positive close parses the text and
 * saves it to SharedPreferences.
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
public class LongPreference extends DialogPreference {
	protected EditText et;
	protected Context mContext;
	/**
	 * Null means no usable XML default, and the field is then shown empty.
	 */
	protected Long defaultValue = null;
	protected SharedPreferences sh;
	protected ViewGroup layout;

	public LongPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
		try {
			// getAttributeValue returns null for a missing attribute, which parseLong rejects with
			// NumberFormatException, landing in the null case.
			defaultValue = Long.parseLong(value);
		} catch (NumberFormatException e) {
			defaultValue = null;
		}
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
		String key = getKey();
		Long value;
		ISDMPreferences pref =
				new SDMPreferences(mContext, new SDMLogger());
		et = new SDMEditText(mContext, pref, key);
		et.setSingleLine(true);
		et.setSelectAllOnFocus(true);
		// Accepts only digits, with no sign or decimal point.
		InputFilter f[] = { new DigitsKeyListener() };
		et.setFilters(f);
		if (defaultValue != null) {
			sh.getLong(key, defaultValue.longValue());
		}
		if (pref.containsPreference(key)) {
			try {
				// The saved SharedPreferences value wins over the SDM value. If the SDM read
				// throws, the field shows 0.
				value =
						sh.getLong(key, pref.getLongPreference(key));
			} catch (SDMPreferencesException e) {
				value = 0L;
			}
		} else {
			// In this branch only the XML default is shown, and any SharedPreferences value for
			// the key is not read.
			value = defaultValue;
		}

		et.setText(value == null ? "" : new Long(value.longValue()).toString());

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
		 * If the key survives the reset, its SDM value is shown; otherwise the XML default or
		 * empty text is shown. Nothing is stored until a positive close.
		 */
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			mPreferences.resetPreference(mKey);
			if (mPreferences.containsPreference(mKey)) {
				try {
					setText(mPreferences.getLongPreference(mKey).toString());
				} catch (SDMPreferencesException e) {
					setText(defaultValue == null ? "" : new Long(defaultValue.longValue()).toString());
				}
			} else {
				setText(defaultValue == null ? "" : new Long(defaultValue.longValue()).toString());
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
				ed.putLong(getKey(), Long.parseLong(et.getText().toString()));
				ed.commit();
			} catch (NumberFormatException e) {
				// A blank or out-of-range entry is not saved.
			}
		}

	}

}
