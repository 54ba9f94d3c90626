/*
 * Decides whether a URL's host, or any parent domain of it, is in a fixed set of ad hosts, and
 * builds the empty response a WebView client can return instead of loading such a request. Both
 * methods are static and share only the read-only host set.
 */
package com.mitetro.taiwanmrt;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

// WebViewの広告ブロック: 広告配信ホストへのリクエストを空のレスポンスにする
public class AdBlocker {

    // よく知られた広告配信ホスト。サブドメインも広告とみなす
    private static final Set<String> AD_HOSTS = new HashSet<>(Arrays.asList(
            "doubleclick.net",
            "googlesyndication.com",
            "googleadservices.com",
            "admob.com",
            "applovin.com",
            "applvn.com",
            "adnxs.com",
            "amazon-adsystem.com",
            "criteo.com",
            "pubmatic.com",
            "rubiconproject.com",
            "taboola.com",
            "outbrain.com",
            "moatads.com"));

    /**
     * Strips one label at a time from the left. For example, pagead2.googlesyndication.com misses,
     * then googlesyndication.com matches. notdoubleclick.net is not blocked, because only whole
     * labels are stripped and neither notdoubleclick.net nor net is in the set.
     */
    public static boolean isAd(String url) {
        String host = Uri.parse(url).getHost();
        // A URL with no host, such as a data: URL, is never treated as an ad.
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        // ads.example.com → example.com → com の順に調べる
        while (true) {
            if (AD_HOSTS.contains(host)) {
                return true;
            }
            int dot = host.indexOf('.');
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
    }

    /**
     * Each call wraps a new zero-length array, so reading the body hits end of stream at once and
     * no stream is shared between requests.
     */
    public static WebResourceResponse createEmptyResource() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
