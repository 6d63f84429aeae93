/*
 * Helpers shared by the plug-in tests: clearing a static field by reflection, polling until
 * asynchronous replies are handled, and a callback that records its results.
 */
package com.renlarel.ageofidle;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

final class TestSupport {
    // The plug-in's singletons outlive a Robolectric test; each test starts without them.
    static void reset(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        // The first null is the target object, which is ignored for a static field; the second is
        // the new value.
        instance.set(null, null);
    }

    // Runs the main looper until the replies of HttpClientUtils' threads have been handled.
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, after which it returns without failing
        // and the caller's assertion reports the timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs the messages posted to the main looper so far, including the handler messages
            // from HttpClientUtils.
            ShadowLooper.idleMainLooper();
        }
    }

    static final class Callback implements MyPluginCallback {
        /**
         * Each entry is prefixed with success or failure, so a test compares both the kind and the
         * text in one string.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public void onSuccess(String result) {
            results.add("success " + result);
        }

        @Override
        public void onFailure(String result) {
            results.add("failure " + result);
        }
    }
}
