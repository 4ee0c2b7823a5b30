/*
 * Supplies a fixed comma-separated list of SMS record column names as one string.
 */
package com.velrino.zonealarm.mobilesecurity.sms;

class SmsProjection
{
    static class ProjectionHolder
    {
        static String getSmsColumns()
        {
            return "_id,date,thread_id,address,type,link_key,status,last_scan_time,last_scan_number";
        }
    }


}
