/*
 * Contract between the scene and an open folder view. The scene opens and closes the view with an
 * opaque params object, reads its FolderInfo, asks whether it is expanded, and tells it when one
 * of its items lands on its own icon.
 */
package com.milarix.launcherframework.views.folder;

import com.android.launcher.sdk10.FolderInfo;
import com.milarix.uiengine.widgets.draglayer.DropTarget;

/**
 * An opened folder's view, on the workspace, hot seat or drawer; the scene adds it to the drag
 * layer as a drop target while it shows.
 */
public interface Folder extends DropTarget {

    FolderInfo getInfo();

    /** True while the folder fills the screen, so the scene treats it as the front view. */
    boolean isExpanded();

    /** Opens with the params the scene hands on (e.g. an animation callback). */
    void open(Object params);

    void close(Object params);

    /** Called when an item of this folder was dropped back onto its own folder icon. */
    void onInternalDrop();
}
