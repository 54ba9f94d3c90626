/*
 * Builds a tab host with five tabs, each showing its own fragment class under a label taken from a
 * string resource.
 */
package com.mitetro.taiwanmrt;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        // setup must run before any addTab, and tab content goes into the android.R.id.tabcontent
        // container.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // タブの順番: 0 台北, 1 淡海, 2 機場, 3 高雄, 4 台中
        addTab(tabHost, "taibei", R.string.tab_taibei, Fragment1.class);
        addTab(tabHost, "danhai", R.string.tab_danhai, Fragment2.class);
        addTab(tabHost, "airport", R.string.tab_airport, Fragment3.class);
        addTab(tabHost, "gaoxiong", R.string.tab_gaoxiong, Fragment4.class);
        addTab(tabHost, "taizhong", R.string.tab_taizhong, Fragment5.class);
    }

    /**
     * Each fragment receives its tab tag in its arguments under the key "string". The same tag
     * names the fragment in the fragment manager, and the tests look fragments up by that name.
     */
    private void addTab(FragmentTabHost tabHost, String tag, int label, Class<?> fragment) {
        Bundle args = new Bundle();
        args.putString("string", tag);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)), fragment, args);
    }
}
