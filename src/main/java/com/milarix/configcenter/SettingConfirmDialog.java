/*
 * Builds a confirmation bar from atlas regions named in XML. It has a lower strip with an icon box
 * on the left third and a panel holding cancel and OK buttons on the right two thirds, topped by a
 * full-width back row. The constructor enables touch and reads the config, which loads every
 * region and then builds the node tree once. showConfirm is called for each use to swap in a title
 * and icon and to store the listener. All three click handlers (OK, cancel, back) call that stored
 * listener, so showConfirm must run before any of them is tapped; back and cancel both report
 * onCancel.
 */
package com.milarix.configcenter;

import android.content.Context;
import android.content.res.Resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.drawer.DrawerAppBar;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.views.FocusButton;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import lf.launcher.R;

/**
 * {@link SettingConfirmDialog} is a show confirm dialog when we choose value,we can choose cancel and
 * enter
 * 
 */
public class SettingConfirmDialog extends InputView {
    /**
     * Height of the top back row; it is added to tabContainerHeight for the dialog's total height.
     */
    private float tabHeight;
    /**
     * Height of the lower strip holding the icon box and confirm panel; it is also the y at which
     * the back row begins.
     */
    private float tabContainerHeight;
    private TextureRegion confirmBg1Region;
    private TextureRegion confirmBg2Region;
    private TextureRegion backBgRegion;
    private TextureRegion backRegion;
    private TextureRegion cancelRegion;
    private TextureRegion cancelFocusRegion;
    private TextureRegion okRegion;
    private TextureRegion okFocusRegion;
    private String confirmTitle;
    private ConfirmListener confirmListener;
    /**
     * Holds at most one icon, named folderUninstall, which is replaced on each showConfirm.
     */
    private NinePatchSprite iconContainer;
    private InputView confirmPanel;
    private FocusButton cancelButton;

    public SettingConfirmDialog(XmlReader.Element root) {
        enableTouch();
        initFromConfig(root);
    }

    /**
     * Every region comes from the single atlas named by the atlas attribute; buildUi runs last
     * because it needs all regions and both heights already set.
     */
    protected void initFromConfig(XmlReader.Element root) {
        String atlas = root.getAttribute("atlas");
        tabHeight = root.getFloat("tabheight");
        tabContainerHeight = root.getFloat("tabcontainerheight");
        String lq_drawer_setting_confirm_bg1 = root.getAttribute("lq_drawer_setting_confirm_bg1");
        confirmBg1Region = TextureAtlasCache.getRegion(atlas, lq_drawer_setting_confirm_bg1);
        String lq_drawer_setting_confirm_bg2 = root.getAttribute("lq_drawer_setting_confirm_bg2");
        confirmBg2Region = TextureAtlasCache.getRegion(atlas, lq_drawer_setting_confirm_bg2);
        String lq_drawer_setting_back_bg = root.getAttribute("lq_drawer_setting_back_bg");
        backBgRegion = TextureAtlasCache.getRegion(atlas, lq_drawer_setting_back_bg);
        String lq_drawer_setting_back = root.getAttribute("lq_drawer_setting_back");
        backRegion = TextureAtlasCache.getRegion(atlas, lq_drawer_setting_back);
        String lq_drawer_setting_confirm_cancel = root.getAttribute("lq_drawer_setting_confirm_cancel");
        cancelRegion = TextureAtlasCache.getRegion(atlas, lq_drawer_setting_confirm_cancel);
        String lq_drawer_setting_confirm_cancel_focus = root.getAttribute("lq_drawer_setting_confirm_cancel_focus");
        cancelFocusRegion = TextureAtlasCache.getRegion(atlas, lq_drawer_setting_confirm_cancel_focus);
        String lq_drawer_setting_confirm_ok = root.getAttribute("lq_drawer_setting_confirm_ok");
        okRegion = TextureAtlasCache.getRegion(atlas, lq_drawer_setting_confirm_ok);
        String lq_drawer_setting_confirm_ok_focus = root.getAttribute("lq_drawer_setting_confirm_ok_focus");
        okFocusRegion = TextureAtlasCache.getRegion(atlas, lq_drawer_setting_confirm_ok_focus);
        buildUi();
    }

