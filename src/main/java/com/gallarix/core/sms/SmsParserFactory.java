package com.gallarix.core.sms;

import dagger.internal.Factory;

/**
 * Each get() builds a new SmsCursorParser.
 */
public final class SmsParserFactory implements Factory<SmsCursorParser> {
    public SmsParserFactory() {
    }

    @Override
    public SmsCursorParser get() {
        return new SmsCursorParser();
    }

    public static SmsParserFactory create() {
        return new SmsParserFactory();
    }
}
