/*
 * Adds edit-mode decoration to a launcher item: four badge nodes (selected, unselected, uninstall,
 * location) built once from a style's texture atlas and placed near the top-right corner, plus
 * named shake and pulse actions on the view itself. initIcons must run before the badge show and
 * hide methods can act, since they check the badge nodes for null and return silently otherwise.
 * The show methods make one badge visible through playBounce and hide the others. updateMode and
 * showSelectedState keep the public showingApp flag in step with which selection badge is up.
 * isInBadgeArea lets callers hit-test the top-right quarter where the badges sit.
 */
package com.milarix.launcherframework.nodes;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.views.drawer.model.LiveItemStyle;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseElasticOut;
import com.milarix.uiengine.actions.ease.EaseInterpolator;
import com.milarix.uiengine.actions.interval.RepeatForever;
import com.milarix.uiengine.actions.interval.RotateTo;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.interpolator.QuartOut;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;

public class EditableAppView extends LauncherItemView
{
    /**
     * Badge overlays created by initIcons; each stays null if the style lacks its region, and most
     * methods below do nothing unless the selected, unselected and uninstall nodes all exist.
     */
    protected Node selectedNode;
    protected Node uninstallNode;
    protected Node unselectedNode;
    protected Node locationNode;
    /**
     * Easing curve shared by every bounce that playBounce starts on this view.
     */
    private QuartOut interpolator;
    
    public EditableAppView()
    {
        super();
        interpolator = new QuartOut();
    }

    public EditableAppView(PendingItemInfo item)
    {
        super(item);
        this.interpolator = new QuartOut();
    }

    public EditableAppView(boolean isShadow)
    {
        super(isShadow);
        interpolator = new QuartOut();
    }

    /**
     * Builds the badges only once, because the selectedNode == null test makes later calls no-ops,
     * and builds nothing unless the style and all five of its fields are set. Positions come from
     * the view's size at call time, so the view should already be sized; e.g. a 100x100 view with
     * a 40x40 sprite gives (80, 90).
     */
    public void initIcons(LiveItemStyle itemStyle)
    {
        if (itemStyle != null && selectedNode == null
                && itemStyle.atlas != null
                && itemStyle.appSelect != null
                && itemStyle.appUnselect != null
                && itemStyle.appUninstall != null
                && itemStyle.locateIcon != null)
        {
            TextureRegion selectRegion = TextureAtlasCache.getRegion(
                    itemStyle.atlas, itemStyle.appSelect);
            if (selectRegion != null)
            {
                Sprite selectSprite = new Sprite(selectRegion);
                selectedNode = new Node();
                selectedNode.addChild(selectSprite);
                selectedNode.setSize(selectSprite.getWidth(), selectSprite.getHeight());
                selectedNode.setPosition(
                        getWidth() - selectSprite.getWidth() / 2.0f,
                        getHeight() - selectSprite.getHeight() / 4.0f);
                selectedNode.setVisible(false);
                addChild(selectedNode);
                // Scaled after setSize, so the node keeps the unscaled sprite size while the
                // sprite draws at 4/3 of it.
                selectSprite.setScale(1.3333334f, 1.3333334f);
            }
            TextureRegion unselectedRegion = TextureAtlasCache.getRegion(
                    itemStyle.atlas, itemStyle.appUnselect);
            if (unselectedRegion != null)
            {
                Sprite unselectSprite = new Sprite(unselectedRegion);
                unselectedNode = new Node();
                unselectedNode.addChild(unselectSprite);
                unselectedNode.setSize(unselectSprite.getWidth(), unselectSprite.getHeight());
                unselectedNode.setPosition(
                        getWidth() - unselectedNode.getWidth() / 2.0f,
                        getHeight() - unselectedNode.getHeight() / 4.0f);
                unselectedNode.setVisible(false);
                addChild(unselectedNode);
                unselectSprite.setScale(1.3333334f, 1.3333334f);
            }
            // The uninstall and location badges are not scaled up, unlike the two selection
            // badges.
            TextureRegion uninstallRegion = TextureAtlasCache.getRegion(itemStyle.atlas, itemStyle.appUninstall);
            if (uninstallRegion != null)
            {
                Sprite uninstallSprite = new Sprite(uninstallRegion);
                uninstallNode = new Node();
                uninstallNode.addChild(uninstallSprite);
                uninstallNode.setSize(uninstallSprite.getWidth(), uninstallSprite.getHeight());
                uninstallNode.setPosition(
                        getWidth() - uninstallNode.getWidth() / 2.0f,
                        getHeight() - uninstallNode.getHeight() / 4.0f);
                uninstallNode.setVisible(false);
                addChild(uninstallNode);
            }
            TextureRegion locateIconRegion = TextureAtlasCache.getRegion(itemStyle.atlas, itemStyle.locateIcon);
            if (locateIconRegion != null)
            {
                Sprite sprite =  new Sprite(locateIconRegion);
                locationNode = new Node();
                locationNode.addChild(sprite);
                locationNode.setSize(sprite.getWidth(), sprite.getHeight());
                locationNode.setPosition(
                        getWidth() - locationNode.getWidth() / 2.0f,
                        getHeight() - locationNode.getHeight() / 4.0f);            
                addChild(locationNode);
                locationNode.setVisible(false);
            }
        }
    }

