/*
 * Checks two things. Bringing the app to the foreground marks the manager as foreground and starts
 * an app-open ad load. Stopping the activity later marks it as background.
 */
package com.mitetro.taiwanmrt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    @Test
    public void foregroundAsksForAnAppOpenAdAndStopIsSeen() throws Exception {
        LocalParseServer.answer(0, false);
        // Without this provider ProcessLifecycleOwner sends no process events, so the manager's
        // ON_START and ON_STOP handlers would never run.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AppOpenManager manager = ((TaiwanMrtApplication) RuntimeEnvironment.getApplication()).appOpenManager;

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(manager.isInForeground);
        // No ad is loaded yet, so ON_START went to fetchAd, which leaves the flag true while the
        // load is pending.
        assertTrue(manager.isLoadingAd);

        controller.pause().stop();
        // ProcessLifecycleOwner sends ON_STOP only after a short delay, so the looper is advanced
        // a full second before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(manager.isInForeground);
    }
}
