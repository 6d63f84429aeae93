package com.renlarel.ageofidle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobToolTest {
    private final TestSupport.Callback callback = new TestSupport.Callback();

    @Before
    public void start() throws Exception {
        // The singleton is cleared first so no ad is loaded, and MainActivity is then started so
        // the current activity is registered.
        TestSupport.reset(AdMobTool.class, "_instance");
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void loadedVideoCanPlay() {
        AdMobTool.loadVideoSt();
        assertTrue(AdMobTool.canPlayVideoSt());
    }

    @Test
    public void videoCannotPlayUntilTheLoadItStarts() {
        assertFalse(AdMobTool.canPlayVideoSt());
        // The first check answers false but, as the test name says, starts a load, so the second
        // check sees a loaded ad.
        assertTrue(AdMobTool.canPlayVideoSt());
    }

    @Test
    public void shownVideoRewardsAndTheNextOneLoads() {
        AdMobTool.loadVideoSt();
        AdMobTool.showVideoSt(callback);
        assertEquals(List.of("success reward"), callback.results);
        // Showing starts the next load, so another video is ready at once.
        assertTrue(AdMobTool.canPlayVideoSt());
    }

    @Test
    public void videoNotReadyFailsAndStartsALoad() {
        AdMobTool.showVideoSt(callback);
        assertEquals(List.of("failure The rewarded ad wasn't ready yet."), callback.results);
        // A failed show also starts a load, so a retry would find the ad ready.
        assertTrue(AdMobTool.canPlayVideoSt());
    }
}