    // True when the point lies in the top-right quarter of this view.
    public boolean isInBadgeArea(float x, float y)
    {
        // Bounds are strict, so a point exactly on a midline or an outer edge counts as outside;
        // in a 100x100 view (75, 75) is inside and (50, 75) is not.
        float[] nodePos = convertToNodeSpace(x, y);
        if (nodePos[0] > getWidth() /  2.0f && nodePos[0] < getWidth()
                && nodePos[1] > getHeight() / 2.0f && nodePos[1] < getHeight())
        {
            return true;
        }
        return false;
    }

    /**
     * Toggles between the two selection badges. If unselected is hidden, it shows unselected and
     * copies isShowingApp into showingApp. If unselected is up and selected is hidden, it switches
     * to selected and stores the negation. If both are visible, nothing changes.
     */
    public void updateMode(boolean isShowingApp)
    {
        if (selectedNode != null && unselectedNode != null && uninstallNode != null)
        {
            if (!unselectedNode.isVisible())
            {
                selectedNode.setVisible(false);
                playBounce(unselectedNode);
                uninstallNode.setVisible(false);
                showingApp = isShowingApp;
            }
            else if (!selectedNode.isVisible())
            {
                playBounce(selectedNode);
                unselectedNode.setVisible(false);
                uninstallNode.setVisible(false);
                showingApp = !isShowingApp;
            }
        }
    }
    
    /**
     * Unlike showUnselectedState, this does not replay the bounce when the selected badge is
     * already up, and it always marks showingApp true.
     */
    public void showSelectedState()
    {
        if (selectedNode != null && unselectedNode != null && uninstallNode != null)
        {
            if (!selectedNode.isVisible())
            {
                playBounce(selectedNode);
                unselectedNode.setVisible(false);
                uninstallNode.setVisible(false);
                showingApp = true;    
            }
        }
    }
    
    /**
     * Replays the bounce on every call, even when the unselected badge is already visible, and
     * leaves showingApp unchanged.
     */
    public void showUnselectedState()
    {
        if (selectedNode != null && unselectedNode != null && uninstallNode != null)
        {
            playBounce(unselectedNode);
            selectedNode.setVisible(false);
            uninstallNode.setVisible(false);
        }
    }
    
    /**
     * The uninstall badge only appears for an AppInfo item that is not a system app; for any other
     * item this just hides the selection badges and shows nothing.
     */
    public void showUninstallState()
    {
        if (selectedNode != null && unselectedNode != null && uninstallNode != null)
        {
            selectedNode.setVisible(false);
            unselectedNode.setVisible(false);
            if ( getItemInfo() instanceof AppInfo)
            {
                AppInfo appItemInfo = (AppInfo) getItemInfo();
                if (!appItemInfo.isSystemApp())
                {
                    playBounce(uninstallNode);
                }
            }
        }
    }
    
    /**
     * Needs all four badges, including locationNode; if any one is missing, no badge is hidden.
     */
    public void hideAllIcons()
    {
        if (selectedNode != null && unselectedNode != null && uninstallNode != null &&  locationNode != null)
        {
            selectedNode.setVisible(false);
            unselectedNode.setVisible(false);
            uninstallNode.setVisible(false);
            locationNode.setVisible(false);
        }
    }
    
    /**
     * Only shows the location badge; the other badges keep their current visibility.
     */
    public void showLocationState()
    { 
        if (selectedNode != null && unselectedNode != null && uninstallNode != null &&  locationNode != null)
        {
            playBounce(locationNode);
        }
    }
    /**
     * Calls updateMode and then hides the uninstall badge, which still takes effect when
     * updateMode takes neither branch.
     */
    public void refreshIcons(boolean isShowingApp)
    {
        if (selectedNode != null && unselectedNode != null && uninstallNode != null)
        {
            updateMode(isShowingApp);
            uninstallNode.setVisible(false);
        }
    }
    
    public void hideSelectionIcons()
    {
        if (selectedNode != null && unselectedNode != null && uninstallNode != null)
        {
            selectedNode.setVisible(false);
            unselectedNode.setVisible(false);
        }
    }
    
