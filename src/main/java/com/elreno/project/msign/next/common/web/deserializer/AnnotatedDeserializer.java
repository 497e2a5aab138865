package com.elreno.project.msign.next.common.web.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.elreno.project.msign.next.common.web.annotation.JsonRequired;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Gson deserializer that parses the object as Gson does by default and then checks the fields
 * marked with {@link JsonRequired}: when one of them is still null, the JSON is refused with a
 * {@link JsonParseException}.
 *
 * @param <T> type of the parsed object
 */
public class AnnotatedDeserializer<T> implements JsonDeserializer<T> {

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A plain Gson, because the context would call this deserializer again for the same type.
        T object = new Gson().fromJson(json, typeOfT);
        // Only fields declared in the object's own class are checked, so required fields of a
        // superclass are not seen. A primitive field is never null, so marking one has no effect.
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.getAnnotation(JsonRequired.class) != null) {
                // Needed to read private fields.
                field.setAccessible(true);
                try {
                    // An empty string or 0 counts as present; only null fails.
                    if (field.get(object) == null) {
                        throw new JsonParseException("Missing required field in JSON: " + field.getName());
                    }
                } catch (IllegalAccessException e) {
                    throw new JsonParseException("Can't read field " + field.getName(), e);
                }
            }
        }
        return object;
    }
}
