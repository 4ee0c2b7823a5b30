package com.c.a.a;

class r {
    public static void a(boolean condition, String message) {
        if(!condition) {
            throw new AssertionError(message);
        }
    }

    public static <T> T a(T obj, String objectName) {
        if(obj == null) {
            throw new IllegalArgumentException(objectName + " should not be null!");
        } else {
            return obj;
        }
    }
}
