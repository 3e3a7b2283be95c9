/*
 * A screen-sized touch view that shows a folder's name as a title above a grid of its apps, over a
 * translucent black backdrop. The constructor sets the size before building any children, because
 * the title's and the grid's positions are computed from getWidth and getHeight. setFolderInfo
 * fills the grid. dispose releases the grid's registrations and the manager's cache entry.
 */
package com.milarix.dashiconfolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.milarix.launcherframework.dashbox.DashFolderInfo;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.nodes.ColorQuad;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

public class DashFolderPanel extends InputView {
    private DashFolderView folderView;
    /**
     * Field initialisers run before the constructor body, so this is set before buildChildren. At
     * density 3 it is 75.
     */
    private final float titleSize = 25 * Gdx.graphics.getDensity(); 

    public DashFolderPanel(float[] screenSize, LauncherScene scene, DashFolderInfo folderInfo) {
        super();
        setSize(screenSize[0], screenSize[1]);
        ignoreAnchorPointForPosition(false);
        setAnchorPoint(0.5f, 0.5f);
        enableTouch();
        buildChildren(scene, folderInfo);
        addBackground();
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // This relies on setFolderInfo having run, as showFolder does, so that the grid's folder
        // is set.
        DashFolderManager.getInstance().removeFolderView(folderView.getFolder().id);
        folderView.unregister();
    }

    private void buildChildren(LauncherScene scene, DashFolderInfo folderInfo) {
        TextLabel title = new TextLabel(folderInfo.getAppFolder().getName(), titleSize);
        title.setColor(Color.WHITE);
        title.ignoreAnchorPointForPosition(false);
        title.setAnchorPoint(0.5f, 0.5f);
        // The title is centred horizontally at 7/8 of the height. On a 1920-pixel-tall panel that
        // is y = 1680.
        title.setPosition(getWidth() / 2, getHeight() - getHeight() / 8);
        addChild(title);
        // The grid spans the full width and the bottom 4/5 of the height, 1536 of 1920, with its
        // bottom-left corner at the origin.
        folderView = new DashFolderView(scene, getWidth(), getHeight() * 4 / 5);
        folderView.ignoreAnchorPointForPosition(true);
        folderView.setPosition(0, 0);
        addChild(folderView);
    }

    private void addBackground() {
        ColorQuad view = new ColorQuad(Color.BLACK);
        view.setSize(getWidth(), getHeight());
        view.ignoreAnchorPointForPosition(false);
        view.setAnchorPoint(0, 0);
        view.setPosition(0, 0);
        view.setOpacity(0.8f);
        // A z-order of -20 draws the backdrop behind the title and the grid.
        addChild(view, -20);
    }

    public void setFolderInfo(DashFolderInfo info) {
        if (folderView != null) {
            folderView.setFolder(info);
        }
    }
}
