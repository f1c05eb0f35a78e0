/*
 * Checks that the shared empty lists report list types, and that an entity's default flag and
 * in-download flag are set independently.
 */
package com.sap.xscript.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EntityValueTest {

    @Test
    public void sharedEmptyListsHaveTheirListTypes() {
        assertTrue(DataValueList.empty.getDataType().isList());
        assertTrue(EntityValueList.empty.getDataType().isEntityList());
    }

    @Test
    public void defaultAndInDownloadAreSeparateFlags() {
        EntityValue entity = new EntityValue();
        entity.setInDownload(true);
        assertFalse(entity.isDefault());
        entity.setDefault(true);
        // Clearing the default flag must leave the in-download flag set earlier untouched.
        entity.setDefault(false);
        assertTrue(entity.getInDownload());
    }
}
