/*
 * Persists booleans and string lists in a private SharedPreferences file taken from
 * UrlReputationSdk.getContext(). Every key, and every list value, is stored as Base64 text of its
 * DESede cipher output. ECB mode with a fixed key gives the same ciphertext for the same input, so
 * encrypting a key again on read finds the entry written earlier. Lists are joined with ";" before
 * encryption and split on it after decryption. Failures fall back quietly: getters return the
 * default or null, and setters write nothing.
 */
package com.velrino.urlrsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.velrino.urlrsdk.UrlReputationSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPreferences {

    // placeholder: supply the real 24-byte DESede key
    private final static byte[] desKey = new byte[24];

    /**
     * On any failure the input comes back unchanged, so that key or value ends up stored as plain
     * text.
     */
    private static String encrypt(String sin) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS7Padding", "BC");
            final SecretKeySpec secretKeySpec = new SecretKeySpec(desKey, "DESede/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

            byte[] encoded = cipher.doFinal(sin.getBytes("UTF-8"));
            return new String(Base64.encode(encoded, Base64.DEFAULT), "UTF-8");
        }catch (Throwable e){
            return sin;
        }
    }

    /**
     * Returns the input unchanged when it is not valid Base64 or does not decrypt, so a value that
     * was stored as plain text reads back as it is.
     */
    private static String decrypt(String sin) {
        try {
            byte[] encoded = Base64.decode(sin, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS7Padding", "BC");
            final SecretKeySpec secretKeySpec = new SecretKeySpec(desKey, "DESede/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            byte[] decoded = cipher.doFinal(encoded);

            return new String(decoded, 0, decoded.length, "UTF-8");
        }catch (Throwable e){
            return sin;
        }
    }

    private final static String PREF_KEY = "UFJFRlNfS0VZ";

    public static boolean getSecureBoolean(String key, boolean defaut) {
        try {
            return UrlReputationSdk.getContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).getBoolean(encrypt(key), defaut);
        }catch (Throwable e){
            return defaut;
        }
    }

    public static void putSecureBoolean(String key, boolean val) {
        try {
            SharedPreferences.Editor editor = UrlReputationSdk.getContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit();
            editor.putBoolean(encrypt(key), val);
            editor.commit();
        }catch (Throwable e){
        }
    }


    /**
     * An element containing ";" comes back as several elements, and split drops trailing empty
     * elements. An empty collection is stored as the encryption of "", which reads back as a list
     * holding one empty string.
     */
    public static ArrayList<String> getSecureStringList(String key) {
        try {
            String value = UrlReputationSdk.getContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).getString(encrypt(key), null);
            if (TextUtils.isEmpty(value)) return null;
            value = decrypt(value);
            return new ArrayList<String>(Arrays.asList(value.split(";")));
        }catch (Throwable e){
            return null;
        }
    }

    public static void putSecureStringList(String key, Collection<String> val) {
        try {
            SharedPreferences.Editor editor = UrlReputationSdk.getContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit();
            editor.putString(encrypt(key), encrypt(TextUtils.join(";", val)));
            editor.commit();
        }catch (Throwable e){
        }
    }

}
