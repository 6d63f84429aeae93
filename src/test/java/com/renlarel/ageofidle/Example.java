/*
 * Calls each plug-in entry point in order under Robolectric and prints what it returns. A local
 * GameServer acts as the purchase verification server, and nothing is asserted.
 */
package com.renlarel.ageofidle;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The README's example, not a test: starts MainActivity and calls each entry as the game's scripts do.
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Setting up MainActivity first registers the current activity that step 1 prints.
        Robolectric.buildActivity(MainActivity.class).setup();
        GameServer server = new GameServer();
        TestSupport.Callback callback = new TestSupport.Callback();
        System.out.println("1. started: " + MediatorUtils.getCurrentActivity());
        System.out.println("2. canPlayVideoSt: " + AdMobTool.canPlayVideoSt());
        AdMobTool.loadVideoSt();
        System.out.println("2. after loadVideoSt: " + AdMobTool.canPlayVideoSt());
        AdMobTool.showVideoSt(callback);
        // remove(0) takes the single reply, so the next step's reply is again at index 0.
        System.out.println("3. showVideoSt: " + callback.results.remove(0));
        GooglePayTool.buyGoods("gems", server.url(), "1", "player", callback);
        System.out.println("4. buyGoods: " + callback.results.remove(0));
        // Nothing is owned, so there is nothing to verify, and the line printed next is fixed
        // text.
        GooglePayTool.initGooglePay(server.url(), "1", "player");
        System.out.println("5. initGooglePay: no unfinished purchase is owned");
        System.out.println("6. getGameVersion: " + GooglePayTool.getGameVersion(""));
        System.out.println("7. isGooglePlayStore: " + GooglePayTool.isGooglePlayStore(""));
        AES aes = new AES("secret");
        // trim removes any whitespace around the ciphertext before it is printed and decrypted.
        String encrypted = aes.encrypt("hello").trim();
        System.out.println("8. AES: " + encrypted + " decrypts to " + aes.decrypt(encrypted));
        server.stop();
    }
}
