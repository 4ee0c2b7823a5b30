package com.gallarix.core.common.preferences;

import android.content.SharedPreferences;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.token.ServerDownState;
import com.gallarix.core.common.token.DownWindow;
import com.gallarix.core.nativeapi.NativeApi;

import java.util.concurrent.TimeUnit;

/** ServerDownState kept in the SDK's timeout preferences. */
public class ServerDownManager implements ServerDownState {
    static final long FIRST_WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(1);
    static final long MAX_WINDOW_MILLIS = TimeUnit.HOURS.toMillis(1);

    protected final PreferencesStore preferences;

    public ServerDownManager(SharedPreferences timeoutPrefs, NativeApi nativeApi) {
        this.preferences = new PreferencesStore(timeoutPrefs, nativeApi);
    }

    private synchronized long mark(String prefix) {
        long now = System.currentTimeMillis();
        long window = preferences.getLong(prefix + "_window", 0L);
        window = window == 0L ? FIRST_WINDOW_MILLIS : Math.min(window * 2, MAX_WINDOW_MILLIS);
        preferences.putLong(prefix + "_window", window);
        preferences.putLong(prefix + "_marked_at", now);
        preferences.putLong(prefix + "_until", now + window);
        return now + window;
    }

    @Override
    public long markServerPartlyDown() {
        return mark("server_partially_down");
    }

    @Override
    public long getLastMarkedDownAt() {
        return preferences.getLong("server_down_marked_at", 0L);
    }

    @Override
    public void markServerDown() {
        LogFacade.logInfo("Server marked down until " + mark("server_down"));
    }

    @Override
    public synchronized void markServerUp() {
        for (String prefix : new String[]{"server_down", "server_partially_down"}) {
            preferences.clearSetting(prefix + "_window");
            preferences.clearSetting(prefix + "_until");
        }
    }

    @Override
    public DownWindow getDownWindow() {
        return new DownWindow(preferences.getLong("server_down_until", 0L), System.currentTimeMillis());
    }

    @Override
    public DownWindow getPartlyDownWindow() {
        return new DownWindow(preferences.getLong("server_partially_down_until", 0L), System.currentTimeMillis());
    }
}
