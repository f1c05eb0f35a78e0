/*
 * PropertyInfo subclass carrying three extra strings, relName, fromRole and toRole, each starting
 * as the empty string and set or read through plain accessors with no checks.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.PropertyInfo;

class CsdlNavigation extends PropertyInfo {

    public String getFromRole() {
        return fromRole_;
    }

    public String getRelName() {
        return relName_;
    }

    public String getToRole() {
        return toRole_;
    }

    public void setFromRole(String _value) {
        fromRole_ = _value;
    }

    public void setRelName(String _value) {
        relName_ = _value;
    }

    public void setToRole(String _value) {
        toRole_ = _value;
    }

    private String relName_ = "";

    private String fromRole_ = "";

    private String toRole_ = "";
}
