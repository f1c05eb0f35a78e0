/*
 * Fixed-capacity FIFO queue shared between threads: a ring buffer in an UntypedList, indexed by
 * getIndex and putIndex modulo maxCount and guarded by one ReentrantMutex. enqueue waits on
 * notFull while the ring is full, and dequeue waits on notEmpty while it is empty. Each then
 * signals the other condition after changing count, so one waiting thread on the opposite side can
 * go on.
 */
package com.sap.xscript.core;

public class BlockingQueue {
    private ReentrantMutex mutex_;
    private int getIndex;
    private int putIndex;
    private int maxCount;
    private int count;
    private ConditionVariable notEmpty_;
    private ConditionVariable notFull_;
    private UntypedList queue_;
    public BlockingQueue()
    {
        this(16);
    }
    public BlockingQueue(int capacity)
    {
        getIndex = 0;
        putIndex = 0;
        maxCount = 0;
        count = 0;
        ReentrantMutex mutex = new ReentrantMutex();
        setMutex(mutex);
        count = 0;
        setQueue(new UntypedList(capacity));
        getIndex = 0;
        putIndex = 0;
        this.maxCount = capacity;
        setNotEmpty(new ConditionVariable(mutex));
        setNotFull(new ConditionVariable(mutex));
        // Prefills capacity null slots, which the ring indexes then overwrite in place with set.
        for (int i = 0; i < capacity; i += 1)
            getQueue().add(null);
    }
    public Object dequeue()
    {
        ReentrantMutex mutex = getMutex();
        mutex.lock();
        // A loop rather than a single check, so the condition is tested again after each wakeup.
        while (count == 0)
            getNotEmpty().await();
        int index = getIndex;
        Object result = getQueue().get(index);
        // Clears the slot so the queue no longer holds a reference to the item taken out.
        getQueue().set(index, null);
        // Wraps around the ring; for example, with capacity 16, index 15 moves to 0.
        getIndex = ((index + 1) % maxCount);
        count -= 1;
        getNotFull().signal();
        mutex.unlock();
        return result;
    }
    public void enqueue(Object item)
    {
        ReentrantMutex mutex = getMutex();
        mutex.lock();
        while (count == maxCount)
            getNotFull().await();
        int index = putIndex;
        getQueue().set(index, item);
        putIndex = ((index + 1) % maxCount);
        count++;
        getNotEmpty().signal();
        mutex.unlock();
    }
    private ReentrantMutex getMutex()
    {
        return CheckProperty.isDefined(this, "BlockingQueue.mutex", mutex_);
    }
    private ConditionVariable getNotEmpty()
    {
        return CheckProperty.isDefined(this, "BlockingQueue.notEmpty", notEmpty_);
    }
    private ConditionVariable getNotFull()
    {
        return CheckProperty.isDefined(this, "BlockingQueue.notFull", notFull_);
    }
    private UntypedList getQueue()
    {
        return CheckProperty.isDefined(this, "BlockingQueue.queue", queue_);
    }
    private void setMutex(ReentrantMutex value)
    {
        mutex_ = value;
    }
    private void setNotEmpty(ConditionVariable value)
    {
        notEmpty_ = value;
    }
    private void setNotFull(ConditionVariable value)
    {
        notFull_ = value;
    }
    private void setQueue(UntypedList value)
    {
        queue_ = value;
    }
}
