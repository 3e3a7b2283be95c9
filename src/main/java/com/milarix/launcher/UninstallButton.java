/*
 * Builds a drop target that shows an uninstall icon above a text label on a themed background,
 * with sizes taken from attributes of an XML element. The background, the icons and the label are
 * created only in buildLayout, so that method runs before showNormal, showSelected or onDrop.
 * showNormal and showSelected switch between two icon sprites stacked at the same spot. onDrop
 * animates the dragged view into the button's centre and, when that animation stops, hands the
 * package name to LauncherUtils to be uninstalled.
 */
package com.milarix.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseRateIn;
import com.milarix.uiengine.actions.interval.FadeTo;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import lf.launcher.R;

public class UninstallButton extends Node {

    private Sprite normalIcon;
    private Sprite selectedIcon;

    private Sprite background;
    private TextLabel label;
    /**
     * Holds 1 until buildLayout replaces it with the divider_size attribute converted from dp to
     * pixels.
     */
    private float dividerSize = 1.0f;

    /**
     * The parent is not kept, and the node has no children until buildLayout runs.
     */
    public UninstallButton(DropToolbar parent) {}

    /**
     * Keeps the children centred horizontally when the width changes. For example, a width of 360
     * with a 48-wide icon puts the icon at x 156. The null checks let this run before buildLayout
     * has created the children.
     */
    @Override
    public void setWidth(float width) {
        super.setWidth(width);

        if (background != null) {
            background.setWidth(width);
        }

        if (normalIcon != null) {
            normalIcon.setX((width - normalIcon.getWidth()) / 2f);
        }

        if (selectedIcon != null) {
            selectedIcon.setX((width - selectedIcon.getWidth()) / 2f);
        }

        if (label != null) {
            label.setX(width / 2f);
        }
    }
    
