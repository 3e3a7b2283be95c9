/*
 * A text label paired with an icon sprite; layoutChildren sizes the node and positions both as one
 * unit, and the node can be greyed out and made untouchable. The constructors create the label and
 * add the icon and label as children. layoutChildren picks one of four arrangements from
 * layoutMode, then moves the optional shadow, highlight and selection sprites to follow the icon.
 * The selection sprite exists only after initIcons has run with a non-null style, so the methods
 * that show or hide it require that call first.
 */
package com.milarix.launcherframework.views;

import android.content.res.Resources;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.nodes.EditableAppView;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.views.drawer.model.LiveItemStyle;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

public class IconLabel extends EditableAppView {

    // 图层
    protected Sprite iconImage;
    /**
     * Created in createChildren from the constructor's text at the font size from the
     * lf_imageview_fontSize dimension.
     */
    protected TextLabel label;

    protected Sprite highlight;

    private Sprite shadow;

    /**
     * Selection marker from the launcher atlas; it stays null until initIcons receives a non-null
     * style, and it starts hidden.
     */
    protected Sprite selectedImage;

    private String text;

    /**
     * Gap between icon and label along the layout axis; layoutChildren adds it to both the
     * computed size and the positions.
     */
    private int spacingX;

    private int spacingY;

    /**
     * Extra margin that layoutChildren adds to the size and the offsets; it is never subtracted
     * back out, so it shifts content toward one side.
     */
    private int paddingX;

    private int paddingY;

    // 0:图标在左 1:文字在左 2:图标在上 3:文字在上
    private int layoutMode = 2;


    /**
     * Atlas and region names that initIcons passes to TextureAtlasCache.getRegion for the
     * selection marker.
     */
    private static String atlasName = "launcher.atlas";
    private static String selectedTextureName = "live_half_drawer_selected";

    @Override
    public void initIcons(LiveItemStyle model) {
        if (model != null) {
            com.badlogic.gdx.graphics.g2d.TextureRegion textureRegion = TextureAtlasCache.getRegion(atlasName,selectedTextureName);
            selectedImage = new Sprite(textureRegion);
            selectedImage.setPosition(iconImage.getX() + iconImage.getWidth() / 2f,
                            iconImage.getY() + iconImage.getHeight() / 2f);
            selectedImage.setVisible(false);
            addChild(selectedImage);
        }
    }

    public IconLabel(com.badlogic.gdx.graphics.g2d.TextureRegion region, String text) {
        iconImage = new Sprite(region);
        this.text = text;
        // The label needs the text field, so the field is assigned before createChildren runs; the
        // icon is added before the label.
        createChildren();
    }

    public IconLabel(Sprite image, String text) {
        iconImage = image;
        this.text = text;
        createChildren();
    }

    /**
     * Requires UIAndroidHelper to hold a context by the time any IconLabel is built.
     */
    private void createChildren() {
        Resources res = UIAndroidHelper.getContext().getResources();
        float fontSize = res.getDimension(R.dimen.lf_imageview_fontSize);
        label = new TextLabel(text, fontSize);
        addChild(iconImage);
        addChild(label);
    }

    /**
     * Flips the selection marker between shown and hidden; throws if initIcons never created it.
     */
    public void updateShadowVisibility() {
        if (!selectedImage.isVisible()) {
            selectedImage.setVisible(true);
        } else {
            selectedImage.setVisible(false);
        }

    }

    @Override
    public void stopAllAnimations() {
        selectedImage.setVisible(false);
    }

    public void resetLayout() {
        // A null style means initIcons adds no new selection marker, so a relayout keeps only the
        // existing one.
        layoutChildren(null);
    }

