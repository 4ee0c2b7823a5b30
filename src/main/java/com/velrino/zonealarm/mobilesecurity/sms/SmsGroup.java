/*
 * Bundles one message's address, body, subject, date and label with a set of SmsRecord entries,
 * under a key built from address and date. getPhishingRecords filters the records by type.
 */
package com.velrino.zonealarm.mobilesecurity.sms;

import java.util.HashSet;
import java.util.Set;

public class SmsGroup
{
    private String key;
    private String address;
    private String body;
    private String subject;
    private long date;
    private String label;
    private Set<SmsRecord> records;

    SmsGroup(String address, String body, String subject, long date, String label)
    {
        // Example: address "+100" and date 1500 give key "+100_1500".
        this.key = buildKey(address, date);

        this.address = address;
        this.body = body;
        this.subject = subject;
        this.date = date;
        this.label = label;
        this.records = new HashSet<>();
    }

    public static SmsGroup create(String address, String body, String subject, long date, String label, Set<SmsRecord> records)
    {
        SmsGroup group = new SmsGroup(address,body,subject,date,label);

        // The given set replaces the empty one and is used directly, so later addRecord calls add
        // to the caller's set; a null set makes addRecord and getPhishingRecords throw.
        group.setRecords(records);

        return group;
    }

    static String buildKey(String incomingNumber, Long smsTime)
    {
        return joinKey(incomingNumber, String.valueOf(smsTime));
    }

    static String joinKey(String key1, String key2)
    {
        return key1 + "_" + key2;
    }


    public String getKey()
    {
        return key;
    }

    public String getAddress()
    {
        return address;
    }

    public String getBody()
    {
        return body;
    }

    public String getSubject()
    {
        return subject;
    }

    public long getDate()
    {
        return date;
    }

    public String getLabel()
    {
        return label;
    }

    public Set<SmsRecord> getRecords()
    {
        return records;
    }

    /**
     * The records whose link was found to be phishing (types 1 and 2).
     */
    public Set<SmsRecord> getPhishingRecords()
    {
        // A new set is built on each call, so changing the result leaves the group's records
        // untouched.
        Set<SmsRecord> phishing = new HashSet<>();
        for (SmsRecord record : records)
        {
            if (record.getType() == 1 || record.getType() == 2)
            {
                phishing.add(record);
            }
        }
        return phishing;
    }

    void setRecords(Set<SmsRecord> records)
    {
        this.records = records;
    }

    void addRecord(SmsRecord record)
    {
        // Null records are skipped rather than stored.
        if(record != null)
        {
            this.records.add(record);
        }
    }
}
