package com.gallarix.core.sms;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The SMS provider's rows as the phishing scan reads them. */
@RunWith(RobolectricTestRunner.class)
public class SmsCursorParserTest {
    private final SmsCursorParser parser = new SmsCursorParser();

    private static MatrixCursor inbox(Object[]... rows) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "thread_id", "address", "date", "body", "type"});
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Test
    public void onlyMessagesWithLinksAreKeptUpToTheLimitAndTheNewestDateIsTheFirstRows() {
        // newest first, as SMSProcessor asks the provider
        SmsParseResult result = parser.parseInbox(inbox(
                new Object[]{"9", "1", "+1555", "3000", "see you at 8", "1"},
                new Object[]{"8", "1", "+1555", "2000", "pay at https://bank.example.com/login or www.pay.example.org", "1"},
                new Object[]{"7", "2", "+1666", "1000", "http://a.example.net", "1"},
                new Object[]{"6", "2", "+1666", "500", "http://b.example.net", "1"}), 2);

        assertEquals(3000, result.getLatestMessageReceivedTime());
        Map<SmsId, SmsMessage> kept = result.getMap();
        assertEquals(2, kept.size());
        assertEquals(Arrays.asList("https://bank.example.com/login", "www.pay.example.org"),
                kept.get(new SmsId("8", "1", "2000")).getUrls());
        assertEquals(Collections.singletonList("http://a.example.net"), kept.get(new SmsId("7", "2", "1000")).getUrls());
    }

    @Test
    public void storedMessagesMissingFromTheInboxAreDeleted() {
        SmsId kept = new SmsId("8", "1", "2000");
        SmsId gone = new SmsId("7", "2", "1000");
        Map<SmsId, SmsMessage> stored = new HashMap<>();
        stored.put(kept, new SmsMessage("8", "1", "+1555", "2000", "", "1"));
        stored.put(gone, new SmsMessage("7", "2", "+1666", "1000", "", "1"));
        List<SmsId> asked = Arrays.asList(kept, gone);

        List<SmsMessage> deleted = parser.parseDeletedMessages(inbox(new Object[]{"8", "1", null, "2000", null, null}), stored, asked);
        assertEquals(1, deleted.size());
        assertEquals("7", deleted.get(0).getMsgId());

        // an inbox that lost them all
        assertEquals(2, parser.parseDeletedMessages(inbox(), stored, asked).size());
    }
}
