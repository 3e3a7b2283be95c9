/*
 * A touchable launcher item shows an icon sprite centred in the item, plus a mark sprite in the
 * icon's top-right corner. The mark starts hidden, and showMark and hideMark toggle it. The item
 * takes the icon's size when it is built, and every size change re-centres the icon through
 * sizeChanged.
 */
package com.milarix.launcher.display;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;

public class DrawerTabSelector extends LauncherItemView {

    private Sprite iconSprite;

    private Sprite markSprite;

    /**
     * The mark texture is looked up in TextureAtlasCache by this atlas and region name.
     */
    private static String atlasName = "launcher.atlas";

    private static String regionName = "live_half_drawer_selected";

    public DrawerTabSelector(Texture texture) {

        iconSprite = createIconSprite(texture);
        setSize(iconSprite.getSize());
        addChild(iconSprite);

        createMark();
        enableTouch();

    }

    public DrawerTabSelector(TextureRegion textureRegion) {
        iconSprite = createIconSprite(textureRegion);
        setSize(iconSprite.getSize());
        addChild(iconSprite);

        createMark();
        enableTouch();
    }

    public void setIconTexture(Texture texture) {
        if (iconSprite != null) {
            iconSprite.setTexture(texture);
        }
    }

    /**
     * The effect node is added with z-order 10 and is also kept in the inherited effectNode field.
     */
    @Override protected Node createEffectNode() {
        effectNode = new Node();
        addChild(effectNode, 10);
        return effectNode;
    }

    @Override protected void sizeChanged() {
        super.sizeChanged();
        updateShadowVisibility();
    }

    /**
     * The mark is a child of the icon, so it moves with the icon. If no icon exists, the mark is
     * created but never attached.
     */
    private void createMark() {

        TextureRegion markRegion = TextureAtlasCache.getRegion(atlasName, regionName);
        markSprite = new Sprite(markRegion);
        if (iconSprite != null) {
            iconSprite.addChild(markSprite);
            markSprite.setAnchorPoint(1f, 1f);
            markSprite.ignoreAnchorPointForPosition(false);

            // The margin is one twelfth of the icon width. For a 96-wide icon that is 8, and the
            // anchor (1,1) then puts the mark's top-right corner at (88, height-8) inside the
            // icon.
            float margin = iconSprite.getWidth() / 12f;
            markSprite.setPosition(iconSprite.getWidth() - margin, iconSprite.getHeight() - margin);
            markSprite.setVisible(false);
        }
    }

    public void showMark() {
        if (markSprite != null) {
            markSprite.setVisible(true);
        }
    }

    private Sprite createIconSprite(Texture texture) {
        Sprite mIconSprite = new Sprite(texture);
        mIconSprite.ignoreAnchorPointForPosition(false);

        return mIconSprite;
    }

    private Sprite createIconSprite(TextureRegion textureRegion) {
        Sprite mIconSprite = new Sprite(textureRegion);
        mIconSprite.ignoreAnchorPointForPosition(false);

        return mIconSprite;
    }

    /**
     * Because the icon's anchor point counts for positioning, placing it at half the node's width
     * and height centres it within the node.
     */
    protected void updateShadowVisibility() {
        if (iconSprite != null) {
            iconSprite.setPosition(getWidth() / 2f, getHeight() / 2f);
        }
    }

    public void hideMark() {
        if (markSprite != null) {
            markSprite.setVisible(false);
        }
    }
}
