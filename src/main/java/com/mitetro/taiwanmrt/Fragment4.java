/*
 * Builds a tab that shows a web map page inside a WebView, surrounded by ads and seven floating
 * buttons. onCreateView inflates the layout, points all seven buttons at one shared click listener
 * and adds an adaptive banner. Unless the is_paid resource is true, it also sets up the AdMob and
 * AppLovin interstitials and loads the banner. It then either calls showUpdate directly when
 * is_huawei is set or runs a Parse query first, and finally configures and loads the WebView. The
 * inner WebViewClient filters requests through a per-URL ad cache and hides one page element after
 * each load, while showUpdate keeps a launch counter in the default shared preferences.
 */
package com.mitetro.taiwanmrt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Fragment4 extends Fragment {

    /**
     * Holds the banner, which is created in code rather than declared in the layout, because its
     * size depends on the screen width.
     */
    private LinearLayout adaptiveContainer;
    private AdView adaptiveBanner;

    private WebView mWebView;
    View tabView;

    private FloatingActionButton fab1;
    private FloatingActionButton fab4;

    private FloatingActionButton fab6;
    private FloatingActionButton fab5;
    private FloatingActionButton fab7;
    private FloatingActionButton fab2;
    private FloatingActionButton fab3;


    /**
     * Created once by createInterstitial and reloaded after each close; displayInterstitial
     * dereferences it, so createInterstitial must have run first.
     */
    private InterstitialAd interstitial;

    Thread thread;
    final Handler handler = new Handler();
    private FirebaseAnalytics mFirebaseAnalytics;

    // Caches whether a requested URL is an ad, keyed by URL
    private Map<String, Boolean> loadedUrls = new ConcurrentHashMap<>();
    /**
     * Created and preloaded only when is_paid is false; it stays null otherwise.
     */
    private AppLovinIncentivizedInterstitial myIncent;

    @Nullable
    private AppLovinAd loadedAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no arguments were set, so this fragment must be created
        // with an arguments bundle.
        Bundle args = getArguments();
        String strText = args.getString("string");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        tabView = inflater.inflate(R.layout.fragment_tab_host_fragment_4, null);

        fab1 = tabView.findViewById(R.id.fab1);
        fab2 = tabView.findViewById(R.id.fab2);
        fab3 = tabView.findViewById(R.id.fab3);
        fab4 = tabView.findViewById(R.id.fab4);
        fab5 = tabView.findViewById(R.id.fab5);
        fab6 = tabView.findViewById(R.id.fab6);
        fab7 = tabView.findViewById(R.id.fab7);

        // All seven buttons share clickListener, which picks its action from the clicked view's
        // id.
        fab1.setOnClickListener(clickListener);
        fab2.setOnClickListener(clickListener);
        fab3.setOnClickListener(clickListener);
        fab4.setOnClickListener(clickListener);
        fab5.setOnClickListener(clickListener);
        fab6.setOnClickListener(clickListener);
        fab7.setOnClickListener(clickListener);


        adaptiveContainer = tabView.findViewById(R.id.adaptiveContainer);
        adaptiveBanner = new AdView(getActivity());
        String bannerID = getString(R.string.bannerID);
        adaptiveBanner.setAdUnitId(bannerID);
        adaptiveContainer.addView(adaptiveBanner);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        // The size is set before loadAd runs further down, because an AdView needs its size before
        // it can serve a request.
        AdSize adSize = getAdSize();
        adaptiveBanner.setAdSize(adSize);

        Resources resources = getResources();

        boolean isPaid = resources.getBoolean(R.bool.is_paid);
        boolean isHuawei = resources.getBoolean(R.bool.is_huawei);


        // Ad loading of every kind is skipped when the is_paid resource is true; the banner view
        // is still added but never loaded.
        if (!isPaid) {
            createInterstitial();

            initializeAdSDKs();
            loadInterstitialAd();

            myIncent = AppLovinIncentivizedInterstitial.create(getActivity());

            // Passing null starts loading the incentivized ad with no listener, so nothing here
            // learns whether the load succeeded.
            myIncent.preload(null);


            adaptiveBanner.loadAd(adRequest);
        }

        // When is_huawei is set, the prompt path runs at once, still gated by showUpdate's
        // counter. Otherwise it runs only after the server query, which asks the Parse class
        // Number for rows whose string field equals downloadParse.
        if (isHuawei) {
            showUpdate();
        } else {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Number");
            query.whereEqualTo("string", "downloadParse");
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> scoreList, ParseException e) {
                    if (e == null) {
                        Log.d("score", "Retrieved " + scoreList.size() + " scores");
                        // Only exactly one matching row triggers the prompt. The callback arrives
                        // later, so getActivity is checked because showUpdate needs an attached
                        // activity for the dialog and the preferences.
                        if (scoreList.size() == 1 && getActivity() != null) {
                            showUpdate();
                        }
                    } else {
                        Log.d("score", "Error: " + e.getMessage());
                    }
                }
            });
        }

        mWebView = tabView.findViewById(R.id.webView1);

        // JavaScript must be on for the javascript: URLs that onPageFinished and the fab1 handler
        // inject, and for the bridge.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes a JavaScriptInterface instance to page scripts as the global object showHtml.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "showHtml");
        mWebView.setWebViewClient(new WebViewClientSample());
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalFadingEdgeEnabled(true);




       mWebView.loadUrl("https://webmap.example/taiwan/gaoxiong");

        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        return tabView;
    }

    private AdSize getAdSize() {
        // Converts the screen width from pixels to dp by dividing by density, so 1080 px at
        // density 3.0 gives 360 dp for the anchored adaptive banner in the current orientation.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    private class WebViewClientSample extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView follow the link itself. Returning true tells the
            // WebView the host handled the navigation, and since nothing else loads the URL,
            // tapped links leave the page as it is.
            if (getResources().getBoolean(R.bool.is_huawei)){
                System.out.println("判定-HUAWEI");
                return false;
            }else{
                System.out.println("判定-PLAYSTORE");
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


            // The toast is shown only while mWebView has been assigned.
            if (mWebView != null) {
                Toast toast = Toast.makeText(getActivity(), "Error!!! You need Wi-Fi(^^)", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            boolean ad;

            if (!loadedUrls.containsKey(url)) {
                ad = AdBlocker.isAd(url);
                loadedUrls.put(url, ad);
            } else {
                ad = loadedUrls.get(url);
            }
            // Ad URLs get the resource from AdBlocker.createEmptyResource in place of network
            // content. Other URLs fall through to the default, which lets the WebView fetch them
            // normally.
            return ad ? AdBlocker.createEmptyResource() :
                    super.shouldInterceptRequest(view, url);
        }


        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            Log.v("String url-", url);


            // Runs after every finished page load and sets display:none on the element with id
            // radio1, if the page has one.
            mWebView.loadUrl("javascript:document.getElementById('radio1').setAttribute(\"style\",\"display:none;\");");

            // Waits 100 ms after the load, then scrolls to x=300, y=0, so the view lands on a
            // fixed horizontal offset.
            view.postDelayed(new Runnable() {
                public void run() {
                    mWebView.setScrollX(300);
                    mWebView.setScrollY(0);
                }
            }, 100);


        }

    }


    private class JavaScriptInterface {

        @JavascriptInterface
        public void onData(String value) {

        }

        @JavascriptInterface
        public void setData(String value) {


        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // fab1 shows a snackbar and runs a script in the page; fab2 through fab7 all open
            // OriginalAdController.
            switch (v.getId()) {
                case R.id.fab1:
                    Log.d("ContentValues", "onClick1:");
                    Snackbar.make(v, "駅番号", Snackbar.LENGTH_SHORT).show();
                    // Relies on the loaded page supplying the $ function; it sets the value of the
                    // #show element to id.
                    mWebView.loadUrl("javascript:$('#show').val('id');");
                    break;
                case R.id.fab2:
                    Log.d("ContentValues", "onClick2:");
                    Intent intent2 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent2);
                    break;
                case R.id.fab3:
                    Log.d("ContentValues", "onClick3:");
                    Intent intent3 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent3);
                    break;
                case R.id.fab4:
                    Log.d("ContentValues", "onClick4:");
                    Intent intent4 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent4);
                    break;
                case R.id.fab5:
                    Log.d("ContentValues", "onClick5:");
                    Intent intent5 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent5);
                    break;
                case R.id.fab6:
                    Log.d("ContentValues", "onClick6:");
                    Intent intent6 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent6);
                    break;
                case R.id.fab7:
                    Log.d("ContentValues", "onClick7:");
                    Intent intent7 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent7);
                    break;
            }
        }
    };
    final Intent intent = new Intent();



    public void createInterstitial() {
        // The null check makes repeated calls reuse one instance. The listener attached after
        // loadAd reloads the ad on every close, so the next show gets a fresh ad.
        if (interstitial == null) {
            Log.d("admob", "showInterstitial2");

            AdRequest request = new AdRequest.Builder()
                    .build();


            String interestialID = getString(R.string.interstitialID);
            interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(interestialID);
            interstitial.loadAd(request);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    requestNewInterstitial();
                }
            });
        }
    }

    private void requestNewInterstitial() {
        // Reloads the same InterstitialAd instance in place; it is reached from onAdClosed.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        interstitial.loadAd(request);
    }

    private void displayInterstitial() {

        boolean isPaid = getResources().getBoolean(R.bool.is_paid);

        if (!isPaid) {
            Log.d("admob", "showInterstitial1");

            // When no ad has finished loading yet, nothing is shown and no later show is queued.
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    private void initializeAdSDKs() {

        // Must run before loadInterstitialAd, which fetches the SDK instance; onCreateView calls
        // them in that order.
        AppLovinSdk.initializeSdk(getActivity());
    }

    private void loadInterstitialAd() {


        // Asynchronous: the ad arrives through the callback into loadedAd, and a failure leaves
        // loadedAd unchanged.
        AppLovinSdk.getInstance(getActivity()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                loadedAd = appLovinAd;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
            }
        });

    }

    private void showInterstitialAd() {
        // Builds a new dialog bound to the current activity on each call, so it needs the fragment
        // to be attached.
        AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getActivity()), getActivity());

        interstitialAdDialog.setAdClickListener(new AppLovinAdClickListener() {

            @Override
            public void adClicked(AppLovinAd applovinAd) {
            }
        });
        interstitialAdDialog.show();
    }

    // Counts calls in preferences and shows the update dialog on every fifth one
    public void showUpdate() {

        // The dialog is built on every call but shown only when the counter check passes.
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
        alertDlg.setTitle("You can update(^^)");
        alertDlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK opens the update page in whatever app handles ACTION_VIEW for that URI.
                Uri uri = Uri.parse("https://update-site.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // A null listener means Cancel simply dismisses the dialog.
        alertDlg.setNegativeButton("Cancel", null);


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing key starts at 0, so the first call stores 1.
        int count = pref.getInt("START", 0);
        count++;
        // commit writes synchronously, so the read on the next line sees the new value. For
        // example, a stored 4 becomes 5, and 5 % 5 is 0, so the dialog shows; 6 through 9 do not.
        pref.edit().putInt("START", count).commit();

        int mod5 = pref.getInt("START", 0) % 5;

        if (mod5 == 0) {
            alertDlg.show();
        }
    }

    private void initializeAndLoadBanner() {


    }


}
