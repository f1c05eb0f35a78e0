/*
 * Replaces a null entity set with EntitySet.undefined and returns any other set unchanged.
 */
package com.sap.xscript.atom;

import com.sap.xscript.data.EntitySet;

abstract class Default_undefined_EntitySet {
  public static EntitySet ifNull(EntitySet o) {
    return (o == null) ? EntitySet.undefined : (o);
  }
}
