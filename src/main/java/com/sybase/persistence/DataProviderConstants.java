package com.sybase.persistence;

/**This class defines the constants for the DataProvider
 * @hide
 *
 */
final class DataProviderConstants
{

    /**
     * The class holds only constants. The constructor throws so that even a reflective call cannot
     * create an instance.
     */
    private DataProviderConstants() { throw new UnsupportedOperationException("No instantiation"); }

    /**The column name for the Data vault id
     */
    final static String DATA_VAULT_COL_DATA_VAULT_ID = "vault_id";

    /**The column name for the Data vault key
     */
    final static String DATA_VAULT_COL_DATA_VAULT_KEY = "item_key";

    /**The column name for the Data vault value
     */
    final static String DATA_VAULT_COL_DATA_VAULT_VALUE = "item_value";

    /**The column name for the Data vault is_config property
     */
    final static String DATA_VAULT_COL_DATA_VAULT_IS_CONFIG = "is_config";
}
