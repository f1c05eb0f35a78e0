package com.sap.maf.tools.logon.core.reg;

/**
 * This interface is implemented to handle callbacks from AppSettings for downloading settings (NoSSO case).
 * Objects that implement this interface can be registered by LogonCore at an AppSettings instance to listen for callbacks.
 */
@Deprecated
public interface IAppSettingsDownloadListener extends IAppSettingsListener{
	
	/**
	 * This method is implemented to handle callbacks from AppSettings to load settings.
	 * This method is called when settings were downloaded successfully.
	 */
	public void appSettingsDownloadFinished();
	
	/**
	 * This method is implemented to handle callbacks from AppSettings to load settings.
	 * This method is called when downloading was not successful.
	 */
	public void appSettingsDownloadFailed();

}
