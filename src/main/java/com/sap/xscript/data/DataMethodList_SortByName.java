/*
 * Comparer that orders DataMethod objects by getName through StringFunction.compareTo;
 * DataMethodList.getComparer hands out its shared singleton.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

class DataMethodList_SortByName extends Comparer {
  public int compare(Object left, Object right) {
    DataMethod leftMethod = Any_as_data_DataMethod.cast(left);
    DataMethod rightMethod = Any_as_data_DataMethod.cast(right);
    return StringFunction.compareTo(leftMethod.getName(), rightMethod.getName());
  }

  public static final DataMethodList_SortByName singleton = new DataMethodList_SortByName();
}
