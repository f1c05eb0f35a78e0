package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.UsageException;

/**
 * A stream of entities.
 * @sealed
 */
public class EntityStream
{
    private DeltaStream deltaStream_;
    /**
     * Holds an entity that hasNext() has fetched but next() has not yet returned; null means
     * nothing is pending.
     */
    private EntityValue nextEntity;

    /**
     * @hidden
     */
    EntityStream(DeltaStream deltaStream)
    {
        // The delta stream is fixed at construction; every public method reaches it through
        // getDeltaStream(), which requires it to be defined.
        setDeltaStream(deltaStream);
    }

    /**
     * Aborts the entity stream.
     */
    public void abort()
    {
        // The pending entity is dropped as well, so after abort next() cannot hand out an entity
        // fetched earlier.
        getDeltaStream().abort();
        nextEntity = null;
    }

    /**
     * Closes the entity stream.
     */
    public void close()
    {
        // Clears the pending entity for the same reason as abort; next() also checks isClosed()
        // first and throws.
        getDeltaStream().close();
        nextEntity = null;
    }

    /**
     * Returns the delta link of the underlying delta stream.
     *
     * @return The delta link.
     */
    public String getDeltaLink()
    {
        return getDeltaStream().getDeltaLink();
    }

    private DeltaStream getDeltaStream()
    {
        return CheckProperty.isDefined(this, "EntityStream.deltaStream", deltaStream_);
    }

    /**
     * Returns the next link of the underlying delta stream.
     * @return The next link.
     */
    public String getNextLink()
    {
        return getDeltaStream().getNextLink();
    }

    /**
     * Returns the read link of the underlying delta stream.
     *
     * @return The read link.
     */
    public String getReadLink()
    {
        return getDeltaStream().getReadLink();
    }

    /**
     * Gets whether the entity stream has more values.
     * @return true if there are more entities available for reading. false otherwise.
     */
    public boolean hasNext()
    {
        DeltaStream deltaStream = getDeltaStream();
        // A closed stream reports no more entities even if an entity was fetched before closing.
        if (deltaStream.isClosed())
            return false;

        // Already valid? Then return true.
        if (nextEntity != null)
            return true;

        // Move the stream forward to the next.
        while (deltaStream.next())
        {
            if (deltaStream.hasEntity())
            {
                nextEntity = deltaStream.getEntity();
                return true;
            }
        }
        return false;
    }

    /**
     * Gets whether the entity stream is closed.
     * @return true if the entity stream is closed. false otherwise.
     */
    public boolean isClosed()
    {
        return getDeltaStream().isClosed();
    }

    /**
     * Returns the entity found by the last call to hasNext() and clears it,
     * so hasNext() must be called again before the next call to this method.
     * @return The current entity result.
     */
    public EntityValue next()
    {
        // Checked before the pending entity so that a closed stream always fails with the close()
        // message.
        if (isClosed())
        {
            throw UsageException.withMessage("No next entity value is available since close() was called.");
        }

        EntityValue value = nextEntity;
        if (value == null)
        {
            throw UsageException.withMessage("No next entity value is available since hasNext() was not called.");
        }

        // Clearing here forces the caller to call hasNext() before each next(); a second next() in
        // a row throws.
        nextEntity = null;
        return value;
    }

    private void setDeltaStream(DeltaStream deltaStream)
    {
        deltaStream_ = deltaStream;
    }
}
