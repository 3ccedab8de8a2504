/*
 * Gson adapter for Integer that writes null or a plain number, and reads a JSON number, a numeric
 * string or null.
 */
package com.pelbefen.century.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntTypeAdapter extends TypeAdapter<Integer> {
    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case STRING:
                // A quoted number such as "42" becomes 42; a non-numeric string throws
                // NumberFormatException.
                return Integer.parseInt(in.nextString());
            case NULL:
                in.nextNull();
                return null;
        }
        return in.nextInt();
    }
}
