/*
 * Holds one feed-level link read from an Atom delta feed: its kind, as one of the constants below,
 * and its URL.
 */
package com.sap.xscript.atom;

class AtomLink {
  /**
   * Zero matches none of the three kinds until setType is called.
   */
  private int type_ = 0;

  public int getType() {
    return type_;
  }

  public void setType(int type) {
    type_ = type;
  }

  private String url_ = "";

  public String getUrl() {
    return url_;
  }

  public void setUrl(String url) {
    url_ = url;
  }

  public static final int DELTA_LINK = 1;

  public static final int NEXT_LINK = 2;

  public static final int READ_LINK = 3;
}
