package com.gallarix.core.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/** Helpers handed to the dex-loaded root detector. */
public interface ICommonUtils {
    String sha256(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException;

    String formatDate(long millis);

    String getApplicationVersion();
}