    /**
     * Positions are node centres: every x for a vertical layout is getWidth()/2. The node is
     * resized only while its width (horizontal modes) or height (vertical modes) equals the
     * screen's, so a size set elsewhere is kept and content is centred within it.
     */
    public void layoutChildren(LiveItemStyle model) {
        switch (layoutMode) {
            case 0:
                // 图标在左
                if (getWidth() == com.badlogic.gdx.Gdx.graphics.getWidth()) {
                    setSize(
                                    iconImage.getWidth() + label.getWidth() + spacingX
                                                    + paddingX, iconImage.getHeight());
                }

                // Example with icon 96 wide, label 120, spacing and padding 0: width becomes 216,
                // icon x = (216-96-120)/2 + 48 = 48, label x = 96 + 60 = 156.
                iconImage.setPosition(
                                (this.getWidth() - iconImage.getWidth() - label
                                                .getWidth()
                                                - spacingX - paddingX)
                                                / 2f + iconImage.getWidth() / 2f,
                                iconImage.getHeight() / 2f);
                label.setPosition(iconImage.getWidth() + paddingX
                                + label.getWidth() / 2f, this.getHeight() / 2f);

                break;

            case 1:
                // 文字在左
                if (getWidth() == com.badlogic.gdx.Gdx.graphics.getWidth()) {
                    setSize(
                                    label.getWidth() + iconImage.getWidth() + spacingX
                                                    + paddingX, iconImage.getHeight());
                }

                // Mirror of mode 0: the label's centre is placed first and the icon follows label
                // width plus padding.
                label.setPosition(
                                (this.getWidth() - label.getWidth()
                                                - iconImage.getWidth()
                                                - spacingX - paddingX)
                                                / 2f + label.getWidth() / 2f,
                                this.getHeight() / 2f);
                iconImage.setPosition(label.getWidth() + paddingX
                                + iconImage.getWidth() / 2f, this.getHeight() / 2f);

                break;

            case 2:
                // 图标在上
                if (getHeight() == com.badlogic.gdx.Gdx.graphics.getHeight()) {
                    //设置item的尺寸
                    setSize((iconImage.getWidth() > label.getWidth()) ? iconImage
                                    .getWidth() : label.getWidth(),
                            iconImage.getHeight()
                                    + label.getHeight() + spacingY
                                    + paddingY);

                }

                // The label goes first because the icon's y is derived from label.getY().
                // Continuing the example: label y = (126-96-30)/2 = 0, icon y = 0 + 30 + 0 + 48 =
                // 78.
                label.setPosition(this.getWidth() / 2f,
                        (this.getHeight()
                                - iconImage.getHeight()
                                - label.getHeight() - spacingY
                                - paddingY) / 2f);
                iconImage.setPosition(this.getWidth() / 2f, label.getY() + label.getHeight() + spacingY + iconImage.getHeight() / 2);

                break;

            case 3:
                // 文字在上
                if (getHeight() == com.badlogic.gdx.Gdx.graphics.getHeight()) {
                    setSize((label.getWidth() > iconImage.getWidth()) ? label
                                    .getWidth() : iconImage.getWidth(),
                            label.getHeight()
                                    + iconImage.getHeight() + spacingY
                                    + paddingY);
                }

                // Label on top: the icon sits at the bottom, raised by paddingY, and the label is
                // stacked above icon height, spacing and padding.
                iconImage.setPosition(this.getWidth() / 2f,
                        iconImage.getHeight() / 2f + paddingY);
                label.setPosition(this.getWidth() / 2f, iconImage.getHeight() + spacingY + paddingY + label.getHeight() / 2f);

                break;
            default:
                break;
        }

        // Overlays follow the icon's final position, so this must run after the switch.
        if (shadow != null) {
            shadow.setPosition(iconImage.getPosition());
        }
        if (highlight != null) {
            highlight.setPosition(iconImage.getPosition());
        }
        if (selectedImage != null) {
            // The existing marker is offset from the icon by width/2.5 and height/2.5, not placed
            // at its centre.
            selectedImage.setPosition(iconImage.getX() + iconImage.getWidth() / 2.5f,
                            iconImage.getY() + iconImage.getHeight() / 2.5f);

        }

    // Runs last so any newly created marker uses the icon's final position.
    initIcons(model);
    }

    public void setIconImage(Sprite image) {
        // A null image is ignored. For a non-null one, the highlight and shadow are hidden and the
        // old icon is detached before the swap.
        if (image != null) {
            if (highlight != null) {
                highlight.setVisible(false);
            }
            if (shadow != null) {
                shadow.setVisible(false);
            }
            if (iconImage != null) {
                iconImage.removeFromParent();
            }

            // A sprite without a parent takes over the old icon's position and size and is added
            // behind the other children. One that already has a parent is only shown and
            // becomes iconImage.
            if (image.getParentNode() == null) {
                // Copies geometry from the old icon, so in this branch iconImage must be non-null.
                image.setPosition(iconImage.getPosition());
                image.setSize(iconImage.getSize());
                image.setVisible(true);
                addChild(image, -1);
                iconImage = image;
            } else {
                image.setVisible(true);
                iconImage = image;
            }

        }

    }



    public void setEnabledState(boolean isEnable) {
        if (isEnable) {
            // Enabled means full opacity and touch on; disabled means 0.6 opacity and no touch
            // input.
            setOpacity(1);
            enableTouch();
        } else {
            setOpacity(0.6f);
            disableTouch();
        }
    }

}
