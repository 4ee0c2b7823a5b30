package com.gallarix.core.sms;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Finds the web links in a text, in the order they appear.
 */
public final class LinkExtractor {

    private LinkExtractor() {
    }

    public static ArrayList<String> gatherLinks(String text) {
        ArrayList<String> links = new ArrayList<>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            links.add(matcher.group());
        }
        return links;
    }
}
