package com.sap.performance.android.lib;

import android.os.Build;

/**
 * In this class device specific information are stored. Getter and setter for every value are omitted.
 */
public class DeviceAndNetworkInfo {

    String networkType;
    String signalStrength;
    String provider;
    String batteryLevel;
    /**
     * Device type and id are computed once per instance from build constants, so clone gets them
     * from its own construction.
     */
    String deviceType = getDeviceType();
    String deviceId = getDeviceId();

    /**
     * This method returns a String containing the platform of the currently used device.
     */
    private String getDeviceType() {
        return "Android(" + Build.VERSION.RELEASE + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * This method returns a String identifying the device model and product.
     */
    private String getDeviceId() {
        // The "#android_id" text is a literal part of the string, not a looked-up value.
        return Build.MODEL + " (" + Build.PRODUCT + ", #android_id)"; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
    }

    @Override
    public DeviceAndNetworkInfo clone() {
        DeviceAndNetworkInfo newDeviceAndNetworkInfo = new DeviceAndNetworkInfo();

        newDeviceAndNetworkInfo.networkType = networkType;
        newDeviceAndNetworkInfo.provider = provider;
        newDeviceAndNetworkInfo.signalStrength = signalStrength;
        newDeviceAndNetworkInfo.batteryLevel = batteryLevel;

        return newDeviceAndNetworkInfo;
    }

}
