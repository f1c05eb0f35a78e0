/*
 * Groups three DataMetric slots for a data method: execute query time, result bytes and gzip
 * result bytes. None has an initializer, and each getter passes its field through
 * CheckProperty.isDefined with a label naming the property, so a metrics object created by
 * DataMethod has every slot null until its setter runs.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class DataMethodMetrics {
  public DataMetric getOnlineExecuteQueryTime() {
    return CheckProperty.isDefined(this, "DataMethodMetrics.onlineExecuteQueryTime", onlineExecuteQueryTime_);
  }

  public DataMetric getOnlineQueryResultBytes() {
    return CheckProperty.isDefined(this, "DataMethodMetrics.onlineQueryResultBytes", onlineQueryResultBytes_);
  }

  public DataMetric getOnlineQueryResultBytes_gzip() {
    return CheckProperty.isDefined(this, "DataMethodMetrics.onlineQueryResultBytes_gzip", onlineQueryResultBytes_gzip_);
  }

  public void setOnlineExecuteQueryTime(DataMetric onlineExecuteQueryTime) {
    onlineExecuteQueryTime_ = onlineExecuteQueryTime;
  }

  public void setOnlineQueryResultBytes(DataMetric onlineQueryResultBytes) {
    onlineQueryResultBytes_ = onlineQueryResultBytes;
  }

  public void setOnlineQueryResultBytes_gzip(DataMetric onlineQueryResultBytes_gzip) {
    onlineQueryResultBytes_gzip_ = onlineQueryResultBytes_gzip;
  }

  private DataMetric onlineExecuteQueryTime_;

  private DataMetric onlineQueryResultBytes_;

  private DataMetric onlineQueryResultBytes_gzip_;
}
