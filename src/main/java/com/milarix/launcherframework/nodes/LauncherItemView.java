/*
 * Base launcher cell item that holds a PendingItemInfo, an optional shadow sprite and an effect
 * node for click effects. Construction registers a listener for the "icon_shadow" setting, so each
 * broadcast reapplies the shadow visibility from preferences. The shadow is only built when a
 * subclass returns true from supportsShadow and the default resource mode is on, and setSize and
 * setWidth keep it horizontally centred. startClickEffect maps an integer code to a ClickEffect
 * and plays it on the effect node, which createEffectNode must supply.
 */
package com.milarix.launcherframework.nodes;

import android.content.Context;

import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.desktopsetting.SettingsBroadcaster;
import com.milarix.launcherframework.nodes.clickeffect.ClickEffect;
import com.milarix.launcherframework.nodes.clickeffect.DimClickEffect;
import com.milarix.launcherframework.nodes.clickeffect.FourthClickEffect;
import com.milarix.launcherframework.nodes.clickeffect.ParticleClickEffect;
import com.milarix.launcherframework.nodes.clickeffect.ThirdClickEffect;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.widgets.celllayout.CellItem;

public class LauncherItemView extends CellItem {
    protected Node shadowNode;
    
    protected PendingItemInfo itemInfo;

    /**
     * Set while the fields initialise, after CellItem's constructor but before any constructor
     * body here; the base createEffectNode returns null, so only overriding subclasses get a node.
     */
    protected Node effectNode = createEffectNode();

    /**
     * Registered in the constructor for the "icon_shadow" key; each notification rereads the
     * preference.
     */
    private NotificationReceiver settingListener = new NotificationReceiver() {
        @Override
        public void onReceive(Object o) {
            updateShadowVisibility();
        }
    };
    
    /**
     * The visibility update runs last, so a freshly built shadow already matches the current
     * preference.
     */
    public LauncherItemView(boolean needShadow) {
        super();
        zOrder = 0;
        SettingsBroadcaster.registerObserver(this, settingListener,
                "icon_shadow", null);
        if (needShadow) {
            addShadow();
        }
        updateShadowVisibility();
    }
    
    public LauncherItemView() {
        this(false);
    }

    public LauncherItemView(PendingItemInfo item) {
        this();
        setItemInfo(item);
    }

    public PendingItemInfo getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(PendingItemInfo item) {
        itemInfo = item;
    }

    /**
     * Does nothing without a shadow or without an Android context, leaving the shadow's visibility
     * unchanged.
     */
    private void updateShadowVisibility() {
        Context context = UIAndroidHelper.getContext();

        if (shadowNode != null && context != null) {
            boolean visiable = LauncherConfigPrefs.getIconShadow(context);
            shadowNode.setVisible(visiable);
        }
    }

    @Override
    public void dispose() {
        // itemInfo is cleared before the parent disposes of the node.
        itemInfo = null;
        super.dispose();
    }

    /**
     * Reuses the object held in zone when there is one, otherwise makes a plain LauncherItemView.
     * Only the itemInfo reference is copied at this level, so the copy shares the same info
     * object.
     */
    @Override
    public Object copyWithZone(final ObjectWrapper zone) {
        LauncherItemView copy;
        ObjectWrapper zoneToUse = zone;
        if (zoneToUse != null && zoneToUse.value != null) {
            copy = (LauncherItemView) zoneToUse.value;
        } else {
            copy = new LauncherItemView();
            zoneToUse = new ObjectWrapper(copy);
        }

        super.copyWithZone(zoneToUse);

        copy.itemInfo = this.itemInfo;

        return copy;
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        if (shadowNode != null) {
            // Recentres the shadow on each resize; e.g. width 120 with shadow width 100 gives x =
            // 10.
            shadowNode.setX((getWidth() - IconRenderer.getIconShadowWidth()) / 2);
        }
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);

        if (shadowNode != null) {
            shadowNode.setX((getWidth() - IconRenderer.getIconShadowWidth()) / 2);
        }
    }

    protected Node createEffectNode() {
        return null;
    }
    
    public boolean supportsShadow() {
        /* No shadow by default; subclasses that want one override this. */
        return false;
    }
    
    /**
     * Called from the constructor, so getWidth() here is the size before any setSize, and setSize
     * or setWidth corrects the x later. Order -1 keeps the shadow behind children with a higher
     * z-order.
     */
    protected void addShadow() {
        if (supportsShadow()) {
            if (LauncherConfigPrefs.isDefaultResourceMode(UIAndroidHelper.getContext())){
                // the shadow is only rendered in the default resource mode
                TextureRegion selectRegion = TextureAtlasCache.getRegion(
                        "launcher.atlas",
                        "lq_shadow");
                
                if (selectRegion != null) {
                    shadowNode = new Sprite(selectRegion);
                    shadowNode.ignoreAnchorPointForPosition(true);
                    
                    shadowNode.setSize(IconRenderer.getIconShadowWidth(), IconRenderer.getIconShadowHeight());
                    shadowNode.setPosition((getWidth() - IconRenderer.getIconShadowWidth()) / 2.0f,
                            (IconRenderer.getIconShadowOffsetBottom()));
    
                    addChild(shadowNode, -1);
                }
            }
        }
    }
    
    public Node asNode() {
        return this;
    };

    /**
     * Needs a non-null effectNode. The node is centred on the view, offset in y by twice the icon
     * text margin, and sized to the whole view before the effect plays.
     */
    private void runClickEffect(ClickEffect itemClickEffect, Runnable callback) {
        effectNode.setPosition(
                getWidth() / 2.0f,
                getHeight() / 2.0f + IconRenderer.getIconTextMargin() * 2);
        effectNode.setSize(getWidth(), getHeight());
        itemClickEffect.play(effectNode, this, callback);
    }

    /**
     * Codes 1 to 4 each pick an effect; 0, negative or any other value falls back to the dim
     * effect, the same as code 1.
     */
    public void startClickEffect(int effect, Runnable callback) {
        ClickEffect itemClickEffect;
        switch (effect) {
        case 1:
            itemClickEffect = new DimClickEffect();
            break;
        case 2:
            itemClickEffect = new ParticleClickEffect();
            break;
        case 3:
            itemClickEffect = new ThirdClickEffect();
            break;
        case 4:
            itemClickEffect = new FourthClickEffect();
            break;
        default:
            itemClickEffect = new DimClickEffect();
            break;
        }
        runClickEffect(itemClickEffect, callback);
    }

}
