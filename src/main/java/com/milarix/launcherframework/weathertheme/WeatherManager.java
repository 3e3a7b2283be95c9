/*
 * Owns the single active weather effect layer and feeds it page, drag, touch and lifecycle events.
 * The constructor reads the enabled flag and effect id from launcher preferences and builds the
 * matching layer through setWeather. It also subscribes to the nature_effect and nature_effect_id
 * settings so later changes swap or toggle the effect. Each frame, visit shows the effect only
 * while the page control is unscaled and the effect is enabled; otherwise it hides it.
 */
package com.milarix.launcherframework.weathertheme;

import android.content.Context;

import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.desktopsetting.SettingsBroadcaster;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.DelegatingTouchListener;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragListener;
import com.milarix.uiengine.widgets.draglayer.DragSource;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

/**
*
* Project: LauncherFramework
* 自然图标的管理类
*/
public class WeatherManager extends Node implements DragListener
{
    /**
     * Starts at -1, the id that means no effect, so a stored id of -1 makes the first setWeather
     * return at once and leaves weatherEffect null.
     */
    protected int weatherId = -1;
    /**
     * Holds the only effect instance; setWeather disposes the previous one before replacing it.
     */
    private WeatherLayer weatherEffect = null;
    
    protected DragLayer dragLayer = null;
    protected LauncherScene scene = null;
    protected PageControl pageControl = null;
    /**
     * Updated in onPageChanged, but only while an effect exists.
     */
    protected int currentPage = -1;
    
    /** <展示天气还是特效,默认为特效关闭的 > */
    private boolean natureEffectEnabled = false;

    /**
     * 构造器
     * 
     * @param scene LauncherScene
     * @param pageControl PageControl
     */
    public WeatherManager(LauncherScene scene, PageControl pageControl)
    {
        this.scene = scene;
        this.pageControl = pageControl;
        
        this.dragLayer = this.scene.getDragLayer();
        // The manager registers as a drag listener so that a finished drag is forwarded to the
        // effect as onScrollEnd.
        this.dragLayer.addDragListener(this);
        
        //监听翻页的事件
        this.pageControl.addPageListener(pageListener);
        
        final Context context = UIAndroidHelper.getContext();
        
        //获得设置值
        this.natureEffectEnabled = LauncherConfigPrefs.getNatureEffect(context);
        // The id is read after the enabled flag, so an effect is built even when effects are
        // switched off; visit then keeps it hidden.
        int gId = LauncherConfigPrefs.getNatureEffectId(context);
        
        //设置天气图标显示
        setWeather(gId);
        
        // Both keys share one receiver, which tells them apart by the string payload.
        SettingsBroadcaster.registerObserver(this, settingsListener, "nature_effect", null);
        SettingsBroadcaster.registerObserver(this, settingsListener, "nature_effect_id", null);
    }
    
    /**
     * <设置当前的天气特效>
     * @param gId
     * @return void
     */
    public void setWeather(final int gId)
    {
        // Setting the same id again keeps the running effect instead of rebuilding it.
        if (weatherId == gId) return;
        
        if (weatherEffect != null) weatherEffect.dispose();
        
        weatherId = gId;
        
        // Ids map to effects: -1 gives none, 0 sunny, 1 cloudy, 2 rain and 3 snow. Each effect is
        // built on the CellLayout3 of the page showing at that moment.
        switch(weatherId)
        {
        case -1:
            weatherEffect = null;
            break;
            
        case 0:
            weatherEffect = new SunnyWeatherTheme(scene, (CellLayout3)pageControl.getPage(pageControl.getCurrentPage()));
            break;
            
        case 1:
            weatherEffect = new CloudyWeatherLayer(scene, (CellLayout3)pageControl.getPage(pageControl.getCurrentPage()));
            break;
            
        case 2:
            weatherEffect = new RainWeather(scene, (CellLayout3)pageControl.getPage(pageControl.getCurrentPage()));
            break;
            
        case 3:
            weatherEffect = new SnowWeatherTheme(scene, (CellLayout3)pageControl.getPage(pageControl.getCurrentPage()));
            break;
        }
        
        // A new effect starts its animation right away; visibility is still decided each frame in
        // visit.
        if (weatherEffect != null)
        {
            weatherEffect.startAnimation();
        }
    }
    
