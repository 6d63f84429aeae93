/*
 * Robolectric tests that starting MainActivity registers it with MediatorUtils and creates its
 * analytics field, and that GooglePayTool's version and store queries give the built app's
 * answers.
 */
package com.renlarel.ageofidle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with a fresh
     * activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void startRegistersTheActivity() {
        assertSame(activity, MediatorUtils.getCurrentActivity());
        assertNotNull(activity.mFirebaseAnalytics);
    }

    @Test
    public void gameVersionIsTheManifestsVersionName() {
        assertEquals(BuildConfig.VERSION_NAME, GooglePayTool.getGameVersion(""));
    }

    @Test
    public void storeIsGooglePlay() {
        // The store check answers the text "1", not a boolean.
        assertEquals("1", GooglePayTool.isGooglePlayStore(""));
    }
}
