/*
 * Runs Google Play in-app purchases and restores unverified past purchases, verifying each with a
 * game server before consuming it. The static buyGoods and initGooglePay entry points refresh the
 * shared instance's server URL and ids. Then connectGooglePay makes sure the BillingClient is
 * connected and branches: a product id leads to checkSku and buyIt, and a null id leads to
 * queryHistory. New purchases arrive in onPurchasesUpdated and restored ones come from
 * queryHistory; both go to onSuccess, which posts their signatures and JSON to hostURL and
 * consumes the orders the server lists as accepted. Every outcome reaches the latest caller as a
 * JSON string with op purchResult and a type field.
 */
package com.renlarel.ageofidle;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GooglePayTool {
    /**
     * Only the most recent caller's callback is kept. initGooglePay sets it to null, so restore
     * results are verified and consumed without being reported to anyone.
     */
    private MyPluginCallback _callback;
    private static GooglePayTool _sharedGooglePay;
    String userId;
    String partitionId;
    String hostURL;
    String TAG = "test";


    /**
     * Requires the current activity to be MainActivity, or the cast throws. The Firebase user id
     * is set only here, when the shared instance is first created.
     */
    public GooglePayTool(String hostURL, String partitionId, String userId) {
        this.hostURL = hostURL;
        this.partitionId = partitionId;
        this.userId = userId;
        MainActivity activity = (MainActivity)MediatorUtils.getCurrentActivity();
        activity.mFirebaseAnalytics.setUserId(userId);
    }

    /**
     * Later calls keep the same instance and BillingClient but overwrite the URL and ids, so the
     * next server post uses the latest values.
     */
    static GooglePayTool sharedGooglePay(String hostURL, String partitionId, String userId) {
        if (_sharedGooglePay == null) {
            _sharedGooglePay = new GooglePayTool(hostURL, partitionId, userId);
        }

        _sharedGooglePay.hostURL = hostURL;
        _sharedGooglePay.partitionId = partitionId;
        _sharedGooglePay.userId = userId;
        return _sharedGooglePay;
    }

    /**
     * Built from whatever activity is current when the shared instance is first created. Every
     * purchase result, from any launched flow, comes back through onPurchasesUpdated.
     */
    BillingClient billingClient = BillingClient.newBuilder(MediatorUtils.getCurrentActivity())
            .setListener(this::onPurchasesUpdated)
            .enablePendingPurchases()
            .build();

    private void connectGooglePay(final String skuId, MyPluginCallback callback) {
        _callback = callback;
        // When the client is not ready, it connects first and continues the same branch in the
        // setup callback; a failed setup reports Failed. Disconnects are ignored, and the next
        // call simply reconnects because isReady is false again.
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        if (skuId != null) {
                            checkSku(skuId);
                        } else {
                            queryHistory();
                        }
                    } else {
                        //初始化失败
                        onFail();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } else {
            if (skuId != null) {
                checkSku(skuId);
            } else {
                queryHistory();
            }
        }
    }

    private void checkSku(final String skuId)
    {
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // Asks for in-app details of the single id and buys the first result; an error, a null
        // list or an empty list reports Failed.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    buyIt(skuDetailsList.get(0));
                } else {
                    onFail();
                }
            }
        });
    }

    private void buyIt(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult result = billingClient.launchBillingFlow(MediatorUtils.getCurrentActivity(), billingFlowParams);
        // An OK code only means the purchase screen opened; the actual outcome arrives later in
        // onPurchasesUpdated.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
        } else {
            onFail();
        }
    }

    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        //付款成功、取消、失败后
        int resultCode = result.getResponseCode();

        if (purchases != null) {
            for (Purchase purchase : purchases) {
            }
        }

        // OK with a list goes to server verification, and a user cancel reports the type Cancle as
        // spelled. Any other code, including OK with a null list, reports Failed.
        if (resultCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            onSuccess(purchases);
        } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (_callback != null) {
                _callback.onFailure("{\"op\":\"purchResult\",\"type\":\"Cancle\"}");
            }
        } else {
            onFail();
        }
    }

    private void onFail() {
        if (_callback != null) {
            _callback.onFailure("{\"op\":\"purchResult\",\"type\":\"Failed\"}");
        }
    }

    private Purchase findPurchaseInList(List<Purchase> list, String orderId) {
        for(Purchase purchase : list) {
            // Matches on the order id and returns the first hit, or null when the server named an
            // order that is not in this batch.
            if (purchase.getOrderId().equals(orderId)) {
                return purchase;
            }
        }
        return null;
    }

    private void onSuccess(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }

        if (purchases.isEmpty())
        {
            return;
        }

        List<HashMap<String, String>> payJSON = new ArrayList<>();

        for (Purchase purchase : purchases) {
            if (purchase == null) {
                continue;
            }

            // Pending and other non-purchased entries are left out of the request, but the full
            // list is still used later to match the server's accepted order ids.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("sign", purchase.getSignature());
            map.put("json", purchase.getOriginalJson());
            payJSON.add(map);
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("payJSON", payJSON);
        map.put("userId", userId);
        map.put("partitionId", partitionId);
        map.put("appId", 5);
        map.put("op", "googlePayVerify");

        Gson gson = new Gson();
        String jsonString = gson.toJson(map);

        // The Handler is bound to the calling thread's looper, which is why queryHistory moves its
        // call onto the UI thread first. The reply in msg.obj must be a JSON string with a
        // successOrderIds array.
        HttpClientUtils.post(hostURL, jsonString, new Handler() {
            @Override
            public void handleMessage (Message msg) {
                Log.i(TAG, (String)msg.obj);
                try {
                    JSONArray successOrderIds = new JSONObject((String) msg.obj).getJSONArray("successOrderIds");
                    List<Purchase> needConsumes = new ArrayList<>();
                    // Any non-empty array reports VerSuccess, even when none of its ids matched a
                    // purchase here. An empty one reports VerFailed with the server's msg, falling
                    // back to the processing_order string when msg is empty.
                    if (successOrderIds.length() > 0) {
                        for (int i = 0; i < successOrderIds.length(); i++) {
                            String orderReqId = successOrderIds.getString(i);
                            Purchase purchase = findPurchaseInList(purchases, orderReqId);
                            if (purchase != null) {
                                needConsumes.add(purchase);
                            }
                        }

                        if (_callback != null) {
                            _callback.onSuccess("{\"op\":\"purchResult\",\"type\":\"VerSuccess\"}");
                        }
                    } else {
                        if (_callback != null) {
                            String message = new JSONObject((String) msg.obj).getString("msg");
                            if (message == null || message.length() == 0) {
                                message = MediatorUtils.getCurrentActivity().getResources().getString(R.string.processing_order);
                            }
                            _callback.onFailure("{\"op\":\"purchResult\",\"type\":\"VerFailed\",\"msg\":" + JSONObject.quote(message) + "}");
                        }
                    }

                    // Runs in both branches; after VerFailed the list is empty, so consume returns
                    // immediately.
                    consume(needConsumes);
                } catch (JSONException e) {
                    // A missing successOrderIds key, or a missing msg in the failure branch, ends
                    // here as VerFailed carrying the exception text.
                    e.printStackTrace();
                    if (_callback != null) {
                        _callback.onFailure("{\"op\":\"purchResult\",\"type\":\"VerFailed\",\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
                    }
                }
            }
        });
    }

    /**
     * Consumes only the server-accepted purchases so that the same product can be bought again.
     * The consume listener does nothing with its result.
     */
    private void consume(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }

        if (purchases.isEmpty()) {
            return;
        }

        if (billingClient == null) {
            return;
        }

        for (Purchase purchase : purchases) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                }
            });
        }
    }

    public static void buyGoods(String skuId, String hostURL, String partitionId, String userId, MyPluginCallback callback) {
        sharedGooglePay(hostURL, partitionId, userId).connectGooglePay(skuId, callback);
    }

    public static void initGooglePay(String hostURL, String partitionId, String userId) {
        sharedGooglePay(hostURL, partitionId, userId).connectGooglePay(null, null);
    }

    private void queryHistory() {
        // Fetches owned in-app purchases and resends any that are not yet acknowledged; for
        // example, three owned purchases with one acknowledged sends two. Errors and empty lists
        // end silently.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list != null && list.size() > 0) {
                    List<Purchase> needAcknowledgedList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.size() > 0 && !list.get(i).isAcknowledged()) {
                            needAcknowledgedList.add(list.get(i));
                        }
                    }
                    if (needAcknowledgedList.size() > 0) {
                        MediatorUtils.getCurrentActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                onSuccess(needAcknowledgedList);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The parameter is ignored; any failure in the package lookup yields an empty string instead
     * of an exception.
     */
    public static String getGameVersion(String param) {
        String versionName = "";
        try {
            versionName = String.valueOf(MediatorUtils.getCurrentActivity().getPackageManager().getPackageInfo(MediatorUtils.getPackageName(), 0).versionName);

            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        return versionName;
    }

    /**
     * Always returns "1", whatever the argument.
     */
    public static String isGooglePlayStore(String param) {
        return "1";
    }
}