    protected void buildUi() {
        Context context = UIAndroidHelper.getContext();
        Resources res = context.getResources();

        // Nine-patch borders of 2 on each side let the background stretch to two thirds of the
        // screen width without distorting its edges.
        NinePatchSprite drawerSettingConfirmSprite = new NinePatchSprite(confirmBg1Region, 2, 2, 2, 2);
        drawerSettingConfirmSprite.setSize(Gdx.graphics.getWidth() * 2 / 3, tabContainerHeight);
        // Positioned by its centre: half its own width and height put its corner at the panel's
        // origin. On a 1080-wide screen it is 1080*2/3 = 720 wide and sits at x 360.
        drawerSettingConfirmSprite.setPosition(drawerSettingConfirmSprite.getWidth() / 2,
                drawerSettingConfirmSprite.getHeight() / 2);
        
        //IconContainer
        iconContainer = new NinePatchSprite(confirmBg2Region, 2, 6, 32, 32);
        // The icon box takes the left third; on a 1080-wide screen it is 360 wide, and the panel
        // starts right after it.
        iconContainer.setSize(Gdx.graphics.getWidth() / 3, tabContainerHeight);
        iconContainer.setPosition(iconContainer.getWidth()/2, iconContainer.getHeight()/2);
        
        //confirmContainer
        confirmPanel = new InputView();
        confirmPanel.setSize(drawerSettingConfirmSprite.getSize());
        // Offsetting the panel by the icon box width makes the two together fill the screen width.
        confirmPanel.setPosition(iconContainer.getWidth(), 0);

        // Top item back
        NinePatchSprite drawerSettingBackBgSprite = new NinePatchSprite(backBgRegion, 1, 1, 1, 1);
        drawerSettingBackBgSprite.setSize(Gdx.graphics.getWidth(), tabHeight);
        // Centre-positioned at tabContainerHeight plus half its height, so the back row sits
        // directly above the lower strip.
        drawerSettingBackBgSprite.setPosition(drawerSettingBackBgSprite.getWidth() / 2, tabContainerHeight
                + drawerSettingBackBgSprite.getHeight() / 2);

        Sprite drawerSettingBackSprite = new Sprite(backRegion);
        drawerSettingBackSprite.setPosition(DrawerAppBar.margin, 0);

        TextLabel tite = new TextLabel(res.getString(R.string.lq_drawer_setting_back), res.getDimension(R.dimen.lf_button_fontSize));
        // The label's x is the arrow's x plus half the arrow's width plus the label's own width,
        // placing it to the right of the arrow.
        tite.setPosition(drawerSettingBackSprite.getX() + (drawerSettingBackSprite.getWidth() / 2) + tite.getWidth(), 0);

        // The same 5-unit nine-patch border is used for both states of both buttons.
        int padding = 5;
        NinePatchSprite mDrawerSettingConfirmOK = new NinePatchSprite(okRegion, padding, padding, padding, padding);
        NinePatchSprite mDrawerSettingConfirmOKFocus = new NinePatchSprite(okFocusRegion, padding, padding,
                padding, padding);
        FocusButton ok = new FocusButton(mDrawerSettingConfirmOK, mDrawerSettingConfirmOKFocus);

        NinePatchSprite mDrawerSettingConfirmCancel = new NinePatchSprite(cancelRegion, padding, padding, padding, padding);
        NinePatchSprite mDrawerSettingConfirmCancelFocus = new NinePatchSprite(cancelFocusRegion, padding, padding,
                padding, padding);
        cancelButton = new FocusButton(mDrawerSettingConfirmCancel, mDrawerSettingConfirmCancelFocus);

        // Both buttons take the OK width and height dimensions, so they are the same size, which
        // the button centring below relies on.
        ok.setSize(res.getDimension(R.dimen.live_drawerconfig_setting_ok_width),
                res.getDimension(R.dimen.live_drawerconfig_setting_ok_height));
        cancelButton.setSize(res.getDimension(R.dimen.live_drawerconfig_setting_ok_width),
                res.getDimension(R.dimen.live_drawerconfig_setting_ok_height));

        TextLabel oktext = new TextLabel(res.getString(R.string.lq_drawer_setting_ok),
                res.getDimension(R.dimen.lf_imageview_fontSize));
        // Placed at the button's midpoint, which only works because the button size is set above.
        oktext.setPosition(ok.getWidth() / 2, ok.getHeight() / 2);
        oktext.setFontFillColor(Color.WHITE);
        ok.addChild(oktext);

        TextLabel canceltext = new TextLabel(res.getString(R.string.lq_drawer_setting_cancel),
                res.getDimension(R.dimen.lf_imageview_fontSize));
        canceltext.setPosition(cancelButton.getWidth() / 2, cancelButton.getHeight() / 2);
        canceltext.setFontFillColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        cancelButton.addChild(canceltext);
        
        ok.setOnClickListener(new ClickCallback() {
            
            @Override
            public void onClick(InputView inputView, TouchEvent event) {
                // Reads the listener at tap time, so it uses whatever showConfirm last stored.
                confirmListener.onConfirm();                
            }
        });

        cancelButton.setOnClickListener(new ClickCallback() {

            @Override
            public void onClick(InputView inputView, TouchEvent event) {
                confirmListener.onCancel();
            }
        });
        // Centres the pair of buttons: with a 720-wide panel and two 200-wide buttons, cancel gets
        // x (720 - 400) / 2 = 160 and OK gets 360, both a fifth of the panel height up.
        cancelButton.setPosition((drawerSettingConfirmSprite.getWidth() - ok.getWidth() - cancelButton.getWidth()) / 2,
                drawerSettingConfirmSprite.getHeight() / 5);
        ok.setPosition(cancelButton.getX() + cancelButton.getWidth(), drawerSettingConfirmSprite.getHeight() / 5);

        //Add node to container
        addChild(iconContainer);
        confirmPanel.addChild(drawerSettingConfirmSprite);
        confirmPanel.enableTouch();
        addChild(confirmPanel);
        //add back
        addChild(drawerSettingBackBgSprite);
        InputView back = new InputView();
        back.enableTouch();
        back.addChild(drawerSettingBackSprite);
        // The back view is placed one arrow width from the left, at the vertical middle of the
        // back row.
        back.setPosition(drawerSettingBackSprite.getWidth(), tabContainerHeight + tabHeight / 2);
        back.addChild(tite);
        back.setOnClickListener(new ClickCallback() {

            @Override
            public void onClick(InputView inputView, TouchEvent event) {
                confirmListener.onCancel();
            }
        });
        // getWidth here reads the dialog's width before the setSize call at the end of buildUi has
        // run.
        back.setSize(getWidth() / 3, tabHeight);
        
        addChild(back);
        //Ok cancel
        confirmPanel.addChild(ok);
        confirmPanel.addChild(cancelButton);
        // Final size: the full screen width, and the lower strip plus the back row in height.
        setSize(Gdx.graphics.getWidth(), tabContainerHeight+tabHeight);
    }

