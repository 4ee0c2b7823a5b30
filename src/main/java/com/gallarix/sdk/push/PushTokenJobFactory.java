/*
 * Dagger factory that builds a new PushTokenJob on each get(), taking the TaggedLogger from its
 * provider at that moment.
 */
package com.gallarix.sdk.push;

import javax.inject.Provider;
import dagger.internal.Factory;
import com.gallarix.sdk.TaggedLogger;

public final class PushTokenJobFactory implements Factory<PushTokenJob> {

    private final Provider<TaggedLogger> mMessagingUtilsProvider;

    @Override
    public PushTokenJob get() {
        return create();
    }

    public PushTokenJobFactory(Provider<TaggedLogger> messagingUtilsProvider) {
        mMessagingUtilsProvider = messagingUtilsProvider;
    }

    public PushTokenJob create() {
        return new PushTokenJob(mMessagingUtilsProvider.get());
    }

    /**
     * Static helper that only wraps the provider; nothing is created until get() is called.
     */
    public static PushTokenJobFactory create(Provider<TaggedLogger> messagingUtilsProvider) {
        return new PushTokenJobFactory(messagingUtilsProvider);
    }
}
