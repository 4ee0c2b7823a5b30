package com.gallarix.core.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Hashing, date formatting and the host app's version. */
public class CommonUtils implements ICommonUtils {
    private final Context context;

    public CommonUtils(Context context) {
        this.context = context;
    }

    /** Lower-case hex SHA-256 of the UTF-8 text. */
    @Override
    public String sha256(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    @Override
    public String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** versionName of the host app, or "" when it can't be read. */
    @Override
    public String getApplicationVersion() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
