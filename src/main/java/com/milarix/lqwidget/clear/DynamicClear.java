/*
 * Renders a memory-cleaning launcher widget: a scaled icon card whose front shows used memory as a
 * radial ring and a percent label, and which cleans on click. An accepted click snapshots running
 * apps and free memory, has TaskCleaner kill apps, then starts a chain in which each action's stop
 * callback starts the next: flip to the fan face, fan spin, flip back, then ring and label
 * recount. The last callback restores the idle state, shows a toast of apps and memory freed, and
 * schedules the related-app card. TaskCleaner updates and the icon_shadow setting refresh the
 * display independently.
 */
package com.milarix.lqwidget.clear;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Timer;
import com.milarix.launcher.lqwidget.PluginView;
import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcher.taskkiller.MemoryFormatter;
import com.milarix.launcher.taskkiller.AppInfo;
import com.milarix.launcher.taskkiller.TaskCleaner;
import com.milarix.launcher.taskkiller.TaskUpdateListener;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.desktopsetting.SettingsBroadcaster;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.utils.ToastUtils;
import com.milarix.relatedapp.RelatedAppInfo;
import com.milarix.relatedapp.RelatedAppManager;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.actions.ease.EaseInterpolator;
import com.milarix.uiengine.actions.interval.DelayTime;
import com.milarix.uiengine.actions.interval.ProgressTo;
import com.milarix.uiengine.actions.interval.Reverse;
import com.milarix.uiengine.actions.interval.RotateBy;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.interpolator.Interpolator;
import com.milarix.uiengine.interpolator.InterpolatorFactory;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.ProgressTimer;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.ArrayList;

import lf.launcher.R;

public class DynamicClear extends PluginView implements ClickCallback
{

    // 资源名称
    private final String bg_name = "icon_bg";
    /**
     * Region names looked up in the widget atlas described by mInfo; loadResource turns each one
     * into one sprite.
     */
    private final String brush_name = "Clear_progress_bottom";
    private final String progress_name = "Clear_progress_top";
    private final String radar_name = "fengshan";
    private final String laji_nameString = "top";

    /**
     * Both rectangles are measured from the top; the constructor turns them into bottom-up
     * positions with getHeight() - y - height.
     */
    private IconRect mIconRect;
    private IconRect mTitleRect;
    // 图片资源
    private Sprite mBgSprite;
    private Sprite mBrushSprite;
    private Sprite mProgressSprite;
    private Sprite mShanxingSprite;
    private Sprite mLajiSprite;
    // CleanUI:功能图标 radarUI:雷达图标
    private InputView mCleanNode;
    /**
     * mCleanNode (brush, ring, label) and mRadarNode (fan, top sprite) are the two faces of one
     * card; setState and the flip tween keep one of them visible and the other hidden.
     */
    private InputView mRadarNode;
    // 所有图标
    private Node mIconView;
    // 参数model
    private WidgetInfo mInfo;

    // 动画状态判断功能
    private final int STATE_DEFALUT = 0; // 按钮的默认状态
    private final int STATE_SCANNING = 1; // 雷达的扫描状态
    private final int STATE_FLIPING = 2; // 按钮旋转切换状态
    private final int STATE_CLEAN = 3; // 清理扫描的进度条
    /**
     * Only STATE_DEFALUT lets clean() start a cleanup; every other value means a step of the
     * animation chain is running, and the chain's last callback sets STATE_DEFALUT again.
     */
    private int mState;
    // 插值器
    private Interpolator mFlipActionInterpolator;
    // 动画参数FLIP:旋转 SCAN:雷达旋转 CLEAN:进度清理动画
    private final float FLIP_ACTION_DURATION = 0.4f;
    /**
     * One full click runs a 0.4 flip, a 1.5 spin, a 0.15 pause, a 0.4 flip back and a 0.9 drain
     * plus 0.9 refill, 4.25 in total in the unit these actions use.
     */
    private final float SCAN_ACTION_DURATION = 1.5f;
    private final float CLEAN_ACTION_DURATION = 0.9f;
    private final float DELAY_ACTION_DURATION = 0.15f;
    // SCAN参数
    private final float SCAN_ANGLE = 3000.0f;
    // 总内存数值与实际可用的内存数值
    private long mTotalMemoryValue;
    /**
     * Scratch values: getMemoryPercent and the reverse flip both re-read them from TaskCleaner
     * right before using them.
     */
    private long mUseAbleMemoryValue;
    // 添加字体类
    private final float FONT_SIZE = 13.0f * Gdx.graphics.getDensity();
    /**
     * The label box is FONT_SIZE * 4 wide and FONT_SIZE high, where FONT_SIZE is 13 times the
     * display density, so a density of 2 gives a 104 by 26 box.
     */
    private final int FONT_COLOR = 0x05D8A0FF;
    private TextLabel mTextTTF;
    // 扫描进度控制(圆环)
    private ProgressTimer mProgressRadial;

