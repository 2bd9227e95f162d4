/*
 * Stand-in for com.google.firebase.firestore.FirebaseFirestore of Cloud Firestore (no version is
 * served here, and its server can't be reached). Only the members that the app calls. Collections
 * are read from local JSON files; see CollectionReference.
 */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
