package com.renlarel.ageofidle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePayToolTest {
    /**
     * Port 1 on loopback normally has no listener, so posts there fail with ConnectException.
     */
    private static final String UNREACHABLE = "http://127.0.0.1:1/";
    private final TestSupport.Callback callback = new TestSupport.Callback();
    private GameServer server;

    @Before
    public void start() throws Exception {
        TestSupport.reset(GooglePayTool.class, "_sharedGooglePay");
        Robolectric.buildActivity(MainActivity.class).setup();
        server = new GameServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        GooglePayTool.buyGoods("gems", server.url(), "1", "player", callback);
        assertEquals(List.of("failure {\"op\":\"purchResult\",\"type\":\"Cancle\"}"), callback.results);
    }

    @Test
    public void unknownSkuFails() {
        GooglePayTool.buyGoods("", server.url(), "1", "player", callback);
        assertEquals(List.of("failure {\"op\":\"purchResult\",\"type\":\"Failed\"}"), callback.results);
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        // Made paid before buyGoods, which reuses this same shared instance.
        BillingClient store = paidStore(server.url());
        GooglePayTool.buyGoods("gems", server.url(), "1", "player", callback);
        TestSupport.await(() -> !callback.results.isEmpty());
        assertEquals(List.of("success {\"op\":\"purchResult\",\"type\":\"VerSuccess\"}"), callback.results);
        // Zero owned purchases shows that the verified purchase was consumed.
        assertEquals(0, owned(store).size());
    }

    @Test
    public void purchaseTheServerDoesNotCreditIsProcessing() throws Exception {
        // A server that credits nothing: it always answers with an empty successOrderIds list.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"successOrderIds\":[],\"msg\":\"\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // Port 0 at creation picks a free port, so the URL is built from the port actually bound.
        String url = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
        BillingClient store = paidStore(url);
        GooglePayTool.buyGoods("gems", url, "1", "player", callback);
        TestSupport.await(() -> !callback.results.isEmpty());
        // Stopped only after the reply has arrived, so the post cannot fail for another reason.
        refusing.stop(0);
        // Read from resources so the expected message is not hard-coded.
        String processing = MediatorUtils.getCurrentActivity().getString(R.string.processing_order);
        assertEquals(List.of("failure {\"op\":\"purchResult\",\"type\":\"VerFailed\",\"msg\":\"" + processing + "\"}"),
                callback.results);
        // The purchase the server did not credit is not consumed, so it stays owned for a later
        // retry.
        assertEquals(1, owned(store).size());
    }

    @Test
    public void unverifiedPurchaseIsRestoredLater() throws Exception {
        BillingClient store = paidStore(UNREACHABLE);
        GooglePayTool.buyGoods("gems", UNREACHABLE, "1", "player", callback);
        TestSupport.await(() -> !callback.results.isEmpty());
        // The message carries the exception text, so only its start and the ConnectException name
        // are checked.
        assertTrue(callback.results.get(0), callback.results.get(0).startsWith(
                "failure {\"op\":\"purchResult\",\"type\":\"VerFailed\",\"msg\":"));
        assertTrue(callback.results.get(0), callback.results.get(0).contains("ConnectException"));
        assertEquals(1, owned(store).size());

        // Against a working server, initGooglePay verifies the leftover purchase, which empties
        // owned once it is consumed.
        GooglePayTool.initGooglePay(server.url(), "1", "player");
        TestSupport.await(() -> owned(store).isEmpty());
        assertEquals(0, owned(store).size());
    }

    // Test code alone makes the billing stand-in paid.
    private static BillingClient paidStore(String hostURL) throws Exception {
        // Taken through sharedGooglePay so the flag is set on the same BillingClient that buyGoods
        // will use.
        BillingClient store = GooglePayTool.sharedGooglePay(hostURL, "1", "player").billingClient;
        Field paid = BillingClient.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(store, true);
        return store;
    }

    private static List<Purchase> owned(BillingClient store) {
        List<Purchase> owned = new ArrayList<>();
        store.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(),
                (result, purchases) -> owned.addAll(purchases));
        return owned;
    }
}
