package com.sap.mp.cordova.plugins.cacheManager;

public final class R {

  private R() {
  }

  public static final class string {

    public static final int authentication_required = 2131492870;
    public static final int basic_auth_message = 2131492871;
    public static final int cancel = 2131492896;
    public static final int log_in = 2131492939;
    public static final int password = 2131492983;
    public static final int username = 2131493110;

    private string() {
    }

  }
}
