/*
 * Shows a dash folder as a full-screen panel that grows out of a tap point to the screen centre,
 * and shrinks it back to that point on hide. Each folder's panel is cached in folderViews and
 * reused. If putPendingFolder has queued newer data for the folder, showFolder swaps that data in
 * and rebuilds the panel instead. hideFolder animates toward the point passed to the last
 * showFolder, so a show must come first. The single instance registers with HomeKeyEvents as an
 * observer, and onReceive hides an open folder.
 */
package com.milarix.dashiconfolder;

import com.badlogic.gdx.Gdx;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.dashbox.DashFolderInfo;
import com.milarix.launcherframework.keyevent.HomeKeyEvents;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;

import java.util.HashMap;

public class DashFolderManager implements NotificationReceiver {
    /**
     * Keyed by DashFolderInfo.id. DashFolderPanel.dispose drops its own entry through
     * removeFolderView.
     */
    private HashMap<Long, DashFolderPanel> folderViews = new HashMap<Long, DashFolderPanel>();
    /**
     * Keyed by LiveAppFolder id and holds at most one entry per id. showFolder consumes an entry
     * the next time that folder opens.
     */
    private HashMap<Long, LiveAppFolder> pendingFolders = new HashMap<Long, LiveAppFolder>();
    /**
     * The panel most recently passed to showFolder. isShowing and hideFolder act on it even after
     * it has closed.
     */
    private DashFolderPanel folderView;
    private static DashFolderManager instance;
    /**
     * The tap point of the last showFolder, which hideFolder shrinks the panel back toward.
     */
    private float startX;
    private float startY;

    private DashFolderManager() {
        // The constructor runs only inside getInstance, so this registration happens once for the
        // singleton.
        HomeKeyEvents.registerObserver(this, this, null);
    }

    public static DashFolderManager getInstance() {
        if (instance == null) {
            instance = new DashFolderManager();
        }
        return instance;
    }

    public void showFolder(DashFolderInfo folder, LauncherScene scene, float x, float y) {
        this.startX = x;
        this.startY = y;
        // The panel cache is looked up by folder.id, while pending data is looked up by the
        // wrapped LiveAppFolder's id.
        folderView = folderViews.get(folder.id);

        boolean haveUpdate = false;
        long folderId = folder.getAppFolder().getId();
        if (pendingFolders.containsKey(folderId)) {
            folder.setAppFolder(pendingFolders.get(folderId));
            pendingFolders.remove(folderId);
            haveUpdate = true;
        }

        // A cached panel built from old data is discarded. Its dispose also removes its
        // folderViews entry, and the put below then stores the rebuilt panel.
        if (haveUpdate && folderView != null) {
            folderView.removeFromParent();
            folderView.dispose();
            folderView = null;
        }

        if (folderView == null) {
            folderView = new DashFolderPanel(getScreenSize(), scene, folder);
            folderView.setFolderInfo(folder);
            folderView.setAnchorPoint(0.5f, 0.5f);
            folderView.ignoreAnchorPointForPosition(false);
            folderViews.put(folder.id, folderView);
        }

        // Detaching first keeps a panel that is still attached, for example mid-close, from being
        // added to the scene twice.
        folderView.removeFromParent();
        scene.addChild(folderView);

        // The panel starts at 10% scale on the tap point. Over 0.3 s it scales to 1 and moves to
        // the centre in parallel. On a 1080x1920 screen the centre is (540, 960); the halves use
        // integer division, so a width of 1081 also gives 540.
        folderView.setScale(0.1f);
        folderView.setPosition(x, y);

        ScaleTo scaleToAction = ScaleTo.scaleTo(0.3f, 1.f);
        MoveTo moveAction = MoveTo.create4(0.3f, Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
        Spawn parallelAction = Spawn.spawn(scaleToAction, moveAction);

        parallelAction.addListener(new Action.ActionListener() {

            @Override
            public void onActionUpdate(Action action, float interval) {
            }

            @Override
            public void onActionStop(Action action) {
                // Once the animation stops, the exact end state is set on the GDX thread.
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        folderView.setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
                        folderView.setScale(1);
                    }
                });
            }

            @Override
            public void onActionStart(Action action) {
            }
        });
        // animation
        folderView.stopAllActions();
        folderView.runAction(parallelAction);
        
        LauncherSdk.reportAppAction(UIAndroidHelper.getContext(), folder.getAppFolder().getId(), 1);
    }

    public boolean isShowing() {
        // Showing means the panel is attached. The close animation's end handler detaches it,
        // which makes this false again.
        return folderView != null && folderView.getParentNode() != null;
    }

    public void hideFolder() {
        ScaleTo scaleToAction = ScaleTo.scaleTo(0.3f, 0.1f);
        MoveTo moveAction = MoveTo.create4(0.3f, startX, startY);
        // Captured so that the delayed removal detaches this panel even if a later showFolder
        // reassigns folderView. The panel stays cached and is not disposed.
        final DashFolderPanel closingView = folderView;
        Spawn parallelAction = Spawn.spawn(scaleToAction, moveAction);

        parallelAction.addListener(new Action.ActionListener() {

            @Override
            public void onActionUpdate(Action action, float interval) {
            }

            @Override
            public void onActionStop(Action action) {
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        closingView.removeFromParent();
                    }
                });
            }

            @Override
            public void onActionStart(Action action) {
            }
        });
        // animation
        folderView.stopAllActions();
        folderView.runAction(parallelAction);
    }

    public float[] getScreenSize() {
        // A new {width, height} array on each call, in pixels.
        float[] size = { Gdx.graphics.getWidth(), Gdx.graphics.getHeight() };
        return size;
    }

    public void removeFolderView(long folderId) {
        folderViews.remove(folderId);
    }
    
    public void putPendingFolder(LiveAppFolder folder) {
        // A null folder is ignored. For a repeated id, the newest data replaces the queued data.
        if(folder!=null) {
            long foldId = folder.getId();
            if(pendingFolders.containsKey(foldId)) {
                pendingFolders.remove(foldId);
            }
            pendingFolders.put(foldId, folder);
        }
    }

    @Override
    public void onReceive(Object paramObject) {
        // Every notification received while a folder is open triggers a hide; otherwise nothing
        // happens.
        if (isShowing()) {
            hideFolder();
        }
    }

}
