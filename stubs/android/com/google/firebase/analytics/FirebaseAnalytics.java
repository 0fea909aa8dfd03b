/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), an analytics service:
 * only AndroidX builds are served and they clash with the support library. The app only asks for
 * the instance; nothing is recorded or sent.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
