package com.elreno.project.msign.next.common.web.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Gson adapter for {@link Integer} values sent by the web pages: a number or a numeric string
 * ("1") gives that value, while a JSON null or an empty string gives null. Any other text is not
 * an integer and fails the parsing with a {@link JsonSyntaxException}.
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // Always written as a JSON number, even when the value was read from a string.
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // nextString also takes a number token and returns its text, so 5 and "5" read alike. A
        // boolean, array or object token throws IllegalStateException here.
        String value = in.nextString();
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException("Not an integer: " + value, e);
        }
    }
}
