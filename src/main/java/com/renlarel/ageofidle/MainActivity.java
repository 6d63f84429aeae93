/*
 * Activity that, when created, stores itself as the current activity for the plug-in's static
 * helpers and then fetches the analytics instance into a public field.
 */
package com.renlarel.ageofidle;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends Activity {
    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediatorUtils.setCurrentActivity(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
