package com.sap.xscript.data;

abstract class SystemFlags {
  /**
   * Several names share bit values: CACHE_SELECT, IS_NEW and LOCAL_SET are all 1; CACHED_SELECT,
   * IS_CREATED and SYSTEM_SET are all 2; HAS_CHANGED_BINDINGS and IN_UPLOAD are both 1024;
   * IN_DOWNLOAD and IS_DEFAULT are both 2048.
   */
  public static final int CACHE_SELECT = 1;
  public static final int CACHED_SELECT = 2;
  public static final int HAS_CHANGED_BINDINGS = 1024;
  public static final int IN_DOWNLOAD = 2048;
  public static final int IN_ERROR_STATE = 512;
  public static final int IN_SYNC_TRAN = 4096;    // Indicates if the local set stems from a transient sync query
  public static final int IN_UPLOAD = 1<<10;
  public static final int IS_CREATED = 1<<1;      // Indicates if this was created
  public static final int IS_DEFAULT = 1<<11;
  public static final int IS_DELETED = 1<<3;      // Indicates if the local set marks the entity as deleted
  public static final int IS_LOCAL   = 1<<4;      // Indicates a purely local set of the instance
  public static final int IS_NEW = 1<<0;
  public static final int IS_PATCH = 1<<6;        // Stereotype of the local set
  public static final int IS_PATCHED = 1<<7;      // Indicates if system set exists
  public static final int IS_REFERENCE = 1<<5;
  public static final int IS_UPDATED = 1<<2;      // Indicates if the local set marks the entity as updated
  public static final int IS_UPSERT = 1<<8;
  public static final int LOCAL_SET = 1<<0;       // Indicates local system flags 
  public static final int SYSTEM_SET = 1<<1;      // Indicates existence of system flags 
}
