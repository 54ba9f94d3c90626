/*
 * Shows an AdMob app-open ad each time the process comes to the foreground, and keeps the next ad
 * loading. Activity callbacks keep currentActivity at the latest started or resumed activity,
 * which the show step needs. Process ON_START tries to show; with no ad or no activity it starts a
 * load, and the load callback stores the ad for a later start. isInForeground follows process
 * start and stop. The constructor registers both kinds of callback, so the manager must exist
 * before the first activity starts.
 */
package com.mitetro.taiwanmrt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

// アプリ起動広告: アプリが前面に来たとき、読み込み済みなら表示し、なければ読み込む。
// ライフサイクルのイベントは AppOpenManager_LifecycleAdapter が呼ぶ
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "AppOpenManager";

    private final Application myApplication;
    /**
     * Holds a loaded ad until it is shown; it is set to null after one show, so each ad is shown
     * at most once.
     */
    private AppOpenAd appOpenAd;
    /**
     * Null until an activity starts, and again after the recorded activity is destroyed; while it
     * is null, ON_START loads instead of showing.
     */
    private Activity currentActivity;
    /**
     * Package-private so tests can read it. It is true from the start of a load until either
     * callback runs, which keeps a second load from starting meanwhile.
     */
    boolean isLoadingAd;
    boolean isInForeground;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        isInForeground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        isInForeground = false;
    }

    /**
     * A start that shows an ad does not begin a new load. The next ON_START finds appOpenAd null
     * and fetches then.
     */
    private void showAdIfAvailable() {
        if (appOpenAd != null && currentActivity != null) {
            Log.d(LOG_TAG, "showAd");
            appOpenAd.show(currentActivity);
            appOpenAd = null;
        } else {
            fetchAd();
        }
    }

    private void fetchAd() {
        // 有料版は広告を読み込まない
        if (isLoadingAd || myApplication.getResources().getBoolean(R.bool.is_paid)) {
            return;
        }
        // The flag is set before load is called. Both callbacks clear it, so after a failure the
        // next ON_START tries again.
        isLoadingAd = true;
        AppOpenAd.load(myApplication, myApplication.getString(R.string.appOpenID),
                new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.d(LOG_TAG, "onAdFailedToLoad: " + error.getMessage());
                        isLoadingAd = false;
                    }
                });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity is cleared, so a late destroy of an earlier activity does not
        // drop the newer reference.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
