/*
 * Opens OriginalAdController, checks its ad view is shown, taps it, and expects a VIEW intent for
 * the update URL the activity hard-codes.
 */
package com.mitetro.taiwanmrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OriginalAdControllerTest {

    @Test
    public void tappingTheHouseAdOpensTheUpdateSite() {
        OriginalAdController activity = Robolectric.buildActivity(OriginalAdController.class).setup().get();
        View ad = activity.findViewById(R.id.original_ad);
        assertTrue(ad.isShown());

        ad.performClick();
        // Robolectric records started intents instead of launching them, so the intent is read
        // back from the activity's shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://update-site.example", intent.getDataString());
    }
}
