package com.sap.maf.tools.logon.core.reg;

/**
 * This interface is implemented to handle callbacks from AppSettings for updating settings (NoSSO case).
 */
@Deprecated
public interface IAppSettingsUploadListener extends IAppSettingsListener{

	/**
	 * This interface is implemented to handle callbacks from AppSettings for updating settings.
	 * This method is called when settings were successfully updated.
	 */
	public void updateAppSettingsFinished();

	/**
	 * This interface is implemented to handle callbacks from AppSettings for updating settings.
	 * This method is called when updating settings was not successful.
	 */
	public void updateAppSettingsFailed();

}