    /**
     * Shows the confirm title and icon and remembers the listener for the buttons.
     */
    public void showConfirm(String confirmTitle,Node icon, ConfirmListener confirmListener) {

        Context context = UIAndroidHelper.getContext();
        Resources res = context.getResources();

        // Replaces any previous listener; every click handler reads this field when tapped.
        this.confirmListener = confirmListener;
        this.confirmTitle = confirmTitle;

        // Add Confirm Title
        TextLabel tite = new TextLabel(this.confirmTitle, res.getDimension(R.dimen.lf_imageview_fontSize));
        // The name lets the next showConfirm find and remove this label before it adds a new one.
        tite.setName("confirmTite");
        tite.setFontFillColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        // Centred horizontally on the panel at two thirds of the strip height, above the buttons
        // at one fifth.
        tite.setPosition(confirmPanel.getWidth() / 2, tabContainerHeight * 2 / 3);

        if (iconContainer != null) {
            // The previous icon is looked up before removeAllChildren so it can still be disposed
            // after being detached.
            final Node folderUninstall = iconContainer.getChildByName("folderUninstall");
            iconContainer.removeAllChildren();
            if (folderUninstall != null) {
                folderUninstall.dispose();
            }
            // A null icon leaves the icon box empty; a new icon gets the same name so the next
            // call can find it.
            if(icon != null) {
                icon.setPosition(iconContainer.getWidth()/2, iconContainer.getHeight()/2);
                icon.setName("folderUninstall");
                iconContainer.addChild(icon);
            }
        }
        if (null != confirmPanel) {
            confirmPanel.removeChildByName("confirmTite");
            confirmPanel.addChild(tite);
        }
    }

    /**
     * Callbacks for the dialog: onConfirm comes from OK, and onCancel comes from both cancel and
     * back.
     */
    public static interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }
}