    public void buildLayout(XmlReader.Element jsonObject) {

        // The screen width is an int, so this division truncates before the value becomes a float:
        // 1080 gives 360, and 1081 also gives 360.
        float width = Gdx.graphics.getWidth() / 3;
        Resources res = UIAndroidHelper.getContext().getResources();

        // Any exception is printed and swallowed, so a missing attribute or texture can leave only
        // some of the fields set.
        try {
            String atlas = jsonObject.getAttribute("atlas");
            String item_background = jsonObject.getAttribute("item_background");
            String uninstall_normal = jsonObject.getAttribute("uninstall_normal");
            String uninstall_focus = jsonObject.getAttribute("uninstall_focus");
            jsonObject.getAttribute("uninstall_border");
            String divider = jsonObject.getAttribute("item_divider");

            // Converts dp to pixels with the display density, so a font_size of 14 at density 3
            // becomes 42 px.
            float fontSize = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(float) jsonObject.getFloatAttribute("font_size"), res.getDisplayMetrics());
            float height = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) jsonObject.getFloatAttribute("height"), res.getDisplayMetrics());
            float borderHeight = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) jsonObject.getFloatAttribute("border_height"), res.getDisplayMetrics());
            dividerSize = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) jsonObject.getFloatAttribute("divider_size"), res.getDisplayMetrics());

            label = new TextLabel(res.getString(R.string.lf_toolbar_uninstall), fontSize);

            TextureRegion itemBackgroundRegion = ThemeResourceLoader.loadTexture(atlas, item_background);
            background = new Sprite(itemBackgroundRegion);
            background.ignoreAnchorPointForPosition(true);
            background.setPosition(0, 0);
            background.setSize(width, height);
            addChild(background, -1);

            ThemeResourceLoader.loadTexture(atlas, divider);
            DisplayMetrics dm = new DisplayMetrics();
            Context context = UIAndroidHelper.getContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Scale is relative to a density of 1.5. At density 3 the scale is 2, which makes the
            // icon-to-label margin 8 px.
            float scale = dm.density / (float) 1.5;

            float labelHeight = label.getHeight();

            float iconLabelMargin = (float) (4.0 * scale);
            /**
             * normal texture
             */
            TextureRegion normalTextureRegion = ThemeResourceLoader.loadTexture(atlas, uninstall_normal);
            TextureRegion selectTextureRegion = ThemeResourceLoader.loadTexture(atlas, uninstall_focus);
            normalIcon = new Sprite(normalTextureRegion);
            normalIcon.ignoreAnchorPointForPosition(true);
            
            selectedIcon = new Sprite(selectTextureRegion);
            selectedIcon.ignoreAnchorPointForPosition(true);

            // Uses the taller of the two icons so that either one fits the layout.
            float normalIconHeight = Math.max(normalIcon.getHeight(), selectedIcon.getHeight());

            // Splits the leftover vertical space in half to use as bottom padding. For example,
            // height 300, icon 96, label 42, margin 8 and border 4 give (300-96-42-8-4)/2 = 75.
            // The label then sits at y 75 and the icon at 75+42+8 = 125.
            float regionHeight = (height - normalIconHeight - labelHeight - iconLabelMargin - borderHeight) / 2.0f;
            float labelYPos = regionHeight;
            float iconYPos = labelYPos + labelHeight + iconLabelMargin;
            normalIcon.setPosition((width - normalIcon.getWidth()) / 2f, iconYPos);
            addChild(normalIcon);

            // Uses the normal icon's width, so the selected icon lands at the same position as the
            // normal one.
            selectedIcon.setPosition((width - normalIcon.getWidth()) / 2f, iconYPos);
            addChild(selectedIcon);

            // A Y anchor of 0 makes labelYPos the label's bottom edge, while X stays at the
            // horizontal centre of the button.
            label.setAnchorPointY(0.0f);
            label.setPosition(width / 2f, labelYPos);
            addChild(label);

            setPosition(0, 0);
            setSize(width, height);

            // Starts with only the normal icon visible.
            showNormal();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Toggles the visibility of the icon sprites that buildLayout created.
     */
    public void showSelected() {
        normalIcon.setVisible(false);
        selectedIcon.setVisible(true);
    }
    
    public void showNormal() {
        normalIcon.setVisible(true);
        selectedIcon.setVisible(false);
    }
    
    public void onDrop(DragSession dragObject, final String packageName) {
    	animateUninstall(dragObject, packageName);
    }
    
    private void animateUninstall(final DragSession dragObject, final String packageName) {
    	
    	// The target is the button's centre: its world-space origin, found through the parent
    	// node, plus half its width and height.
    	float[] position = getParentNode().convertToWorldSpace(getX(), getY());
    	MoveTo move = MoveTo.create4(0.258f, position[0] + getWidth() / 2, 
    			position[1] + getHeight() / 2);
    	
		ScaleTo downScale = ScaleTo.scaleTo(0.258f, 0.1f);
		
		// Moves and shrinks to one tenth scale together over 0.258 s with an easing rate of 2.5,
		// while a fade of the same length runs in parallel.
		EaseRateIn rateEase = EaseRateIn.create(Spawn.spawn(move, downScale), 2.5f);
		
		FadeTo fadeTo = FadeTo.create(0.258f, 0.1f);
		
		Spawn spawn = Spawn.spawn(rateEase, fadeTo);
    	
		spawn.addListener(new Action.ActionListener() {
			
			@Override
			public void onActionUpdate(Action pAction, float pCompleteScale) {
				
			}
			
			// The uninstall starts only after the animation stops, so the view finishes shrinking
			// into the button first.
			@Override
			public void onActionStop(Action pAction) {
				uninstallPackage(dragObject, packageName);
			}
			
			@Override
			public void onActionStart(Action pAction) {
				
			}
		});
		
		// The animation runs on the dragged view, not on this button.
		dragObject.dragView.runAction(spawn);
    }
    
    private void uninstallPackage(final DragSession dragObject, final String packageName) {
    	LauncherUtils.uninstallPackage(packageName);
    }
}
