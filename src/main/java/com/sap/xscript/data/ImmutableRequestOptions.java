/*
 * RequestOptions whose update mode can still be read, but whose setter always throws
 * ImmutableException instead of storing the value.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.ImmutableException;

class ImmutableRequestOptions extends RequestOptions {
    @Override
    public UpdateMode getUpdateMode() {
        return super.getUpdateMode();
    }

    @Override
    public void setUpdateMode(UpdateMode updateMode) {
        Ignore.valueOf_any(updateMode);
        throw new ImmutableException();
    }
}
