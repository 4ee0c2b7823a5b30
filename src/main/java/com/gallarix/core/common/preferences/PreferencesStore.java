package com.gallarix.core.common.preferences;

import android.content.SharedPreferences;
import android.util.Base64;

import com.gallarix.core.nativeapi.NativeApi;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Typed access to the SDK's SharedPreferences, and a codec that encrypts stored files (yara rules) with
 * the key the native library holds (NativeApi.getEncryptionKey).
 */
public class PreferencesStore {
    private final SharedPreferences preferences;
    protected final Codec codec;

    public PreferencesStore(SharedPreferences preferences, NativeApi nativeApi) {
        this.preferences = preferences;
        this.codec = new Codec(nativeApi);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void clearSetting(String key) {
        preferences.edit().remove(key).apply();
    }

    /** Deletes everything in dir except the entries named in keepNames. */
    public void cleanDirectory(File dir, List<String> keepNames) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!keepNames.contains(file.getName())) {
                    FileUtils.forceDelete(file);
                }
            }
        }
    }

    /**
     * AES of text with a key derived (SHA-256) from the native encryption key, written as Base64.
     * reset() empties the store and forgets the key.
     */
    protected class Codec {
        private final NativeApi nativeApi;
        private SecretKeySpec key;

        Codec(NativeApi nativeApi) {
            this.nativeApi = nativeApi;
        }

        private synchronized SecretKeySpec key() throws Exception {
            if (key == null) {
                String nativeKey = nativeApi.getEncryptionKey();
                if (nativeKey == null || nativeKey.isEmpty()) {
                    throw new IllegalStateException("No encryption key");
                }
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(nativeKey.getBytes(StandardCharsets.UTF_8));
                key = new SecretKeySpec(digest, "AES");
            }
            return key;
        }

        public String encode(String text) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key());
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            } catch (Exception e) {
                throw new IllegalStateException("Could not encode", e);
            }
        }

        public String decode(String text) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key());
                return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException("Could not decode", e);
            }
        }

        public synchronized void reset() {
            key = null;
            preferences.edit().clear().apply();
        }
    }
}
