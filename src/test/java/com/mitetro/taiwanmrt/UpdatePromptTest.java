/*
 * Checks how the tabs react to the Parse query's answer and to the update prompt. Only an answer
 * with exactly one row raises START; other answers, or an answer that arrives after the activity
 * is gone, are only logged. Calls to showUpdate also raise START, and the fifth shows a dialog
 * whose OK button opens the update site. Each test sets the shared local server's answer.
 */
package com.mitetro.taiwanmrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentTabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    /**
     * The server is static and outlives each test, so its answer is reset to zero rows and any
     * hold is released for the next test.
     */
    @After
    public void answerNoRows() throws Exception {
        LocalParseServer.answer(0, false);
    }

    /**
     * Opens the activity with the given answer, waits until a score log starts with the given
     * text, and returns START, which is 0 when the key is absent.
     */
    private int startsAfterOpening(int rows, boolean error, String logged) throws Exception {
        LocalParseServer.answer(rows, error);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LocalParseServer.awaitAnswer(logged);
        return PreferenceManager.getDefaultSharedPreferences(controller.get()).getInt("START", 0);
    }

    @Test
    public void oneRowCountsTheStart() throws Exception {
        assertEquals(1, startsAfterOpening(1, false, "Retrieved 1"));
    }

    @Test
    public void noRowSeveralRowsOrAnErrorAreOnlyLogged() throws Exception {
        assertEquals(0, startsAfterOpening(0, false, "Retrieved 0"));
        // Two rows count no more than zero rows do; only exactly one row counts.
        assertEquals(0, startsAfterOpening(2, false, "Retrieved 2"));
        assertEquals(0, startsAfterOpening(0, true, "Error: Permission denied"));
    }

    @Test
    public void anAnswerAfterTheTabsAreClosedIsOnlyLogged() throws Exception {
        LocalParseServer.answer(1, false);
        // hold keeps every request waiting at the server until release, so the answers arrive
        // after the activity is destroyed.
        LocalParseServer.hold();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentTabHost tabHost = controller.get().findViewById(android.R.id.tabhost);
        // setup opened tab 0, and tabs 1 to 4 are opened here, giving five queries waiting at the
        // server.
        for (int tab = 1; tab < 5; tab++) {
            tabHost.setCurrentTab(tab);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
        LocalParseServer.release();
        // All five answers must be logged before START is read. It must still be 0, since no tab
        // is alive to count them.
        LocalParseServer.awaitAnswers("Retrieved 1", 5);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(controller.get()).getInt("START", 0));
    }

    @Test
    public void everyFifthCallShowsTheDialogAndOkOpensTheUpdateSite() throws Exception {
        LocalParseServer.answer(0, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment1 fragment = (Fragment1) activity.getSupportFragmentManager().findFragmentByTag("taibei");
        // Calls one to four raise START without showing a dialog; the fifth call must bring START
        // to 5 and show it.
        for (int call = 1; call <= 4; call++) {
            fragment.showUpdate();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        fragment.showUpdate();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(5, preferences.getInt("START", 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You can update(^^)", shadowOf(dialog).getTitle().toString());

        // Idling runs the click handling before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://update-site.example", intent.getDataString());
    }
}
