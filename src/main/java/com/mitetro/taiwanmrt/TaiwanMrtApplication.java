/*
 * At process start, configures the Parse client from string resources, then creates the
 * AppOpenManager that listens to activity and process lifecycle events.
 */
package com.mitetro.taiwanmrt;

import android.app.Application;

import com.parse.Parse;

public class TaiwanMrtApplication extends Application {

    /**
     * Package-private so tests can reach the single manager through the Application.
     */
    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Parseの初期化（res/values の設定）
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());

        appOpenManager = new AppOpenManager(this);
    }
}
