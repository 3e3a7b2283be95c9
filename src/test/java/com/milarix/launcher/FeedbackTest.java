/*
 * Finds the feedback shortcut among the stored favorites by its title, parses its stored intent
 * and checks that the package manager resolves it to StoreMainActivity. The page is then built
 * with that intent, and a blank text and a real text are sent in turn. The main looper is run
 * until the page finishes. The server from LauncherStart must then hold exactly one feedback, the
 * typed text, and the last toast must be the done message.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.android.launcher.sdk10.LauncherSettings;
import com.melrelix.livesdk.commons.ui.StoreMainActivity;

import lf.launcher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Feedback shortcut opens the feedback page: a typed text reaches the server, an empty one is not sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class FeedbackTest {

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    @Test
    public void feedbackShortcutSendsTheTypedText() throws Exception {
        LauncherStart.startLauncher();
        LiveLauncher launcher = LauncherStart.launcher();
        Intent shortcut;
        try (Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {"intent"}, "title=?", new String[] {launcher.getString(R.string.shortcut_feedback_name)},
                null)) {
            assertTrue(c.moveToFirst());
            // The intent column holds a URI string, and flags 0 parse it as written.
            shortcut = Intent.parseUri(c.getString(0), 0);
        }
        assertEquals(StoreMainActivity.class.getName(),
                launcher.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
        StoreMainActivity page = Robolectric.buildActivity(StoreMainActivity.class, shortcut).setup().get();
        EditText text = page.findViewById(R.id.store_feedback_text);

        // Only spaces; the single stored feedback asserted below shows that this one was not sent.
        text.setText("  ");
        page.findViewById(R.id.store_feedback_send).performClick();
        text.setText("The dock could hold six icons");
        page.findViewById(R.id.store_feedback_send).performClick();
        // Polls for up to ten seconds, ending early once the page is finishing. Each round idles
        // the main looper so posted work runs, then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 10_000; !page.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one entry: the blank send added nothing and the typed one arrived once.
        assertEquals(1, LauncherStart.server().getFeedbacks().size());
        assertEquals("The dock could hold six icons", LauncherStart.server().getFeedbacks().get(0).content);
        assertEquals(page.getString(R.string.store_feedback_done), ShadowToast.getTextOfLatestToast());
    }
}
