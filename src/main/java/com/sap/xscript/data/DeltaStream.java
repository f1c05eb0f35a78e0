package com.sap.xscript.data;

import com.sap.xscript.core.RunAction;
import com.sap.xscript.core.UsageException;

/**
 * Represents a sequence of entities or links in an OData delta response.
 * <ul>
 * <li>Call #next to get, or consume, the next element in a delta response.</li>
 * <li>Call #getCurrent to get, but do not consume, the most recent element in a delta response.</li>
 * <li>Call #getDeltaLink or #getNextLink to get the deltaLink or nextLink of a delta response.</li>
 * </ul>
 */
public abstract class DeltaStream extends DataValue {

    /**
     * Aborts this delta stream.
     * <p>
     * Same as #close.
     */
    public void abort() {
        // Both names end in the same work, so a change to closing belongs in #close and not here.
        close();
    }

    /**
     * Closes this stream by running the close action, if any.
     */
    public void close() {
        // The action is read through the getter, so a subclass that overrides #getCloseAction
        // changes what runs here.
        RunAction closeAction = getCloseAction();
        // With no close action set, closing does nothing at all.
        if (closeAction != null) {
            // The action runs on every call, so two calls to #close run it twice.
            closeAction.run();
        }
    }

    /**
     * Gets an action that is executed when calling #close.
    */
    RunAction getCloseAction() {
        return closeAction_;
    }

    private RunAction closeAction_;

    /**
     * true if this stream is closed; otherwise, false.
     */
    public boolean isClosed() {
        // This flag is only set through #setClosed; #close never changes it.
        return isClosed_;
    }

    private boolean isClosed_ = false;

    /**
     * Sets the value of #getCloseAction
    */
    void setCloseAction(RunAction value) {
        closeAction_ = value;
    }

    /**
     * Sets the value of #isClosed
    */
    public void setClosed(boolean value) {
        isClosed_ = value;
    }

    /**
     * Gets the next entity in this delta stream.
     */
    public abstract boolean next();

    /**
     * Gets an object representing the current element in the stream.
    */
    public Object getCurrent() {
        // The current element is the delta item, so a subclass that overrides #getDeltaItem also
        // changes this result.
        return getDeltaItem();
    }

    /**
     * The data type of the delta stream.
    */
    public DataType getDataType() {
        return BasicType.DELTA_STREAM;
    }

    /**
     * Gets an object representing the current entity or link in this delta stream.
     */
    public Object getDeltaItem() {
        return deltaItem_;
    }

    /**
     * Sets the value of #getDeltaItem
    */
    public void setDeltaItem(Object value) {
        deltaItem_ = value;
    }

    private Object deltaItem_;

    /**
     * Gets the deltaLink for this delta stream.
     */
    public String getDeltaLink() {
        return deltaLink_;
    }

    /**
     * Sets the value of #getDeltaLink
    */
    public void setDeltaLink(String value) {
        deltaLink_ = value;
    }

    private String deltaLink_;

    /**
     * Gets the current entity in this delta stream.
     */
    public EntityValue getEntity() {
        Object item = getDeltaItem();
        // Checking the type first means a null item also fails with a usage message, not a null
        // pointer error.
        if (! (item instanceof EntityValue)) throw UsageException.withMessage("Current delta item is not an entity.");
        return ((EntityValue) item);
    }

    /**
     * Gets the current link in this delta stream.
     */
    public ChangedLink getLink() {
        Object item = getDeltaItem();
        // As with #getEntity, a null or non-link item gets a usage message instead of a cast
        // failure.
        if (! (item instanceof ChangedLink)) throw UsageException.withMessage("Current delta item is not a link.");
        return ((ChangedLink) item);
    }

    /**
     * Gets the nextLink for this delta stream.
     */
    public String getNextLink() {
        return nextLink_;
    }

    /**
     * Sets the value of #getNextLink
    */
    public void setNextLink(String value) {
        nextLink_ = value;
    }

    private String nextLink_;

    /**
     * Gets the readLink for this delta stream.
    */
    public String getReadLink() {
        return readLink_;
    }

    /**
     * Sets the value of #getReadLink
    */
    public void setReadLink(String value) {
        readLink_ = value;
    }

    private String readLink_;

    /**
     * Checks if the delta stream returned a current object.
    */
    public boolean hasCurrent() {
        // Only null counts as having no current item, so any non-null value set with #setDeltaItem
        // counts as current.
        return getDeltaItem() != null;
    }

    /**
     * Checks if the current delta item is an entity.
     */
    public boolean hasEntity() {
        return getDeltaItem() instanceof EntityValue;
    }

    /**
     * Checks if the current delta item is a link.
     */
    public boolean hasLink() {
        return getDeltaItem() instanceof ChangedLink;
    }

    /**
     * Returns a debug representation of the stream.
    */
    public String toString() {
        // The text is fixed, so it says nothing about the current item or the links.
        return "{\"@type\",\"DeltaStream\"}";
    }
}
