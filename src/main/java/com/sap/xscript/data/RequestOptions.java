package com.sap.xscript.data;

public class RequestOptions
{
  /**
   * Shared default instance; its class is distinct from RequestOptions, so callers should not
   * assume it can be changed like a fresh one.
   */
  public static final RequestOptions none = new ImmutableRequestOptions();

  /**
   * New instances default to merge updates.
   */
  private UpdateMode _updateMode = UpdateMode.MERGE;

  /**
   * Returns the update mode.
   */
  public UpdateMode getUpdateMode()
  {
    return _updateMode;
  }

  /**
   * Sets the update mode.
   * Default value is merge.
   */
  public void setUpdateMode( UpdateMode updateMode )
  {
    _updateMode = updateMode;
  }

}