    /**
     * Both branches clear the badges. With all four present, the unselected badge is then hidden,
     * so refreshIcons takes updateMode's first branch, bounces the unselected badge in and sets
     * showingApp to isShowingApp.
     */
    public void refreshState(boolean isShaking, boolean isShowingApp)
    {
        if (isShaking)
        {
            stopShake();
            hideAllIcons();
        }
        else
        {
            hideAllIcons();
        }
        refreshIcons(isShowingApp);
    }
    
    /**
     * Stopping each named action fires its onActionStop listener, which puts the rotation back to
     * 0 or the scale back to 1.
     */
    public void stopAllAnimations()
    {
        hideAllIcons();
        if (getActionByName("icon_shake_name") != null)
        {
            stopActionByName("icon_shake_name");
        }
        if (getActionByName("icon_animation_name") != null)
        {
            stopActionByName("icon_animation_name");
        }
    }
    
    /** Starts the next shake from this tilt, so the icon swings in step with the others. */
    public void setShakeState(float rotation) {
        setRotation(rotation);
    }

    /**
     * The name check keeps at most one shake running. One cycle rotates to 3 and then to -3 over
     * 0.3 s each, so a full swing takes 0.6 s and repeats until stopShake or stopAllAnimations.
     */
    public void startShake() {
        if (getActionByName("icon_shake_name") == null) {
            final RotateTo action1 = RotateTo.rotateTo(0.3f, 3.0f);
            final RotateTo action2 = RotateTo.rotateTo(0.3f, -3.0f);
            final Sequence2 sequea12 = Sequence2.sequence(action1, action2);
            final RepeatForever repeatAction = RepeatForever.repeatForever(sequea12);
            repeatAction.setName("icon_shake_name");
            repeatAction.addListener(new Action.NoOpActionListener() {
                @Override
                public void onActionStop(final Action action) {
                    EditableAppView.this.setRotation(0.0f);
                }
            });
            this.runAction(repeatAction);
        }
    }
    
    public void stopShake() {
        if (this.getActionByName("icon_shake_name") != null) {
            this.stopActionByName("icon_shake_name");
        }
    }
    
    /**
     * Same pattern as startShake but with scale, going to 0.9 and then to 1.1 over 0.3 s each; in
     * this class only stopAllAnimations stops it, and the listener then resets the scale to 1.
     */
    public void startAnimation() {
        if (getActionByName("icon_animation_name") == null) {
            final ScaleTo action1 = ScaleTo.scaleTo(0.3f, 0.9f);
            final ScaleTo action2 = ScaleTo.scaleTo(0.3f, 1.1f);
            final Sequence2 sequea12 = Sequence2.sequence(action1, action2);
            final RepeatForever repeatAction = RepeatForever.repeatForever(sequea12);
            repeatAction.setName("icon_animation_name");
            repeatAction.addListener(new Action.NoOpActionListener() {
                @Override
                public void onActionStop(final Action action) {
                    EditableAppView.this.setScale(1.0f);
                }
            });
            this.runAction(repeatAction);
        }
    }

    /**
     * Public flag written by updateMode and showSelectedState; nothing in this class reads it.
     */
    public boolean showingApp = false;

    /**
     * Runs from LauncherItemView's field initializer during construction, before this class's
     * constructor body, and assigns effectNode itself. Z-order 10 draws effects above children
     * with a lower order, such as the shadow at -1.
     */
    @Override
    protected Node createEffectNode() 
    {
        effectNode = new Node();
        addChild(effectNode, 10);
        return effectNode;
    }
    
    /**
     * Creates the effect node lazily if it is still null, so the named child removal always has a
     * node to work on.
     */
    public void removeNewInstallEffect()
    {
        if (effectNode == null)
        {
            createEffectNode();
        }
        effectNode.removeChildByName("newInstallEffect");
    }

    // Shows the node and pops it in from zero scale with an elastic ease on the render thread.
    protected void playBounce(final Node appicon3d) {
        // Visibility changes at once, but the scale reset and the action are posted and only run
        // when the render thread processes the runnable.
        appicon3d.setVisible(true);
        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
            // Scales to 1 over 3 s with an elastic overshoot of period 0.6, reshaped by this
            // view's QuartOut curve; because the scale is first reset to 0, every call plays a
            // full pop-in.
            final ScaleTo scaleTo = ScaleTo.scaleTo(3.0f, 1.0f);
            final EaseElasticOut ease = EaseElasticOut.create(scaleTo);
            ease.setPeriod(0.6f);

            final Action action = EaseInterpolator.create(ease, EditableAppView.this.interpolator);
            
            appicon3d.setScale(0.0f);
            appicon3d.runAction(action);
            }
        });
    }
    
}
