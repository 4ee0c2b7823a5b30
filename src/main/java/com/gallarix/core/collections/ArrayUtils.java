/*
 * Converts a string ArrayList into a String array of the same length, keeping list order, through
 * one shared converter instance.
 */
package com.gallarix.core.collections;

import java.util.ArrayList;

public final class ArrayUtils {

    public static final Converter converter = new Converter();

    public static final class Converter {

        private Converter() {
        }

        public final String[] toArray(ArrayList<String> list) {
            String[] array = new String[list.size()];
            return list.toArray(array);
        }
    }
}
