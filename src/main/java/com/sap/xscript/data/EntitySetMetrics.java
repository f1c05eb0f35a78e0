/*
 * Holds twenty-seven DataMetric slots whose names fall into download, offline and online groups
 * covering times, counts, row totals and byte sizes. Each slot is written only through its own
 * setter and read only through its own getter, and nothing in the class computes, combines or
 * resets values. Every getter hands its field to CheckProperty.isDefined together with a label
 * made of "EntitySetMetrics." and the property name, so that shared helper decides what reading a
 * never-set slot yields. No constructor assigns the fields, so each starts as null until its
 * setter runs.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * There are no invariants between slots: setting one metric never touches another, and callers may
 * fill only the slots they need.
 */
public class EntitySetMetrics
{
    /**
     * The ten download-prefixed slots; each field name without its trailing underscore is the
     * property name used in the matching getter's label.
     */
    private DataMetric downloadCreateEntityTime_;
    private DataMetric downloadDeleteEntityTime_;
    private DataMetric downloadFollowedNextCount_;
    private DataMetric downloadOfflineQueryTime_;
    private DataMetric downloadOfflineResultRows_;
    private DataMetric downloadOnlineQueryTime_;
    /**
     * Byte slots come in pairs, one plain and one with a _gzip suffix; the two are independent
     * fields and no code here derives one from the other.
     */
    private DataMetric downloadOnlineResultBytes_;
    private DataMetric downloadOnlineResultBytes_gzip_;
    private DataMetric downloadPhaseTime_;
    private DataMetric downloadUpdateEntityTime_;
    /**
     * The five offline-prefixed slots, kept apart from the download slots even where the names
     * overlap, such as query time and result rows.
     */
    private DataMetric offlineCreateEntityTime_;
    private DataMetric offlineDeleteEntityTime_;
    private DataMetric offlineExecuteQueryTime_;
    private DataMetric offlineQueryResultRows_;
    private DataMetric offlineUpdateEntityTime_;
    /**
     * The twelve online-prefixed slots; only this group has link create, update and delete times
     * and an HTTP response time.
     */
    private DataMetric onlineCreateEntityTime_;
    private DataMetric onlineCreateLinkTime_;
    private DataMetric onlineDeleteEntityTime_;
    private DataMetric onlineDeleteLinkTime_;
    private DataMetric onlineExecuteQueryTime_;
    private DataMetric onlineFollowedNextCount_;
    private DataMetric onlineHttpResponseTime_;
    private DataMetric onlineQueryResultBytes_;
    private DataMetric onlineQueryResultBytes_gzip_;
    private DataMetric onlineQueryResultRows_;
    private DataMetric onlineUpdateEntityTime_;
    private DataMetric onlineUpdateLinkTime_;

