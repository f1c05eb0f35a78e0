/*
 * Edits a string preference in a dialog text field. When the SDMPreferences store has the key, the
 * field shows the SharedPreferences value, or the SDM value if nothing is saved there. Otherwise
 * it shows the XML android:defaultValue. A context-menu item resets the SDM entry and refills the
 * text. Each positive close writes the text to SharedPreferences only.
 */
package com.sap.mobile.lib.sdmuicomponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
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
public class StringPreference extends DialogPreference {
	protected EditText et;
	protected Context mContext;
	protected String defaultValue = "";
	protected SharedPreferences sh;
	protected ViewGroup layout;

	public StringPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Replaces the field initializer. getAttributeValue gives null when the attribute is
		// missing.
		defaultValue =
				attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
						"defaultValue");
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
		String value;
		ISDMPreferences pref =
				new SDMPreferences(mContext, new SDMLogger());
		// No input filter is set, so any text can be entered.
		et = new SDMEditText(mContext, pref, key);
		et.setSingleLine(true);
		et.setSelectAllOnFocus(true);
		sh.getString(key, defaultValue);

		if (pref.containsPreference(key)) {
			value = "";
			try {
				// The saved SharedPreferences value wins over the SDM value. If the SDM read
				// throws, value stays "".
				value = sh.getString(key, pref.getStringPreference(key));
			} catch (SDMPreferencesException e) {
			}
		} else {
			// In this branch only the XML default is shown, and any SharedPreferences value for
			// the key is not read.
			value = defaultValue;
		}

		et.setText(value);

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
		 * If the key survives the reset, its SDM value is shown; otherwise the XML default is
		 * shown. Nothing is stored until a positive close.
		 */
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			mPreferences.resetPreference(mKey);
			if (mPreferences.containsPreference(mKey)) {
				try {
					setText(mPreferences.getStringPreference(mKey).toString());
				} catch (SDMPreferencesException e) {
					setText(defaultValue);
				}
			} else {
				setText(defaultValue);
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
			// There is no parse step, so any text, including empty text, is saved as it stands.
			ed.putString(getKey(), et.getText().toString());
			ed.commit();
		}

	}

}