    // 清理动画前,执行清理时需要的参数
    private TaskCleaner mTaskKillerManager;
    // 清理信息数字格式要用到的参数
    private ArrayList<AppInfo> mRunningTaskInfo;
    /**
     * Snapshots taken in clean() before apps are killed; toastShow compares them with post-clean
     * values to report what was freed.
     */
    private int mOldNumber;
    private long mOldValue;
    private long mCurrentValue;
    // 是否已提示过清理到最佳状态
    private boolean isRepet = false;

    private TextLabel mTitleText;
    /**
     * Created only in default resource mode; otherwise it stays null and setIconShadowVisible does
     * nothing.
     */
    protected Node mShadowBackground;

    public DynamicClear(WidgetInfo info, float width, float height, IconRect iconRect, IconRect titleRect)
    {
        super();
        setSize(width, height);
        mIconRect = iconRect;
        mTitleRect = titleRect;
        mInfo = info;
        // Must run before anything below, since every face node and mIconView take their size from
        // mBgSprite.
        loadResource();

        mCleanNode = new InputView();
        mCleanNode.setSize(mBgSprite.getSize());
        mCleanNode.addChild(mBrushSprite);

        mRadarNode = new InputView();
        mRadarNode.setSize(mBgSprite.getSize());
        mRadarNode.addChild(mShanxingSprite);
        mRadarNode.addChild(mLajiSprite);

        mIconView = new Node();
        mIconView.setSize(mBgSprite.getSize());
        // Flips the top-based rect to bottom-up: widget height 300, rect y 20 and height 120 give
        // y 160.
        mIconView.setPosition(mIconRect.x, getHeight() - mIconRect.y - mIconRect.height);
        // Scales the atlas-sized card to the icon rect, e.g. rect width 120 over background width
        // 240 gives 0.5.
        mIconView.setScale(mIconRect.width / mBgSprite.getWidth());

        addChild(mIconView);

        mIconView.addChild(mBgSprite);
        mIconView.addChild(mCleanNode);
        mIconView.addChild(mRadarNode);
        // Starts idle, with the clean face shown and the fan face hidden.
        setState(STATE_DEFALUT);

        // 创建插值器
        mFlipActionInterpolator = InterpolatorFactory.createInterpolator(22);
        // 根据内存状态创建进度控制圈
        mTaskKillerManager = TaskCleaner.getInstance();
        // The listener keeps ring and label in step with TaskCleaner reports until dispose removes
        // it.
        mTaskKillerManager.addListener(mTaskKillerListener);
        // Read once so the ring and the label start from the same value.
        int memoryPercent = getMemoryPercent();
        mProgressRadial = new ProgressTimer(mProgressSprite);
        mProgressRadial.setPercentage(memoryPercent);
        mProgressRadial.setPosition(mProgressRadial.getWidth() / 2, mProgressRadial.getHeight() / 2);
        mCleanNode.addChild(mProgressRadial);

        // 创建字体
        mTextTTF = new TextLabel("", "GeosansLight.ttf", FONT_SIZE);
        mTextTTF.setColor(Color.valueOf("57cc08"));
        mTextTTF.setSize(FONT_SIZE * 4, FONT_SIZE);
        mTextTTF.setAnchorPoint(0.5f, 0.5f);
        mTextTTF.ignoreAnchorPointForPosition(false);
        mTextTTF.setPosition(mCleanNode.getWidth() / 2, mCleanNode.getHeight() / 2);// 放置在进度圈最中间
        // Sets both a node colour and a font fill colour; the int is read by libGDX Color as an
        // RGBA8888 value.
        mTextTTF.setFontFillColor(new Color(FONT_COLOR));
        mTextTTF.setString(getMemoryPercentString(memoryPercent));

        mCleanNode.addChild(mTextTTF);

        setOnClickListener(this);

        if (mTitleText == null)
        {
            String name = info.name;
            String iconFont = UIAndroidHelper.getContext().getResources()
                    .getString(R.string.lf_app_icon_text_style);
            float textSize = IconRenderer.getIconTextFontSize();

            mTitleText = new TextLabel(name, iconFont, textSize, titleRect.getWidth(),
                    titleRect.getHeight());
            mTitleText.ignoreAnchorPointForPosition(true);
        }

        mTitleText.setSize(mTitleRect.width, mTitleRect.height);
        // Same top-to-bottom flip as the icon, applied to the title rect.
        mTitleText.setPosition(mTitleRect.x, getHeight() - mTitleRect.y - mTitleRect.height);
        addChild(mTitleText);

        // The shadow must exist before setIconShadowVisible reads it; the observer registered next
        // re-applies the preference whenever the icon_shadow setting changes.
        makeShadowBackground();
        setIconShadowVisible();
        // 注册以 icon_shadow 为key的设置观察者
        SettingsBroadcaster.registerObserver(this, mSettingsChangeObserver, "icon_shadow", null);
    }

