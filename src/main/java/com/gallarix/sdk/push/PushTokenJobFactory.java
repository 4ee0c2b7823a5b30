package com.gallarix.sdk.push;

import com.gallarix.a.a.a_2;
import com.gallarix.dagger.a.c_2;
import com.gallarix.sdk.TaggedLogger;

/**
 * Each get() or create() call builds a new PushTokenJob, reading the logger from the provider at
 * that moment.
 */
public final class PushTokenJobFactory implements c_2<PushTokenJob> {

    private final a_2<TaggedLogger> mMessagingUtilsProvider;

    @Override
    public PushTokenJob get() {
        return create();
    }

    public PushTokenJobFactory(a_2<TaggedLogger> messagingUtilsProvider) {
        mMessagingUtilsProvider = messagingUtilsProvider;
    }

    public PushTokenJob create() {
        return new PushTokenJob(mMessagingUtilsProvider.get());
    }

    public static PushTokenJobFactory create(a_2<TaggedLogger> messagingUtilsProvider) {
        return new PushTokenJobFactory(messagingUtilsProvider);
    }
}
