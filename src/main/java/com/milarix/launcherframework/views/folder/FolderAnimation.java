/*
 * Abstract focus effect that loadAnimationFile builds from a theme file, always as a
 * FolderPreviewView, and that callers drive with show and hide during a drag and end with
 * setActive. Both constructors fill the same three fields, so a subclass always works on childNode
 * under parentNode, whether childNode is the target itself or a sprite made here. The theme
 * element is parsed only after construction, so parseConfig can rely on those fields.
 */
package com.milarix.launcherframework.views.folder;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;

/**
 * Focus effect on a folder icon (or an icon that would become a folder) while a dragged item hovers
 * over it. It acts either on the target node itself or on a sprite of its own, made from the
 * region that the theme's animation file names.
 */
public abstract class FolderAnimation {

    protected LauncherScene scene;
    protected Node parentNode;
    /**
     * What the effect moves or fades: the target node, or the sprite the second constructor made.
     */
    protected Node childNode;

    /** Works on the target node, which stays a child of the given parent. */
    public FolderAnimation(LauncherScene scene, Node parentNode, Node targetNode) {
        this.scene = scene;
        this.parentNode = parentNode;
        this.childNode = targetNode;
    }

    /** Works on a sprite of its own, added to the given parent while the effect shows. */
    public FolderAnimation(LauncherScene scene, Node parentNode, TextureRegion texture) {
        this.scene = scene;
        this.parentNode = parentNode;
        this.childNode = new Sprite(texture);
    }

    /**
     * Builds the effect that the theme file describes: with "atlas" and "image" attributes a sprite
     * of that region over the target's icon rectangle, else the target node itself. Returns null
     * when there is no target.
     */
    public static FolderAnimation loadAnimationFile(LauncherScene scene, String file, Node targetNode,
            IconRect iconRect) {
        // A null target returns before any theme file is read, so callers must check the result
        // for null.
        if (targetNode == null) {
            return null;
        }
        // A runtime failure while loading is logged and leaves config null; the icon still gets a
        // node-based effect, and parseConfig is skipped.
        XmlReader.Element config = null;
        try {
            config = ThemeResourceLoader.loadIconConfig(file);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        FolderAnimation animation = null;
        if (config != null && config.getAttribute("atlas", null) != null
                && config.getAttribute("image", null) != null) {
            TextureRegion region = TextureAtlasCache.getRegion(config.getAttribute("atlas"),
                    config.getAttribute("image"));
            // A region missing from the atlas also falls through to the node-based effect below.
            if (region != null) {
                // Only here is the target passed first, ahead of the region; the fallback below
                // passes the target's parent and then the target.
                animation = new FolderPreviewView(scene, targetNode, region, iconRect);
            }
        }
        // Reached when the config is missing, lacks either attribute or names no region, so a
        // non-null target always yields a non-null effect.
        if (animation == null) {
            animation = new FolderPreviewView(scene, targetNode.getParentNode(), targetNode, iconRect);
        }
        if (config != null) {
            animation.parseConfig(config);
        }
        return animation;
    }

    /**
     * Reads the effect's own settings from the theme element; loadAnimationFile calls it at most
     * once, right after construction.
     */
    protected abstract void parseConfig(XmlReader.Element node);

    public abstract void show();

    public abstract void hide();

    /** Ends the effect, animated or at once. */
    public abstract void setActive(boolean isUseAnimation);
}