    /**
     * Creates each sprite only while its field is null, so repeated calls keep existing sprites;
     * every region gets linear filtering so scaled and rotated drawing stays smooth.
     */
    private void loadResource()
    {
        if (mBgSprite == null)
        {
            TextureRegion region = TextureAtlasCache.getRegion(mInfo.isSdcard, mInfo.atlasPath, bg_name);
            region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            mBgSprite = new Sprite(region);
            mBgSprite.setPosition(mBgSprite.getWidth() / 2.0f, mBgSprite.getHeight() / 2.0f);
        }

        if (mBrushSprite == null)
        {
            TextureRegion region = TextureAtlasCache.getRegion(mInfo.isSdcard, mInfo.atlasPath, brush_name);
            region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            mBrushSprite = new Sprite(region);
            mBrushSprite.setPosition(mBrushSprite.getWidth() / 2.0f, mBrushSprite.getHeight() / 2.0f);
        }

        if (mShanxingSprite == null)
        {
            TextureRegion region = TextureAtlasCache.getRegion(mInfo.isSdcard, mInfo.atlasPath, radar_name);
            region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            mShanxingSprite = new Sprite(region);
            mShanxingSprite.setPosition(mShanxingSprite.getWidth() / 2.0f, mShanxingSprite.getHeight() / 2.0f);
        }

        if (mLajiSprite == null)
        {
            TextureRegion region = TextureAtlasCache.getRegion(mInfo.isSdcard, mInfo.atlasPath, laji_nameString);
            region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            mLajiSprite = new Sprite(region);
            mLajiSprite.setPosition(mLajiSprite.getWidth() / 2.0f, mLajiSprite.getHeight() / 2.0f);
        }
        if (mProgressSprite == null)
        {
            TextureRegion region = TextureAtlasCache.getRegion(mInfo.isSdcard, mInfo.atlasPath, progress_name);
            region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            mProgressSprite = new Sprite(region);
            mProgressSprite.setPosition(mProgressSprite.getWidth() / 2.0f, mProgressSprite.getHeight() / 2.0f);
        }
    }

    /**
     * Only visibility changes here; the FLIPING branch is empty because the flip tween sets
     * visibility each frame, and CLEAN also turns the fan face to 180 so it stays turned away.
     */
    private void setState(int _state)
    {
        mState = _state;
        if (mState == STATE_FLIPING)
        {

        }
        else if (mState == STATE_SCANNING)
        {
            mRadarNode.setVisible(true);
            mCleanNode.setVisible(false);
        }
        else if (mState == STATE_DEFALUT)
        {
            mRadarNode.setVisible(false);
            mCleanNode.setVisible(true);
        }
        else if (mState == STATE_CLEAN)
        {
            mRadarNode.setVisible(false);
            mRadarNode.rotateYVisual3D(180.0f);
            mCleanNode.setVisible(true);
        }
    }

