// Stand-in for Firebase Analytics (not served here): keeps the user id and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private String userId;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
