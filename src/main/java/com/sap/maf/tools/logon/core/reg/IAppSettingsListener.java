package com.sap.maf.tools.logon.core.reg;

/**
 * This interface is implemented to handle callbacks from AppSettings for downloading/uploading settings.
 */
@Deprecated
public interface IAppSettingsListener{
}