    // ------------------------------------------------项目中动画效果部分----------------------------------------------------------
    // 创建旋转效果
    private void runFlipAction(final boolean reverse)
    {
        // Applies one tweened angle to both faces, the fan face always 180 ahead, so the two stay
        // back to back through the turn.
        TweenListener tweenListener = new TweenListener()
        {
            @Override
            public void updateTweenAction(float value, String key, Object userObject)
            {
                // At 90 both faces are edge-on, so the swap of visible face happens there; e.g.
                // value 45 puts the clean face at 45 shown and the fan face at 225 hidden.
                if (value < 90.0f)
                {
                    mCleanNode.disableTransformVisual3D();
                    mCleanNode.rotateYVisual3D(value);
                    mCleanNode.setVisible(true);

                    mRadarNode.disableTransformVisual3D();
                    mRadarNode.rotateYVisual3D(180.0f + value);
                    mRadarNode.setVisible(false);
                }
                else
                {
                    mCleanNode.disableTransformVisual3D();
                    mCleanNode.rotateYVisual3D(value);
                    mCleanNode.setVisible(false);

                    mRadarNode.disableTransformVisual3D();
                    mRadarNode.rotateYVisual3D(180.0f + value);
                    mRadarNode.setVisible(true);
                }
            }
        };
        // A 0 to 180 half-turn over FLIP_ACTION_DURATION; the flip back plays the same eased tween
        // reversed, 180 to 0.
        TweenAction tweenAction = TweenAction.make(FLIP_ACTION_DURATION, "", null, 0, 180.0f, tweenListener);
        EaseInterpolator easeTweenAction = EaseInterpolator.create(tweenAction, mFlipActionInterpolator);
        Action flipAction = null;
        if (reverse)
        {
            flipAction = Reverse.reverse(easeTweenAction);
        }
        else
        {
            flipAction = easeTweenAction;
        }
        flipAction.addListener(new Action.ActionListener()
        {
            @Override
            public void onActionUpdate(Action action, float t)
            {
            }

            @Override
            public void onActionStop(Action action)
            {
                // The flip back closes the scan: faces return to the idle pose and memory is
                // re-read after the kill to get the new target percentage.
                if (reverse)
                {
                    mCleanNode.disableTransformVisual3D();
                    mCleanNode.rotateYVisual3D(0.0f);
                    mCleanNode.setVisible(true);
                    mRadarNode.disableTransformVisual3D();
                    mRadarNode.rotateYVisual3D(180.0f);
                    mRadarNode.setVisible(false);
                    mTotalMemoryValue = mTaskKillerManager.getTotalMemory();
                    mUseAbleMemoryValue = mTaskKillerManager.getAvailableMemory();
                    // Computed in long integer maths before becoming a float: total 4000 and
                    // available 1500 give 150000 / 4000 = 37, a target of 63.
                    runCleanAction(100 - (mUseAbleMemoryValue * 100) / mTotalMemoryValue);
                } 
                else
                {
                    // The forward flip ends with the fan face at 360, facing front, and hands
                    // control to the scan.
                    mCleanNode.disableTransformVisual3D();
                    mCleanNode.rotateYVisual3D(180.0f);
                    mCleanNode.setVisible(false);
                    mRadarNode.disableTransformVisual3D();
                    mRadarNode.rotateYVisual3D(360.0f);
                    mRadarNode.setVisible(true);
                    runRadarScanAction();
                }
            }

            @Override
            public void onActionStart(Action action)
            {

            }
        });
        
        // From here until the label sequence stops, mState is never STATE_DEFALUT, so clean()
        // ignores clicks.
        runAction(flipAction);
        setState(STATE_FLIPING);
    }

    // 创建雷达扫描效果
    private void runRadarScanAction()
    {
        // The fan turns 3000 degrees, about 8.3 full turns, over SCAN_ACTION_DURATION, followed by
        // the pause; the sequence's stop callback starts the reverse flip.
        RotateBy shanxingAction = RotateBy.rotateBy(SCAN_ACTION_DURATION, SCAN_ANGLE);
        Interpolator scanActionInterpolator = InterpolatorFactory.createInterpolator(33);
        EaseInterpolator easeRotateBy = EaseInterpolator.create(shanxingAction, scanActionInterpolator);
        DelayTime delayAction = DelayTime.create(DELAY_ACTION_DURATION);
        Sequence2 sequence = Sequence2.sequence(easeRotateBy, delayAction);
        sequence.addListener(new Action.ActionListener()
        {
            @Override
            public void onActionUpdate(Action action, float t)
            {
            }

            @Override
            public void onActionStop(Action action)
            {
                runFlipAction(true);
            }

            @Override
            public void onActionStart(Action action)
            {
                
            }
        });
        // Runs on the fan sprite only, so the fan spins inside a still card.
        mShanxingSprite.runAction(sequence);
        setState(STATE_SCANNING);
    }

