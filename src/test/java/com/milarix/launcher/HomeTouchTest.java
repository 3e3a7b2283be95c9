package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.Workspace2;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellLayout2;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Touches on the home screen, handed to the launcher's GL view as Android hands them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStart.SystemWallpaper.class)
public class HomeTouchTest {

    @After
    public void tearDown() {
        LauncherStart.stopLauncher();
    }

    /** On the page right of the home page, a tap on each default shortcut starts its activity. */
    @Test
    public void tapOnShortcutStartsItsActivity() throws Exception {
        LauncherScene scene = LauncherStart.startLauncher();
        Workspace2 workspace = scene.getWorkspaceView().getWorkspace();
        LauncherStart.drag(400, 300, 60, 300, 0, 200);
        LauncherStart.frames(1000);
        CellLayout2 cells = ((CellLayout3) workspace.getPage(workspace.getCurrentPage())).getChildrenContainer();
        List<String> shortcuts = Arrays.asList("Desktop settings", "Themes", "Check update");
        int tapped = 0;
        for (int i = 0; i < cells.getChildrenCount(); i++) {
            Node item = cells.getChildAt(i);
            String title = String.valueOf(((LauncherItemView) item).getItemInfo().title);
            if (!shortcuts.contains(title)) {
                continue;
            }
            float[] xy = LauncherStart.center(item);
            LauncherStart.tap(xy[0], xy[1]);
            LauncherStart.frames(1200);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("a tap on " + title + " starts an activity", started);
            ResolveInfo activity = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
            assertNotNull(title + "'s intent names an activity of the launcher: " + started, activity);
            tapped++;
        }
        assertEquals("the default shortcuts on the page " + LauncherStart.homePages(scene), shortcuts.size(), tapped);
    }
}
