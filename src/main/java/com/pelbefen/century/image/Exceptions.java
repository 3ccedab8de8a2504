package com.pelbefen.century.image;

/**
 * Fails fast on a wrong argument.
 */
public class Exceptions {

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }
}