    // TweenAciton效果:文字进度显示
    private void runCleanAction(float end)
    {
        // 进度圈清空效果逻辑
        ProgressTo seqAction1 = ProgressTo.progressTo(CLEAN_ACTION_DURATION, 0.0f);
        // The ring drains to 0, then refills to end, each half lasting CLEAN_ACTION_DURATION.
        ProgressTo seqAction2 = ProgressTo.progressTo(CLEAN_ACTION_DURATION, end);
        Sequence2 mCleanActionSeq = Sequence2.sequence(seqAction1, seqAction2);
        mProgressRadial.runAction(mCleanActionSeq);
        // 文字的变化效果
        TweenListener mTextActionListener = new TweenListener()
        {
            @Override
            public void updateTweenAction(float value, String key, Object userObject)
            {
                mTextTTF.setString(Integer.toString((int) value) + "%");
            }
        };
        // The label counts over the same two halves, starting from the ring percentage read when
        // this method is called; values are truncated, so 62.8 shows 62%.
        TweenAction mTextAction1 = TweenAction.make(CLEAN_ACTION_DURATION, "", null, mProgressRadial.getPercentage(), 0.0f, mTextActionListener);
        TweenAction mTextAction2 = TweenAction.make(CLEAN_ACTION_DURATION, "", null, 0.0f, end, mTextActionListener);
        Sequence2 mTextActionSeq = Sequence2.sequence(mTextAction1, mTextAction2);
        // Only the label sequence has a stop listener; both sequences last 2 * 0.9, so its stop
        // also marks the end of the ring animation.
        mTextActionSeq.addListener(new Action.ActionListener()
        {
           
            @Override
            public void onActionUpdate(Action action, float t)
            {
            }

            @Override
            public void onActionStop(Action action)
            {
                // Setting STATE_DEFALUT here is what allows the next click to clean.
                setState(STATE_DEFALUT);
                toastShow();
            }

            @Override
            public void onActionStart(Action action)
            {
                
            }
        });
        mTextTTF.runAction(mTextActionSeq);
        setState(STATE_CLEAN);
    }

    // 当点击时,先开启旋转动画后进行扫描效果
    public void clean()
    {
        // Clicks during the animation chain do nothing; the snapshots must be taken before
        // killRunningApps(0) so toastShow can compare before and after.
        if (mState == STATE_DEFALUT)
        {
            //在清理前得到正在运行的应用列表
            mRunningTaskInfo = mTaskKillerManager.getAppInfos();
            //在清理前得到当前可用内存数
            mOldValue = mTaskKillerManager.getAvailableMemory();
            //保存清理前的应用数
            mOldNumber = getRunningAppNumber();
            //执行清理
            mTaskKillerManager.killRunningApps(0);
            //触发清理动画
            runFlipAction(false);
        }
    }

    // 按照格式设置字符串
    private String getMemoryPercentString(int memoryPercent)
    {
        String mValue = memoryPercent + "%";
        return mValue;
    }

    // 得到使用内存比例
    private int getMemoryPercent()
    {
        // Re-reads both values on every call; total must be non-zero, as the long division throws
        // ArithmeticException on zero. Example: total 4000 and available 1000 give 100 - 25 = 75.
        mTotalMemoryValue = mTaskKillerManager.getTotalMemory();
        mUseAbleMemoryValue = mTaskKillerManager.getAvailableMemory();
        // 已用内存百分比
        int memoryPercent = (int) (100 - mUseAbleMemoryValue * 100 / mTotalMemoryValue);
        return memoryPercent;
    }

    @Override
    public void dispose()
    {
        // Stops the widget and ring actions and unregisters the TaskCleaner listener before
        // releasing nodes; mTaskKillerManager is null afterwards, so no method that uses it may
        // run after dispose.
        stopAllActions();
        mProgressRadial.stopAllActions();
        mTaskKillerManager.removeListener(mTaskKillerListener);
        mTaskKillerManager = null;
        if (mBgSprite != null)
        {
            mBgSprite.removeFromParent();
            mBgSprite.dispose();
        }
        if (mCleanNode != null)
        {
            mCleanNode.removeFromParent();
            mCleanNode.dispose();
        }
        if (mRadarNode != null)
        {
            mRadarNode.removeFromParent();
            mRadarNode.dispose();
        }
        if (mTextTTF != null)
        {
            mTextTTF.removeFromParent();
            mTextTTF.dispose();
        }
        super.dispose();
    }

