/*
 * Reads the system SMS inbox through the ContentResolver as a lazily created singleton. Each
 * public method runs a query, hands the cursor to the UrlSmsCursorParser captured at construction,
 * and closes it. UrlSmsCursorParser.initInstance must run before init, as SmsManager.init orders
 * it, because the parser reference is taken only once. Query failures are logged and turn into
 * null cursors or a -1 count rather than exceptions.
 */
package com.velrino.zonealarm.mobilesecurity.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.crashlytics.android.Crashlytics;

import java.util.Map;
import java.util.Set;

/**
 * A class that wraps the query to the system sms db
 */
class SmsQuery
{
    private Context context;
    private ContentResolver resolver;
    private UrlSmsCursorParser reader;

    static final Uri sentUri = Uri.parse("content://sms/sent");
    static final Uri inboxUri = Uri.parse("content://sms/inbox");
    private static SmsQuery instance;


    private SmsQuery(Context context)
    {
        this.context = context;
        // Fetched once; a parser initialized later is not picked up.
        this.reader = UrlSmsCursorParser.getInstance();
        this.resolver = context.getContentResolver();
    }

    static void init(Context context)
    {
        if (instance == null)
        {
            // The application context is kept so the singleton does not hold an Activity.
            instance = new SmsQuery(context.getApplicationContext());
        }
    }

    static SmsQuery getInstance()
    {
        return instance;
    }

    Set<String> getAllSmsIds()
    {
        // The cursor is null when the query failed, and it is passed on as it is.
        Cursor cursor = queryAllSmsIds();
        Set<String> result = reader.readMessageIds(cursor);
        UrlSmsCursorParser.closeCursor(cursor);
        return result;
    }

    private Cursor queryAllSmsIds()
    {
        try
        {
            Cursor cursor;
            // Only id and date are fetched, sorted newest first.
            final String[] projection = {"_id", "date"};

            final String sortOrder = "date DESC";

            cursor = resolver.query(inboxUri,
                    projection,
                    null,
                    null,
                    sortOrder);

            if (cursor != null)
            {
                AppLogger.debug("number of messages matching : " + String.valueOf(cursor.getCount()));
            }


            return cursor;
        }
        catch (Exception e)
        {
            AppLogger.error("Failed to retrieveAllSmsIds", e);
            // Crashlytics gets the exception only once it reports ready.
            if (AppUtils.getInstance().isCrashlyticsReady())
            {
                Crashlytics.logException(e);
            }

            return null;
        }
    }


    /**
     * Returns a map of all incoming sms that are after the time that @lastScanTime holds
     *
     * @param lastScanTime the time of the last time sms scanned
     * @return map of all the incoming sms that are newer than the 'last scan' time
     */
    Map<String, SmsGroup> getNewSms(SmsIntentService.LastScanTime lastScanTime)
    {
        Cursor cursor = queryNewSms(lastScanTime.getTimestamp());
        // The LastScanTime object goes to the parser as well, not only its timestamp.
        Map<String, SmsGroup> result = reader.readMessagesWithUrls(cursor, lastScanTime);
        UrlSmsCursorParser.closeCursor(cursor);
        return result;
    }

    private Cursor queryNewSms(long lastScanTime)
    {
        Cursor cursor = null;
        try
        {
            // Strictly greater, so with lastScanTime 1000 a message dated 1000 is skipped and one
            // dated 1001 is returned; the time is bound as a selection argument.
            final String where = "date > ?";
            final String[] mWhereParams = new String[]{Long.toString(lastScanTime)};
            final String[] mSmsColumns =
                    {"_id",
                            "thread_id",
                            "address",
                            "date",
                            "body",
                            "type"};
            final String sortOrder = "date DESC";

            cursor = resolver.query(inboxUri, mSmsColumns, where, mWhereParams, sortOrder);

            if (cursor != null)
            {
                AppLogger.info("number of messages from the last period: " + String.valueOf(cursor.getCount()));
            }
        }
        catch (Exception e)
        {
            AppLogger.error("Error while trying to find new sms", e);
        }

        // Null when the query threw or the provider returned no cursor; closing is left to the
        // caller.
        return cursor;
    }


    int getSmsCountBeforeTime(long lastScanTime)
    {
        // -1 marks failure, separate from an empty inbox, which yields 0.
        int count = -1;
        Cursor cursor = null;
        try
        {
            // Inclusive, the complement of queryNewSms: a message at exactly lastScanTime counts
            // here.
            final String where = "date <= ?";
            final String[] mWhereParams = new String[]{Long.toString(lastScanTime)};
            final String[] mSmsColumns =
                    {"_id"};
            final String sortOrder = "date DESC";

            cursor = resolver.query(inboxUri, mSmsColumns, where, mWhereParams, sortOrder);

            if (cursor != null)
            {
                count = cursor.getCount();
            }
        }
        catch (Exception e)
        {
            AppLogger.error("Failed to getAmountSmsBeforeTime", e);
        }
        finally
        {
            // Runs even when the query throws, so the cursor is always closed.
            UrlSmsCursorParser.closeCursor(cursor);
        }

        return count;
    }
}
