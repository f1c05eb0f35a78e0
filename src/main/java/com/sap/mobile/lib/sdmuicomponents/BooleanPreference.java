/*
 * A check-box preference whose starting state comes from an SDMPreferences store, with a
 * long-press dialog to restore the stored value or flip the box. onCreateView sets key and pref,
 * so the two Runnables and the dialog only work once the view has been built. Dialog choices are
 * posted to mHandler instead of being applied inside the dialog callback. A plain click still goes
 * through the normal CheckBoxPreference toggle.
 */
package com.sap.mobile.lib.sdmuicomponents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.SDMLogger;

@Deprecated
public class BooleanPreference extends CheckBoxPreference implements
		View.OnClickListener, View.OnLongClickListener {
	protected ISDMPreferences pref;
	protected String key;
	/**
	 * Stays null when the store lacks the key, and the check state is then left as the superclass
	 * set it.
	 */
	protected Boolean defaultValue = null;
	protected View mView;
	protected Context mContext;
	protected final Handler mHandler = new Handler();

	/**
	 * Asks the store to reset the key and then shows whatever it now reports. If that read fails,
	 * the box keeps its current state.
	 */
	final Runnable mRestoreDefault = new Runnable() {

		@Override
		public void run() {
			// restore to value determined somewhere else
			pref.resetPreference(key);
			try {
				setChecked(pref.getBooleanPreference(key));
			} catch (SDMPreferencesException e) {
				e.printStackTrace();
			}
		}

	};
	final Runnable mChangeSelection = new Runnable() {

		@Override
		public void run() {
			setChecked(!isChecked());
		}

	};

	public BooleanPreference(Context context) {
		super(context);
		mContext = context;
	}

	public BooleanPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BooleanPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		key = getKey();
		pref = new SDMPreferences(getContext(), new SDMLogger());

		if (pref.containsPreference(key)) {
			try {
				defaultValue = pref.getBooleanPreference(key);
			} catch (SDMPreferencesException e) {
				// A stored value that cannot be read as a boolean shows the box unchecked.
				defaultValue = false;
			}
		}

		if (defaultValue != null) {
			setChecked(defaultValue);
		}

		mView = super.onCreateView(parent);
		mView.setOnLongClickListener(this);
		mView.setOnClickListener(this);
		return mView;
	}

	@Override
	public boolean onLongClick(View v) {
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		String[] dialogOptions = new String[2];
		dialogOptions[0] = "Restore defaults";
		if (isChecked()) {
			dialogOptions[1] = "Unselect";
		} else {
			dialogOptions[1] = "Select";
		}
		ab.setTitle("Edit preference");
		// Item 0 is always the restore option and item 1 the toggle, matching the order of
		// dialogOptions.
		ab.setItems(dialogOptions, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						mHandler.post(mRestoreDefault);
						break;
					case 1:
						mHandler.post(mChangeSelection);
						break;
				}
			}

		});
		ab.create().show();
		// Returning true consumes the long press.
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick();
	}

}