    @Override
    public void onResume()
    {

    }

    /**
     * Called by TaskCleaner when its data changes; recomputes the used percentage and writes it to
     * both the ring and the label.
     */
    private TaskUpdateListener mTaskKillerListener = new TaskUpdateListener()
    {
        @Override
        public void onTaskUpdate()
        {
            int memoryPercent = getMemoryPercent();
            mProgressRadial.setPercentage(memoryPercent);
            mTextTTF.setString(getMemoryPercentString(memoryPercent));
        }
    };
    
    // 上报点击统计后执行清理
    @Override
    public void onClick(InputView inputView, TouchEvent event)
    {
        // The related-app card is prepared on every click, including clicks that clean() ignores
        // while animating.
        setAssociationAppInfo(inputView);
        LauncherSdk.reportAction(UIAndroidHelper.getContext(),
                                 0,
                                 "2003",
                                 "",
                                 0,
                                 "");
        clean();
    }

    // 卡片关联
    private void setAssociationAppInfo(InputView inputView)
    {
        // Looks the app up by a fixed package name; when none is found the scaled bitmap and
        // texture are still built, but nothing is handed to RelatedAppManager.
        String appPackageName = "com.milarix.lqwidget.clear";
        final Context context = UIAndroidHelper.getContext();
        final com.melrelix.livesdk.modules.app.AppInfo info = LauncherSdk.getAppByPackage(context,
                                                                                                appPackageName);
        Resources resources = context.getResources();

        // 按图标尺寸缩放bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.lq_cleanup);
        Bitmap resize = bitmap;
        int newWidth = mIconRect.width;
        int newHeight = mIconRect.height;
        int width = resize.getWidth();
        int height = resize.getHeight();
        // Maps the drawable onto the icon rect: a 192 by 192 bitmap and a 144 by 144 rect give
        // 0.75 on each axis.
        float scaleWidth = newWidth / (float) width;
        float scaleHeight = newHeight / (float) height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The true filter flag smooths the scaled copy.
        resize = Bitmap.createBitmap(resize,
                                     0,
                                     0,
                                     resize.getWidth(),
                                     resize.getHeight(),
                                     matrix,
                                     true);

        // Converting to a Pixmap lets the engine draw the Android bitmap as a sprite texture.
        Texture texture = new Texture(UIGraphics2D.bitmapToPixmap(resize));
        Sprite iconSprite = new Sprite(texture);
        // 得到当前icon所在屏幕坐标
        float[] iconPosTemp = new float[]
        { getParentNode().getX(), getParentNode().getY() };
        // The array is converted in place from the grandparent's space into world space, giving
        // the card's on-screen start point.
        getParentNode().getParentNode().convertToWorldSpace(iconPosTemp);
        if (info != null)
        {
            // The card gets that world position and a fixed 100 by 100 size; the manager also
            // keeps the icon sprite and the clicked view.
            RelatedAppInfo relatedAppInfo = new RelatedAppInfo(appPackageName,
                                                               true,
                                                               info,
                                                               iconPosTemp,
                                                               new float[]
                                                               { 100.0f, 100.0f });
            if (relatedAppInfo != null)
            {
                RelatedAppManager relatedMgr = RelatedAppManager.getInstance();
                relatedMgr.setAppInfo(relatedAppInfo);
                // 设置卡片的ICON
                relatedMgr.setIconSprite(iconSprite);
                relatedMgr.setIconView(inputView);
            }
        }
    }