    /**
     * Each getter has this shape: it reads the field and passes it, null or not, with a literal
     * label to CheckProperty.isDefined, then returns that helper's result. Renaming a field means
     * editing the label string too, because the label is not derived from the field.
     */
    public DataMetric getDownloadCreateEntityTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.downloadCreateEntityTime", downloadCreateEntityTime_);
    }

    public DataMetric getDownloadDeleteEntityTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.downloadDeleteEntityTime", downloadDeleteEntityTime_);
    }

    public DataMetric getDownloadFollowedNextCount()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.downloadFollowedNextCount", downloadFollowedNextCount_);
    }

    public DataMetric getDownloadOfflineQueryTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.downloadOfflineQueryTime", downloadOfflineQueryTime_);
    }

    public DataMetric getDownloadOfflineResultRows()
    {
        // Download rows use the name ResultRows, while the offline and online groups use
        // QueryResultRows; each label must keep its own exact spelling.
        return CheckProperty.isDefined(this, "EntitySetMetrics.downloadOfflineResultRows", downloadOfflineResultRows_);
    }

    public DataMetric getDownloadOnlineQueryTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.downloadOnlineQueryTime", downloadOnlineQueryTime_);
    }

    public DataMetric getDownloadOnlineResultBytes()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.downloadOnlineResultBytes", downloadOnlineResultBytes_);
    }

    public DataMetric getDownloadOnlineResultBytes_gzip()
    {
        // The label keeps the underscore before gzip, so it matches the field and getter name
        // exactly: EntitySetMetrics.downloadOnlineResultBytes_gzip.
        return CheckProperty.isDefined(this, "EntitySetMetrics.downloadOnlineResultBytes_gzip", downloadOnlineResultBytes_gzip_);
    }

    public DataMetric getDownloadPhaseTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.downloadPhaseTime", downloadPhaseTime_);
    }

    public DataMetric getDownloadUpdateEntityTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.downloadUpdateEntityTime", downloadUpdateEntityTime_);
    }

    public DataMetric getOfflineCreateEntityTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.offlineCreateEntityTime", offlineCreateEntityTime_);
    }

    public DataMetric getOfflineDeleteEntityTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.offlineDeleteEntityTime", offlineDeleteEntityTime_);
    }

    public DataMetric getOfflineExecuteQueryTime()
    {
        // Offline and online execute-query times are separate slots; reading one never falls back
        // to the other when it is unset.
        return CheckProperty.isDefined(this, "EntitySetMetrics.offlineExecuteQueryTime", offlineExecuteQueryTime_);
    }

    public DataMetric getOfflineQueryResultRows()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.offlineQueryResultRows", offlineQueryResultRows_);
    }

    public DataMetric getOfflineUpdateEntityTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.offlineUpdateEntityTime", offlineUpdateEntityTime_);
    }

    public DataMetric getOnlineCreateEntityTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineCreateEntityTime", onlineCreateEntityTime_);
    }

    public DataMetric getOnlineCreateLinkTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineCreateLinkTime", onlineCreateLinkTime_);
    }

    public DataMetric getOnlineDeleteEntityTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineDeleteEntityTime", onlineDeleteEntityTime_);
    }

    public DataMetric getOnlineDeleteLinkTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineDeleteLinkTime", onlineDeleteLinkTime_);
    }

    public DataMetric getOnlineExecuteQueryTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineExecuteQueryTime", onlineExecuteQueryTime_);
    }

    public DataMetric getOnlineFollowedNextCount()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineFollowedNextCount", onlineFollowedNextCount_);
    }

    public DataMetric getOnlineHttpResponseTime()
    {
        // This slot has no download or offline counterpart, so nothing else in the class mirrors
        // it.
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineHttpResponseTime", onlineHttpResponseTime_);
    }

    public DataMetric getOnlineQueryResultBytes()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineQueryResultBytes", onlineQueryResultBytes_);
    }

    public DataMetric getOnlineQueryResultBytes_gzip()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineQueryResultBytes_gzip", onlineQueryResultBytes_gzip_);
    }

    public DataMetric getOnlineQueryResultRows()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineQueryResultRows", onlineQueryResultRows_);
    }

    public DataMetric getOnlineUpdateEntityTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineUpdateEntityTime", onlineUpdateEntityTime_);
    }

    public DataMetric getOnlineUpdateLinkTime()
    {
        return CheckProperty.isDefined(this, "EntitySetMetrics.onlineUpdateLinkTime", onlineUpdateLinkTime_);
    }

    /**
     * Each setter replaces the stored reference with its argument, without a null check or copy. A
     * later call overwrites an earlier one, and passing null returns the slot to its initial null
     * state.
     */
    public void setDownloadCreateEntityTime(DataMetric downloadCreateEntityTime)
    {
        downloadCreateEntityTime_ = downloadCreateEntityTime;
    }

    public void setDownloadDeleteEntityTime(DataMetric downloadDeleteEntityTime)
    {
        downloadDeleteEntityTime_ = downloadDeleteEntityTime;
    }

    public void setDownloadFollowedNextCount(DataMetric downloadFollowedNextCount)
    {
        // Count slots use the same DataMetric type as the time and byte slots; the class itself
        // does not tell counts, durations and sizes apart.
        downloadFollowedNextCount_ = downloadFollowedNextCount;
    }

    public void setDownloadOfflineQueryTime(DataMetric downloadOfflineQueryTime)
    {
        downloadOfflineQueryTime_ = downloadOfflineQueryTime;
    }

    public void setDownloadOfflineResultRows(DataMetric downloadOfflineResultRows)
    {
        downloadOfflineResultRows_ = downloadOfflineResultRows;
    }

    public void setDownloadOnlineQueryTime(DataMetric downloadOnlineQueryTime)
    {
        downloadOnlineQueryTime_ = downloadOnlineQueryTime;
    }

    public void setDownloadOnlineResultBytes(DataMetric downloadOnlineResultBytes)
    {
        downloadOnlineResultBytes_ = downloadOnlineResultBytes;
    }

    public void setDownloadOnlineResultBytes_gzip(DataMetric downloadOnlineResultBytes_gzip)
    {
        // Sets only the gzip slot; the plain downloadOnlineResultBytes slot keeps whatever it held
        // before.
        downloadOnlineResultBytes_gzip_ = downloadOnlineResultBytes_gzip;
    }

    public void setDownloadPhaseTime(DataMetric downloadPhaseTime)
    {
        downloadPhaseTime_ = downloadPhaseTime;
    }

    public void setDownloadUpdateEntityTime(DataMetric downloadUpdateEntityTime)
    {
        downloadUpdateEntityTime_ = downloadUpdateEntityTime;
    }

    public void setOfflineCreateEntityTime(DataMetric offlineCreateEntityTime)
    {
        offlineCreateEntityTime_ = offlineCreateEntityTime;
    }

    public void setOfflineDeleteEntityTime(DataMetric offlineDeleteEntityTime)
    {
        offlineDeleteEntityTime_ = offlineDeleteEntityTime;
    }

    public void setOfflineExecuteQueryTime(DataMetric offlineExecuteQueryTime)
    {
        offlineExecuteQueryTime_ = offlineExecuteQueryTime;
    }

    public void setOfflineQueryResultRows(DataMetric offlineQueryResultRows)
    {
        offlineQueryResultRows_ = offlineQueryResultRows;
    }

    public void setOfflineUpdateEntityTime(DataMetric offlineUpdateEntityTime)
    {
        offlineUpdateEntityTime_ = offlineUpdateEntityTime;
    }

    public void setOnlineCreateEntityTime(DataMetric onlineCreateEntityTime)
    {
        onlineCreateEntityTime_ = onlineCreateEntityTime;
    }

    public void setOnlineCreateLinkTime(DataMetric onlineCreateLinkTime)
    {
        onlineCreateLinkTime_ = onlineCreateLinkTime;
    }

    public void setOnlineDeleteEntityTime(DataMetric onlineDeleteEntityTime)
    {
        onlineDeleteEntityTime_ = onlineDeleteEntityTime;
    }

    public void setOnlineDeleteLinkTime(DataMetric onlineDeleteLinkTime)
    {
        onlineDeleteLinkTime_ = onlineDeleteLinkTime;
    }

    public void setOnlineExecuteQueryTime(DataMetric onlineExecuteQueryTime)
    {
        onlineExecuteQueryTime_ = onlineExecuteQueryTime;
    }

    public void setOnlineFollowedNextCount(DataMetric onlineFollowedNextCount)
    {
        onlineFollowedNextCount_ = onlineFollowedNextCount;
    }

    public void setOnlineHttpResponseTime(DataMetric onlineHttpResponseTime)
    {
        onlineHttpResponseTime_ = onlineHttpResponseTime;
    }

    public void setOnlineQueryResultBytes(DataMetric onlineQueryResultBytes)
    {
        onlineQueryResultBytes_ = onlineQueryResultBytes;
    }

    public void setOnlineQueryResultBytes_gzip(DataMetric onlineQueryResultBytes_gzip)
    {
        onlineQueryResultBytes_gzip_ = onlineQueryResultBytes_gzip;
    }

    public void setOnlineQueryResultRows(DataMetric onlineQueryResultRows)
    {
        onlineQueryResultRows_ = onlineQueryResultRows;
    }

    public void setOnlineUpdateEntityTime(DataMetric onlineUpdateEntityTime)
    {
        onlineUpdateEntityTime_ = onlineUpdateEntityTime;
    }

    public void setOnlineUpdateLinkTime(DataMetric onlineUpdateLinkTime)
    {
        // The stored object is the caller's own instance, so from here on the caller and this
        // holder share it.
        onlineUpdateLinkTime_ = onlineUpdateLinkTime;
    }
}
