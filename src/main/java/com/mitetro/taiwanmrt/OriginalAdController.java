/*
 * Shows the original_ad layout and, when that view is tapped, asks the system to open the fixed
 * update URL with a VIEW intent.
 */
package com.mitetro.taiwanmrt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

// 自社広告の画面。広告をタップするとアップデートのサイトを開く
public class OriginalAdController extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.original_ad);

        findViewById(R.id.original_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://update-site.example");
                // ACTION_VIEW with an https URI leaves the choice of handling app to the system.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }
}