    private void showAssociationInfo()
    {
        RelatedAppManager relatedMgr = RelatedAppManager.getInstance();
        // 当前场景
        final LauncherScene scene = (LauncherScene) UIStage.getInstance()
                .getCurrentScene();
        // The scene is captured now, before the delay; the card is attached only when the manager
        // holds an app with a non-empty package name.
        if (relatedMgr != null)
        {
            RelatedAppInfo relatedAppInfo = relatedMgr.getAppInfo();
            if (relatedAppInfo != null && !relatedAppInfo.getPackageName().equals("")
                    && relatedAppInfo.getApp() != null)
            {
                // libGDX Timer runs the task after 2 seconds, and attach is then posted to the Gdx
                // UI thread through UIAndroidHelper.
                Timer.schedule(new Timer.Task()
                {
                    @Override
                    public void run()
                    {
                        UIAndroidHelper.runOnGdxUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // 在Gdx线程运行

                                relatedMgr.attach(scene);
                            }
                        });
                    }
                }, 2.0f);
            }
        }
    }

    //在 设置改变时 使用的观察者对象
    private NotificationReceiver mSettingsChangeObserver = new NotificationReceiver()
    {
        @Override
        public void onReceive(Object sender)
        {
            setIconShadowVisible();
        }
    };
    
	private void setIconShadowVisible()
	{
		final Context context = UIAndroidHelper.getContext();
		// Visibility follows the LauncherConfigPrefs icon-shadow preference, applied at
		// construction and again on each settings notification.
		if (mShadowBackground != null && context != null)
		{
			mShadowBackground.setVisible(LauncherConfigPrefs.getIconShadow(context));
		}
	}

	protected void makeShadowBackground()
	{
		// The shadow exists only in default resource mode and comes from the shared launcher
		// atlas, not the widget atlas.
		if (LauncherConfigPrefs.isDefaultResourceMode(UIAndroidHelper.getContext()))
		{
			final TextureRegion selectRegion = TextureAtlasCache.getRegion("launcher.atlas",
					"lq_shadow");
			if (selectRegion != null)
			{
				mShadowBackground = new Sprite(selectRegion);
				mShadowBackground.ignoreAnchorPointForPosition(true);
				mShadowBackground.setSize(IconRenderer.getIconShadowWidth(), IconRenderer.getIconShadowHeight());
				// Centres horizontally: widget width 200 and shadow width 160 give x 20, raised by
				// the renderer's bottom offset.
				mShadowBackground.setPosition((getWidth() - IconRenderer.getIconShadowWidth()) / 2, IconRenderer.getIconShadowOffsetBottom());
				// Added with order -1, below the children added at the default order.
				addChild(mShadowBackground, -1);
			}
		}
	}
    
	// 忽略传入的坐标,始终按自身尺寸的一半定位
    @Override
    public void setPosition(float x, float y)
    {
    	// Layout code cannot move this node; a 200 by 300 widget always sits at 100, 150.
    	super.setPosition(getWidth() / 2, getHeight() / 2);
    }

    private void toastShow()
    {
        final Context context = UIAndroidHelper.getContext();
        final Resources resources = context.getResources();
        // Both counts come from getRunningAppNumber, which measures the list saved in clean(); a
        // negative difference is clamped to 0.
        int currentNumber = getRunningAppNumber();// 返回当前应用程序数目
        int number = mOldNumber - currentNumber;
        if (number < 0)
        {
            number = 0;
        }
        // Freed memory is the post-clean available value minus the snapshot from clean(), turned
        // into display text by MemoryFormatter.
        mCurrentValue = mTaskKillerManager.getAvailableMemory();
        long value = mCurrentValue - mOldValue;
        String string = MemoryFormatter.format(value);
        // The "1M" branch shows a best-state message, the first hit using message _1 and setting
        // isRepet so following hits use _2; any other result reports count and amount and clears
        // isRepet.
        if (string == "1M")
        {
            if (isRepet)
            {
                // Every toast uses x 0 and y one sixth of the screen height, e.g. 320 on a
                // 1920-pixel-high screen.
                ToastUtils.show(context,
                             resources.getString(R.string.live_task_killer_clean_up_to_the_best_2),
                             0,
                             (int) Gdx.graphics.getHeight() / 6);
            }
            else
            {
                ToastUtils.show(context,
                             resources.getString(R.string.live_task_killer_clean_up_to_the_best_1),
                             0,
                             (int) Gdx.graphics.getHeight() / 6);
                isRepet = true;
            }
        }
        else
        {
            ToastUtils.show(context,
                         resources.getString(R.string.live_task_killer_clean_up_1) + number
                                 + resources.getString(R.string.live_task_killer_clean_up_2)
                                 + string
                                 + resources.getString(R.string.live_task_killer_clean_up_3),
                         0,
                         (int) Gdx.graphics.getHeight() / 6);
            isRepet = false;
        }
        // After the toast, the related-app card prepared at click time is scheduled.
        showAssociationInfo();
    }
    
    //只返回应用数量
    public int getRunningAppNumber()
    {
    	// Returns 0 before the first clean(), when no list has been saved yet.
    	return mRunningTaskInfo != null ? mRunningTaskInfo.size() : 0;
    }
}
