/*
 * Stand-in for com.google.firebase.firestore.CollectionReference of Cloud Firestore. Only get().
 * The documents of a collection are the objects of the JSON array in the file
 * <dir>/<collection>.json, where <dir> is the system property "firestore.dir" (default
 * "stubs/firestore/", relative to the working directory). A collection with no readable file, or
 * a file that is not an array of objects, gives a failed task.
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CollectionReference {
    private static final String DIR_PROPERTY = "firestore.dir";
    private static final String DEFAULT_DIR = "stubs/firestore/";

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    /**
     * Reads the collection's file now. The returned task is already complete; listeners added to
     * it are still called through the task's executor (the main thread by default), as with the
     * real client.
     */
    @NonNull
    public Task<QuerySnapshot> get() {
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        File file = new File(System.getProperty(DIR_PROPERTY, DEFAULT_DIR), path + ".json");
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONArray array = new JSONArray(json);
            List<QueryDocumentSnapshot> documents = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                documents.add(new QueryDocumentSnapshot(array.getJSONObject(i)));
            }
            source.setResult(new QuerySnapshot(documents));
        } catch (IOException | JSONException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
