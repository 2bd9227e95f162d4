/*
 * Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot of Cloud Firestore: one
 * document, backed by one JSON object of the collection's file. Only get(field, type).
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class QueryDocumentSnapshot {

    private final JSONObject fields;

    QueryDocumentSnapshot(JSONObject fields) {
        this.fields = fields;
    }

    /**
     * Returns the field's value, or null when the document has no such field or it is JSON null.
     * A value of another type than the one asked for throws a RuntimeException.
     */
    @Nullable
    public <T> T get(@NonNull String field, @NonNull Class<T> valueType) {
        Object value = fields.opt(field);
        if (value == null || value == JSONObject.NULL)
            return null;
        if (!valueType.isInstance(value))
            throw new RuntimeException("Field '" + field + "' is a " + value.getClass().getSimpleName()
                    + ", not a " + valueType.getSimpleName());
        return valueType.cast(value);
    }
}
