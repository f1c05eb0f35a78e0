/*
 * Reports whether the web view runs on Crosswalk by comparing its engine class name.
 */
package com.sap.mp.cordova.plugins.core;

import org.apache.cordova.CordovaWebView;

/**
 * Common utility classes shared between plugins
 */
public class Common {
	public static boolean crosswalkInUse(CordovaWebView webView) {

		return webView.getEngine().getClass().toString().equals("class org.crosswalk.engine.XWalkWebViewEngine");
	}
}
