/*
 * Turns a list of strings into JSON array text and back with Gson, passing null through as null in
 * both directions; each call builds a new Gson from the shared builder.
 */
package com.gallarix.core.model.type_converters;

import com.google.gson.GsonBuilder;

import java.util.List;

public class StringsListTypeConverter {
    private static GsonBuilder sGsonBuilder = new GsonBuilder();

    public static List<String> stringToList(String data) {
        if (data == null) {
            return null;
        }
        return sGsonBuilder.create().fromJson(data, List.class);
    }

    public static String listToString(List<String> list) {
        if (list == null) {
            return null;
        }
        return sGsonBuilder.create().toJson(list);
    }
}
