/*
 * Keeps at most one rewarded video ad loaded in a single shared instance and shows it on request.
 * The static ...St methods are the entry points: load and show are posted to the current
 * activity's UI thread, while canPlayVideoSt checks readiness on the calling thread and starts a
 * load when nothing is cached. A successful load stores the ad and attaches the full-screen
 * callback. Dismissal or a failed show clears the ad and loads the next one at once, so a fresh ad
 * is normally waiting.
 */
package com.renlarel.ageofidle;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class AdMobTool {
    private final String VIDEO_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Null means no ad is ready; every show, failure and reload path checks or resets this field.
     */
    private RewardedAd mRewardedAd;
    private final String TAG = "AdMobTool";
    private static AdMobTool _instance;

    /**
     * Created lazily on first use; all static entry points share this one instance and its cached
     * ad.
     */
    static AdMobTool getInstance() {
        if (_instance == null) {
            _instance = new AdMobTool();
        }
        return _instance;
    }

    private void loadVideo() {
        // Use an activity context to get the rewarded video instance.
        // 获取加载广告请求参数
        AdRequest adRequest = new AdRequest.Builder().build();
        // 将广告缓存到内存中
        RewardedAd.load(MediatorUtils.getCurrentActivity(), VIDEO_ID,
                adRequest, new RewardedAdLoadCallback(){
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                        // Must run after mRewardedAd is assigned, since setCallback dereferences
                        // it.
                        setCallback();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadError) {
                        Log.d(TAG, loadError.toString());
                        mRewardedAd = null;
                    }
                });
    }

    private void setCallback() {
        // 当广告打开、关闭、激励、展示时将触发此回调
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // 广告关闭
                Log.d(TAG, "Ad dismissed fullscreen content.");
                // Clearing the ad before the reload keeps canPlayVideo false until the next ad has
                // actually loaded.
                mRewardedAd = null;
                loadVideo();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e(TAG, "Ad failed to show fullscreen content.");
                mRewardedAd = null;
                loadVideo();
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdClicked() {
                // Called when ad is clicked.
                Log.d(TAG, "Ad was clicked.");
            }
        });
    }

    /**
     * Reports success only through onUserEarnedReward, so closing the ad without earning the
     * reward calls neither onSuccess nor onFailure. When no ad is cached it fails at once and
     * starts a load, so a later call can succeed.
     */
    private void showVideo(MyPluginCallback callback) {
        // is ready
        if (mRewardedAd != null) {
            mRewardedAd.show(MediatorUtils.getCurrentActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {

                    Log.d(TAG, "The user earned the reward.");
                    callback.onSuccess("reward");
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            callback.onFailure("The rewarded ad wasn't ready yet.");
            loadVideo();
        }
    }

    private boolean canPlayVideo() {
        if (mRewardedAd != null) {
            return true;
        }

        return false;
    }

    public static void loadVideoSt() {
        MediatorUtils.getCurrentActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                getInstance().loadVideo();
            }
        });
    }

    public static void showVideoSt(MyPluginCallback callback) {
        // 播放广告
        MediatorUtils.getCurrentActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                getInstance().showVideo(callback);
            }
        });
    }

    /**
     * Unlike the other entry points, this reads the field on the caller's thread; a false result
     * also starts a load for the next attempt.
     */
    public static boolean  canPlayVideoSt() {
        boolean ret = getInstance().canPlayVideo();
        if (ret == false) {
            loadVideoSt();
        }
        return ret;
    }
}
