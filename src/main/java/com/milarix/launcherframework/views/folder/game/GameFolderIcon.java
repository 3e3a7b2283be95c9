/*
 * Game-folder icon that adds a badge sprite whose visibility is saved in LauncherConfigPrefs, so
 * it survives restarts. applyConfig creates the badge and restores the saved visibility.
 * refreshCount shows the badge and saves true, and initSignHelper hides it and saves false.
 * updateShadowVisibility and playEntryAnimation both go through refreshCount. playEntryAnimation
 * also starts an endless pulse on the icon and a single fade on the badge, and it uses the badge
 * without a null check, so applyConfig must have run first.
 */
package com.milarix.launcherframework.views.folder.game;

import android.content.Context;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.folder.V5FolderIcon;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseInterpolator;
import com.milarix.uiengine.actions.interval.FadeTo;
import com.milarix.uiengine.actions.interval.RepeatForever;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.interpolator.InterpolatorFactory;
import com.milarix.uiengine.nodes.Sprite;

/**
 * 游戏文件夹的图标
 */
public class GameFolderIcon extends V5FolderIcon {

    /**
     * Badge scale relative to its atlas region size.
     */
    private final float badgeScale = 0.8f;
    private Sprite gameBadge;

    public GameFolderIcon(LauncherScene uiEngineScene, FolderInfo folderInfo) {
        super(uiEngineScene, folderInfo);

    }

    @Override
    public void applyConfig(XmlReader.Element theme, FolderInfo info) {
        super.applyConfig(theme, info);
        TextureRegion region = TextureAtlasCache.getRegion("gamefolder.atlas", "point");
        gameBadge = new Sprite(region);
        gameBadge.setScale(badgeScale);

        // Puts the badge at the top right: with a 100x100 icon and a 20x20 badge, x = 100 - 20 =
        // 80 and y = 100 - 20 / 4 = 95.
        gameBadge.setPosition(getWidth() - gameBadge.getWidth(), getHeight() - gameBadge.getHeight() / 4.0f);

        Context context = UIAndroidHelper.getContext();
        // Restores the visibility saved by refreshCount and initSignHelper.
        boolean isDisplay = LauncherConfigPrefs.getGameFolderRedPoint(context);
        if (isDisplay) {
            gameBadge.setVisible(true);
        } else {
            gameBadge.setVisible(false);
        }
        // A z-order of 100 keeps the badge above children added with lower orders.
        addChild(gameBadge, 100);
    }

    @Override
    public void onAdd(PendingItemInfo item) {
        super.onAdd(item);
    }

    @Override
    public void stopAllActions() {
        super.stopAllActions();

    }

    @Override
    public void onItemsChanged() {
        // Only relays to layoutPreviews, without calling super.
        layoutPreviews();
    }

    @Override
    public void updateShadowVisibility() {
        // Instead of calling super, this shows and saves the badge.
        refreshCount();
    }

    public void initSignHelper() {
        // Before applyConfig there is no badge, so neither the view nor the saved preference
        // changes.
        if (gameBadge != null) {
            gameBadge.setVisible(false);
            Context context = UIAndroidHelper.getContext();
            LauncherConfigPrefs.setGameFolderRedPoint(context, false);
        }
    }

    public void refreshCount() {

        if (gameBadge != null) {
            gameBadge.setVisible(true);
            Context context = UIAndroidHelper.getContext();
            LauncherConfigPrefs.setGameFolderRedPoint(context, true);
        }
    }

    public void playEntryAnimation() {
        refreshCount();
        // One cycle is 0.2 s growing to 1.1x while fading to 0.8 opacity, then 0.6 s returning to
        // 1.0 scale and full opacity, so 0.8 s per cycle, repeated until stopped.
        float duration = 0.2f;
        ScaleTo scaleTo0 = ScaleTo.scaleTo(duration, 1.1f);
        FadeTo fadeTo0 = FadeTo.create(0.2f, 0.8f);
        Spawn spawn0 = Spawn.spawn(scaleTo0, fadeTo0);
        EaseInterpolator interval0 = EaseInterpolator.create(spawn0, InterpolatorFactory
                .createInterpolator(1));

        float duration1 = 0.6f;
        ScaleTo scaleTo1 = ScaleTo.scaleTo(duration1, 1.0f);
        FadeTo fadeTo1 = FadeTo.create(duration1, 1.0f);

        Spawn spawn1 = Spawn.spawn(scaleTo1, fadeTo1);
        EaseInterpolator interval1 = EaseInterpolator.create(spawn1, InterpolatorFactory
                .createInterpolator(2));

        Sequence2 sequenceAction = Sequence2.sequence(interval0, interval1);
        RepeatForever action = RepeatForever.repeatForever(sequenceAction);
        // When the pulse is stopped mid-cycle, scale and opacity are reset so the icon is not left
        // enlarged or faded.
        action.addListener(new Action.NoOpActionListener() {
            @Override
            public void onActionStop(Action stoppedAction) {
                GameFolderIcon.this.setOpacity(1.0f);
                GameFolderIcon.this.setScale(1.0f);
            }
        });

        // Stopping first keeps repeated calls from stacking pulses, and it also fires the reset
        // listener of any earlier pulse.
        stopAllActions();
        runAction(action);

        // The badge dims to 0.3 over 0.5 s and returns to full opacity over 0.5 s, once.
        FadeTo readPointfade0 = FadeTo.create(0.5f, 0.3f);
        FadeTo readPointfade1 = FadeTo.create(0.5f, 1.0f);

        Sequence2 readPointSequenceAction = Sequence2.sequence(readPointfade0, readPointfade1);

        readPointSequenceAction.addListener(new Action.NoOpActionListener() {
            @Override
            public void onActionStop(Action stoppedAction) {
                GameFolderIcon.this.gameBadge.setOpacity(1.0f);
            }
        });
        // Clears any earlier badge fade so the new one starts from a clean state.
        gameBadge.stopAllActions();
        gameBadge.runAction(readPointSequenceAction);
    }

}
