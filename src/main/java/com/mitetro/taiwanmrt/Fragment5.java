/*
 * Shows a transit guide web page in a WebView inside a tab fragment, with banner and interstitial
 * ads from AdMob and AppLovin and a menu of seven floating buttons. onCreateView sets everything
 * up once. It finds the buttons, builds the adaptive banner, and loads ads only when the is_paid
 * resource is false. It also checks for an update, directly on Huawei builds and otherwise through
 * a Parse query, and then configures the WebView. The inner WebViewClient filters each resource
 * request through AdBlocker with a per-URL cache, and showUpdate counts its own calls in shared
 * preferences so the update dialog appears only on every fifth call.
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
import android.view.Display;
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

import androidx.fragment.app.Fragment;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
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

public class Fragment5 extends Fragment {

    private WebView mWebView;
    View tabView;
    final Handler handler = new Handler();

    /**
     * Caches the AdBlocker verdict for each URL, so AdBlocker.isAd runs only for URLs not seen
     * before. The map is concurrent because WebView calls shouldInterceptRequest off the main
     * thread, possibly from several threads at once.
     */
    private Map<String, Boolean> loadedUrls = new ConcurrentHashMap<>();
    Thread thread;

    //Firebase 分析
    private FirebaseAnalytics mFirebaseAnalytics;

    //最初の作成時のみ呼ばれる
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() returns null if the fragment was created without an arguments Bundle, so
        // callers must supply one or the next statement throws.
        super.onCreate(savedInstanceState);

        // Fragment作成時に引数で受け取った値をセット
        String text = getArguments().getString("string");
    }

    private FloatingActionButton fab1, fab2, fab3, fab4, fab5, fab6, fab7;
    //AdMob用
    private InterstitialAd interstitial;
    //AppLovin用
    private AppLovinAd loadedAd;
    private AppLovinIncentivizedInterstitial myIncent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are dropped; the
        // returned view becomes the fragment's view.
        tabView = inflater.inflate(R.layout.fragment_tab_host_fragment_5, null);

        //Floating Action Button2
        fab1 = tabView.findViewById(R.id.fab1);
        fab2 = tabView.findViewById(R.id.fab2);
        fab3 = tabView.findViewById(R.id.fab3);
        fab4 = tabView.findViewById(R.id.fab4);
        fab5 = tabView.findViewById(R.id.fab5);
        fab6 = tabView.findViewById(R.id.fab6);
        fab7 = tabView.findViewById(R.id.fab7);

        //FloatingActionButton2のリスナー設定
        fab1.setOnClickListener(clickListener);
        fab2.setOnClickListener(clickListener);
        fab3.setOnClickListener(clickListener);
        fab4.setOnClickListener(clickListener);
        fab5.setOnClickListener(clickListener);
        fab6.setOnClickListener(clickListener);
        fab7.setOnClickListener(clickListener);

        //広告関連の設定
        adaptiveContainer = tabView.findViewById(R.id.adaptiveContainer);
        mAdViewAdaptive = new AdView(getActivity());
        // The banner AdView is created in code and added to the container even for paid builds; it
        // just never receives loadAd when is_paid is true.
        String ADMOB_UNIT_ID = getString(R.string.bannerID);
        mAdViewAdaptive.setAdUnitId(ADMOB_UNIT_ID);
        adaptiveContainer.addView(mAdViewAdaptive);

        //広告の初期化
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        // The size must be set on the AdView before loadAd is called, which happens further down
        // only for unpaid builds.
        AdSize adSize = getAdSize();
        mAdViewAdaptive.setAdSize(adSize);

        //（重要）
        //android/resVolモデル内の特定のリソースデータを取得する
        Resources resources = getResources();
        //boolean値（res/values内のbool.xmlから取得)
        boolean isPaid = resources.getBoolean(R.bool.is_paid);
        boolean isHuawei = resources.getBoolean(R.bool.is_huawei);

        //（重要）広告挿入
        if(!isPaid){
            //AdMobの広告
            createInterstitial();
            // Starts the AdMob interstitial (createInterstitial) and the AppLovin SDK, then
            // requests an AppLovin interstitial and preloads a rewarded one with no listener,
            // before loading the banner with the request built above.
            initializeAdSDKs();
            loadInterstitialAd();
            myIncent = AppLovinIncentivizedInterstitial.create(getActivity());
            myIncent.preload(null);
            mAdViewAdaptive.loadAd(adRequest);
        }

        //（重要）アップデート処理
        if (isHuawei){
            //HUAWEI
            showUpdate();
        } else {
            //Parseへアクセスし、そこからデータを取得
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Number");
            // Looks for objects of class Number whose string field equals downloadParse; the
            // result count alone decides whether an update is offered.
            query.whereEqualTo("string", "downloadParse");

            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> scoreList, ParseException e) {
                    if (e == null) {
                        Log.d("score", "Retrieved " + scoreList.size() + " scores");
                        // The callback arrives later on a background query, so getActivity() is
                        // checked because showUpdate needs an attached activity for the dialog and
                        // preferences. Zero or several matches show nothing.
                        if(scoreList.size()==1 && getActivity()!=null){
                            showUpdate();
                        }
                    } else {
                        Log.d("score", "Error: " + e.getMessage());
                    }
                }
            });
        }

        //WebView Setting (リンク をWebViewに表示)
        //WebViewの取得
        mWebView = tabView.findViewById(R.id.webView1);
        //JavaScriptの設定を有効にして、Web側と相互にメソッドを呼び出し可能にする
        mWebView.getSettings().setJavaScriptEnabled(true);

        //JavaScriptのメソッドの追加
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "showHtml");

        // WebViewClientを登録 リンクをWebViewに表示
        mWebView.setWebViewClient(new WebViewClientSample());
        // JavaScript must be enabled both for the showHtml bridge and for the javascript: URL that
        // fab1 loads into the page.
        mWebView.setWebChromeClient(new WebChromeClient());

        //WebStorage
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.loadUrl("https://mrt-guide.example/taiwan/taizhong");

        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        //Firebase 分析
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        //View
        return tabView;
    }


    //広告サイズを取得（adaptive）
    private AdSize getAdSize() {
        //Determine the screen width to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        //使用可能な広告幅を取得
        float density = outMetrics.density; //0.75, 1.0, 1.33, 1.5, 2.0, 3.0, and 4.0
        // Converts the screen width from pixels to dp for the adaptive banner; for example 1080 px
        // at density 3.0 gives 360 dp.
        int adWidth = (int) (outMetrics.widthPixels / density);

        // AdView 横画面/縦画面の幅を取得
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    private AdView mAdViewAdaptive;
    private LinearLayout adaptiveContainer;

    //（固定）広告準備
    public void createInterstitial()
    // これをonCreateなどを利用して利用する
    {
        // Runs only while interstitial is null, so repeated calls keep the first ad object and its
        // listener.
        if (interstitial == null) {
            Log.d("admob", "showInterstitial2");
            //本番
            AdRequest adRequest;
            adRequest = new AdRequest.Builder().build();
            String ADMOB_UNIT_ID2 = getString(R.string.interstitialID);
            interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(ADMOB_UNIT_ID2);
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                // After each close a fresh ad is requested, so the next displayInterstitial call
                // can find one already loaded.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // 新しく画像広告をロードする
                    requestNewInterstitial();
                }
            });
        }
    }
    //（固定）広告準備に必要（一度読み込まれたものだと、もう一度読み込ませたい時に利用）
    private void requestNewInterstitial()
    {
        // Assumes interstitial is already set; it is called only from the close listener that
        // createInterstitial attaches.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        interstitial.loadAd(adRequest);
    }
    //（固定）広告表示
    private void displayInterstitial()
    {
        final Resources resources = getResources();
        boolean isPaid = resources.getBoolean(R.bool.is_paid);
        // The same is_paid flag gates creation in onCreateView, so on unpaid builds interstitial
        // exists here; paid builds return without touching it.
        if(!isPaid){
            Log.d("admob", "showInterstitial1");
            // 準備が整っているかを確認
            if (interstitial.isLoaded() == false) {
                // If no ad has finished loading yet, the call does nothing instead of waiting.
                return;
            }
            // 表示
            interstitial.show();
        }

    }

    // AppLovin SDK
    private void initializeAdSDKs()
    {
        AppLovinSdk.initializeSdk(getActivity());
    }
    // ApplovinBanner
    private void initializeAndLoadBanner(View contentView)
    {
        // Inserts an AppLovin banner as the first child of contentView, which must be a ViewGroup
        // or the cast throws.
        AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.BANNER, getActivity());

        ((ViewGroup) contentView).addView(adView, 0);

        boolean isTablet = AppLovinSdkUtils.isTablet(getActivity());
        // The height is 90 dp on tablets and 50 dp otherwise, converted to pixels for the layout
        // params; the width fills the parent.
        int height = AppLovinSdkUtils.dpToPx(getActivity(), isTablet ? 90 : 50);

        LinearLayout.LayoutParams adViewLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        adView.setLayoutParams(adViewLayoutParams);

        adView.loadNextAd();
    }

    private void loadInterstitialAd()
    {
        // A callback to be invoked when an ad has been successfully loaded or failed to load
        AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener()
        {
            @Override
            public void adReceived(AppLovinAd ad)
            {
                // Only a successful load replaces loadedAd; a failure leaves the previous value,
                // which is null until the first success.
                loadedAd = ad;
            }

            @Override
            public void failedToReceiveAd(int errorCode)
            {
            }
        };

        AppLovinSdk.getInstance(getActivity()).getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, adLoadListener );
    }

    private void showInterstitialAd()
    {
        // Optional: define an ad click listener
        AppLovinAdClickListener clickListener = new AppLovinAdClickListener()
        {
            @Override
            public void adClicked(AppLovinAd ad)
            {
            }
        };

        // A new dialog is built on each call, and the attached click listener does nothing when
        // the ad is clicked.
        final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getActivity()), getActivity());
        interstitialAd.setAdClickListener( clickListener );
        interstitialAd.show();
    }

    //クリックリスナー
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fab1:
                    Log.d("ContentValues","onClick1:");
                    //駅番号
                    Snackbar.make(view, "駅番号", Snackbar.LENGTH_SHORT).show();
                    // Runs a script in the currently loaded page that sets the value of the
                    // element with id show to 'id', using the page's own $ function.
                    mWebView.loadUrl("javascript:$('#show').val('id');");
                    break;
                case R.id.fab2: {
                    Log.d("ContentValues","onClick2:");
                    //特定のActivityに遷移させる処理。
                    Intent intent = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent);
                    break;
                }
                case R.id.fab3: {
                    Log.d("ContentValues","onClick3:");
                    Intent intent = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent);
                    break;
                }
                case R.id.fab4: {
                    Log.d("ContentValues","onClick4:");
                    Intent intent = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent);
                    break;
                }
                case R.id.fab5: {
                    Log.d("ContentValues","onClick5:");
                    Intent intent = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent);
                    break;
                }
                case R.id.fab6: {
                    Log.d("ContentValues","onClick6:");
                    Intent intent = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent);
                    break;
                }
                case R.id.fab7: {
                    Log.d("ContentValues","onClick7:");
                    Intent intent = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent);
                    break;
                }

            }

        }
    };

    //AdBlocker
    private class WebViewClientSample extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final Resources resources = getResources();
            boolean isHuawei = resources.getBoolean(R.bool.is_huawei);
            // Returning false lets the WebView follow the link itself; returning true tells it the
            // app handled the link, so on non-Huawei builds a tapped link leaves the current page
            // in place.
            if(isHuawei){
                //HUAWEIマーケットの処理
                System.out.println("判定-HUAWEI");
                return false;
            }else{
                //PLAYSTOREマーケットの処理。
                System.out.println("判定-PLAYSTORE");
                return true;
            }
        }
        @Override
        //ネットワーク切断時onReceivedError
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error, including one for a single sub-resource, shows this centered
                // toast, so one failing page can produce several toasts.
                if (mWebView != null){
                    Toast toast = Toast.makeText(getActivity(), "Error!!! You need Wi-Fi(^^)", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            boolean isAd;

            // Check and insert are separate steps, so two threads may both compute a verdict for
            // the same new URL; both store the same result.
            if (!loadedUrls.containsKey(url)) {
                isAd = AdBlocker.isAd(url);
                loadedUrls.put(url, isAd);
            } else {
                isAd = loadedUrls.get(url);
            }

            // Ad URLs get the empty response from AdBlocker in place of the real content, while
            // all other requests fall through to normal loading.
            return isAd ? AdBlocker.createEmptyResource() : super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

            Log.v("String url-", url);
            final Resources resources = getResources();
            boolean isHuawei = resources.getBoolean(R.bool.is_huawei);
            // The scroll is posted with a 100 ms delay so it runs after layout of the finished
            // page; every page finish, including link navigation on Huawei builds, resets the view
            // to x 50, y 310.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //配置調整
                    mWebView.setScrollX(50);
                    mWebView.setScrollY(310);
                }
            }, 100);//100 millisecond


        }

    }

    //WebViewのJavaScript(js)と、Java(Kt)の相互やり取り可能にする処理
    private class JavaScriptInterface {
        /**
         * Methods marked with JavascriptInterface are reachable from page scripts through the
         * showHtml object registered on the WebView. Both bodies are empty, so calls from the page
         * have no effect.
         */
        @JavascriptInterface
        public void onData(final String data) {
        }

        @JavascriptInterface
        public void setData(String data) {
        }
    };

    //AlertDialogを出して、更新用のインテントを起動する
    final Intent intent = new Intent();
    /**
     * Each call raises the stored START count by one and shows the dialog only when the new count
     * is a multiple of five. For example, a stored 4 becomes 5 and the dialog shows, while a
     * stored 0 becomes 1 and nothing shows.
     */
    public void showUpdate(){
        //アップデート処理（マーケット起動）
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("You can update(^^)");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // OK opens the update page in whatever app handles ACTION_VIEW for that web
                    // address; Cancel simply closes the dialog.
                    Uri uri = Uri.parse("https://update-site.example");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", null);

        //値を呼び出す（デフォルトは"start"は0）

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int start_count = sp.getInt("START",0);
        // commit writes synchronously, so the read on the next line already sees the incremented
        // value.
        sp.edit().putInt("START",(start_count+1)).commit();
        if(sp.getInt("START",0) % 5==0){
            alertDialog.show();
        }
    }

}
