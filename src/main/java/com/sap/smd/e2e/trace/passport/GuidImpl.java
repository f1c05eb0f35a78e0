/*
 * Holds an identifier in both raw and hex form, deriving the form not given once in the
 * constructor through ConvertHelper; the getters return the stored array and string unchanged.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

public class GuidImpl implements IGuid {

    private String hexString;
    private byte[] guidBytes;

    public GuidImpl(byte[] guidBytes) {
        this.guidBytes = guidBytes;
        this.hexString = ConvertHelper.byteArrayToHex(guidBytes);
    }

    public GuidImpl(String hexString) {
        this.hexString = hexString;
        this.guidBytes = ConvertHelper.hexToByteArray(hexString);
    }

    @Override
    public byte[] getBytes() {
        return guidBytes;
    }

    @Override
    public String getHex() {
        return hexString;
    }
}
