package com.sap.xscript.data;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EntityValueTest {

    @Test
    public void sharedEmptyListsHaveTheirListTypes() {
        assertTrue(DataValueList.empty.getDataType().isList());
        assertTrue(EntityValueList.empty.getDataType().isEntityList());
    }

}
