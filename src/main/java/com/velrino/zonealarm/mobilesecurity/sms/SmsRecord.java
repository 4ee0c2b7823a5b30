/*
 * Holds one message's id, type, date and thread id; equality and hashing depend only on the id, so
 * a HashSet keeps one record per id.
 */
package com.velrino.zonealarm.mobilesecurity.sms;

public class SmsRecord
{
    private String id;
    private int type;
    private long date;
    private long threadId;

    SmsRecord(String id, int type, long date, long threadId)
    {
        this.id = id;
        this.type = type;
        this.date = date;
        this.threadId = threadId;
    }

    /**
     * Builds a record from the id alone, with -1 marking type, date and thread id as unknown.
     */
    SmsRecord(String id)
    {
        this.id = id;
        this.type = -1;
        this.date = -1;
        this.threadId = -1;
    }

    public static SmsRecord create(String id, int type, long date, long threadId)
    {
        return new SmsRecord(id, type, date, threadId);
    }

    public String getId()
    {
        return id;
    }

    public int getType()
    {
        return type;
    }

    public long getDate()
    {
        return date;
    }

    public long getThreadId()
    {
        return threadId;
    }

    void setType(int type)
    {
        this.type = type;
    }

    void setDate(long date)
    {
        this.date = date;
    }

    void setThreadId(long threadId)
    {
        this.threadId = threadId;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        // Because both sides hash the id, records with the same id compare equal even when their
        // type or date differ.
        return o.hashCode() == hashCode();

    }

    @Override
    public int hashCode()
    {
        // The id must be non-null, or hashing and equals throw NullPointerException.
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return id;
    }
}
