/*
 * Converts OData versions between text and an integer scaled by 100, so version 4.0 is held as
 * 400.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;

public abstract class DataVersion {

  public final static int ODATA_V1 = 100;
  public final static int ODATA_V2 = 200;
  public final static int ODATA_V3 = 300;
  public final static int ODATA_V4 = 400;
  public static String asText(final int version){
    // For example, 400 becomes 4.0, formatted to two places as "4.00", then a trailing "0" is
    // removed.
    return StringFunction.removeSuffix(DoubleFunction.toFixed(version / 100.0, 2), "0");
  }

  public static int parse(final String versionText){
    // The cast drops any fraction, so "4.0" gives 400 and "4.015" gives 401.
    return (int)(SchemaFormat.toDouble(versionText) * 100.0);
  }
}