    private NotificationReceiver settingsListener = new NotificationReceiver()
    {
        @Override
        public void onReceive(Object userObject)
        {
            if (userObject instanceof String)
            {
                final Context context = UIAndroidHelper.getContext();

                if (context != null)
                {
                    String changeSettingsKey = (String) userObject;

                    if (changeSettingsKey.equals("nature_effect"))
                    {
                        natureEffectEnabled = LauncherConfigPrefs.getNatureEffect(context);
                    }
                    else if (changeSettingsKey.equals("nature_effect_id"))
                    {
                        final int id = LauncherConfigPrefs.getNatureEffectId(context);
                        
                        // A stored id of -2 is ignored, so the current effect stays in place.
                        if (id != -2)
                        {
                            // setWeather creates and disposes scene nodes and textures, so it is
                            // posted to the GDX UI thread rather than run on the thread that
                            // delivered the setting change.
                            UIAndroidHelper.runOnGdxUiThread(new Runnable(){

                                @Override
                                public void run()
                                {
                                    setWeather(id);
                                }
                            });
                        }
                    }
                }
            }
        }
    };
    
    
    @Override
    public void visit(SpriteBatch batch)
    {
        super.visit(batch);
        
        // The effect only shows when the page control is at a scale of exactly 1 on both axes and
        // effects are enabled. Any zoom, or a disabled flag, hides it on the next frame.
        if(pageControl.getScaleX() == 1 && pageControl.getScaleY() == 1 && natureEffectEnabled)
        {
            // 显示天气特效
            showEffect();
        }
        else
        {
            hideEffect();
        }
    }

    @Override
    public void onDragStart(DragSource source, Node dragView, Object dragInfo, int dragAction)
    {
    }

    @Override
    public void onDragEnd()
    {
        // The end of a drag is reported to the effect as the end of a scroll.
        if (weatherEffect != null) weatherEffect.onScrollEnd();
    }

    public void onScreenRefresh()
    {
        if (weatherEffect != null) weatherEffect.onScreenRefresh();
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        if (weatherEffect != null)
        {
            // An in-flight touch particle stops emitting and its reference is cleared before
            // pausing, so a resume does not continue that touch.
            if (weatherEffect.touchedParticle != null) weatherEffect.touchedParticle.stopEmitting();
            weatherEffect.touchedParticle = null;
            weatherEffect.pauseWeather();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if (weatherEffect != null) weatherEffect.resumeWeather();
        // After resuming, refreshVisibility restarts the animation if effects are enabled.
        refreshVisibility();
    }

    @Override
    public void dispose()
    {
        // Both listeners registered in the constructor are removed here, before the node itself is
        // disposed.
        dragLayer.removeDragListener(this);
        pageControl.removePageListener(pageListener);
        
        super.dispose();
    }
    
    /**
     * 刷新自然图标渲染
     */
    public void refreshVisibility()
    {
        if (weatherEffect != null)
        {
            // A disabled effect is hidden. An enabled one is asked to start; for RainWeather this
            // only begins a new cycle once the previous tween has finished.
            if (! natureEffectEnabled)
            {
                weatherEffect.setVisible(false);
            }
            else if (weatherEffect != null)
            {
                weatherEffect.startAnimation();
            }
        }
    }
    
    /**
     * 隐藏自然图标
     */
    public void hideEffect()
    {
        // Visibility is only changed when it differs, so calling this every frame from visit does
        // not repeatedly reset the flag.
        if (weatherEffect != null && weatherEffect.isVisible())
        {
            weatherEffect.setVisible(false);
        }
    }
    
    /**
     * 显示自然图标
     */
    public void showEffect()
    {
        if (weatherEffect != null && ! weatherEffect.isVisible())
        {
            weatherEffect.setVisible(true);
        }
    }

    protected PageControl.PageListenerAdapter pageListener = new PageControl.PageListenerAdapter()
    {
        @Override
        public void onScrollStart(PageControl pageControl)
        {
            super.onScrollStart(pageControl);

            // Each page scroll callback is forwarded to the effect only while one exists.
            if (weatherEffect != null) weatherEffect.onPageScrollStart(pageControl);
        }

        @Override
        public void onOffsetChanged(PageControl pageControl, float offset)
        {
            super.onOffsetChanged(pageControl, offset);
            
            if (weatherEffect != null) weatherEffect.onPageScrolled(pageControl, offset);
        }

        @Override
        public void onPageChanged(PageControl pageControl, int index)
        {
            super.onPageChanged(pageControl, index);
            
            if (weatherEffect != null)
            {
                currentPage = index;
                weatherEffect.onPageChanged(pageControl, index);
            }
        }
    };
    
    //触屏事件
    protected DelegatingTouchListener touchListener = new DelegatingTouchListener()
    {
        @Override
        public boolean handleTouchDown(InputView sender, TouchEvent event)
        {
            super.handleTouchDown(sender, event);
            
            if (weatherEffect != null) weatherEffect.onTouchDown(sender, event);
            // Touch-down is reported as handled whether or not an effect exists.
            return true;
        }
        
        @Override
        public void handleTouchDragged(InputView sender, TouchEvent event)
        {
            super.handleTouchDragged(sender, event);
            
            if (weatherEffect != null) weatherEffect.onTouchMove(sender, event);
        }

        @Override
        public void handleTouchUp(InputView sender, TouchEvent event)
        {
            super.handleTouchUp(sender, event);
            
            if (weatherEffect != null) weatherEffect.onTouchUp(sender, event);
        }
    };
}
