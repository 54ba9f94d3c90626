/*
 * Launches the app under Robolectric one or more times. For each start it reports the first logged
 * update-check answer, the stored START count and the title of any shown dialog. On the last start
 * it draws the window to target/start.png and prints each tab's label, fragment class and loaded
 * URL. The shadow config lets the real TabHost code run, and native graphics plus the screen
 * qualifiers give the window a real size to draw. Each start is torn down and the log and dialog
 * records are cleared, so the next report sees only its own start.
 */
package com.mitetro.taiwanmrt;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as Android does (the Application, then the launcher activity),
 * writes target/start.png and prints what each tab shows. Run: mvn test -Dtest=Start [-Dstarts=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp", shadows = {Start.RealTabHost.class, Start.RealTabSpec.class})
public class Start {

    /** Lets the real TabHost run, so that its tab strip is drawn. */
    @Implements(TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    // An empty shadow, so TabSpec keeps its real methods alongside the real TabHost.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void start() throws Exception {
        // what Android does before the activity: the lifecycle-process provider of the manifest
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // The system property starts sets the run count and defaults to 1; zero or less runs no
        // start at all.
        int starts = Integer.getInteger("starts", 1);
        for (int start = 1; start <= starts; start++) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            // An empty prefix matches every message, so this waits until any answer is logged
            // under the score tag or the deadline passes.
            LocalParseServer.awaitAnswer("");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("start " + start + ": update check: " + ShadowLog.getLogsForTag("score").get(0).msg
                    + "; START = " + PreferenceManager.getDefaultSharedPreferences(activity).getInt("START", 0)
                    + "; dialog: " + (dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() : "none"));
            if (start == starts) {
                screenshot(activity.getWindow().getDecorView());
                printTabs(activity);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            // Destroying the activity and resetting the records lets the next start begin fresh.
            // The shared preferences are left alone, so START carries over between starts.
            controller.pause().stop().destroy();
            ShadowLog.clear();
            ShadowAlertDialog.reset();
        }
    }

    // The view must already be laid out, since zero width or height makes createBitmap fail. The
    // PNG path is relative to the working directory.
    private static void screenshot(View view) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    // Selects each tab in turn and idles the looper so its fragment is created, then returns to
    // the first tab.
    private static void printTabs(MainActivity activity) {
        FragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            tabHost.setCurrentTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
            TextView label = tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            WebView webView = fragment.getView().findViewById(R.id.webView1);
            System.out.println("tab " + i + " " + label.getText() + " (" + fragment.getClass().getSimpleName()
                    + "): " + shadowOf(webView).getLastLoadedUrl());
        }
        tabHost.setCurrentTab(0);
    }
}
