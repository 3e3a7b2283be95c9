/*
 * A launcher widget that shows weather on two faces, a current-weather face and a detail face, and
 * flips between them with a 3D turn about the X axis driven by vertical drags, flings or a tap on
 * the weather part. Tapping the location or date lifts the widget out of its home-screen parent
 * into a full-screen weather view and animates it there, and it returns to its saved spot when
 * dismissed. Weather arrives through LauncherSdk callbacks, is cached in SharedPreferences, and is
 * read back at construction so the faces show the last known values before any request answers.
 * The touch handler, the tweens and the callbacks all share mCurrentId (the face in front),
 * mDirection and mParentNodeId, which gates touches and clicks while the widget is in the full
 * view.
 */
package com.milarix.lqwidget.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewConfiguration;

import com.badlogic.gdx.Gdx;
import com.milarix.launcher.lqwidget.PluginView;
import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.desktopsetting.SettingsBroadcaster;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.utils.LocalStringLoader;
import com.milarix.launcherframework.utils.ToastUtils;
import com.milarix.launcherframework.views.window.RequestWindowHelper;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.lqwidget.common.WeatherWidgetConfig;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.Action.NoOpActionListener;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.actions.ease.EaseBackOut;
import com.milarix.uiengine.actions.ease.EaseElasticOut;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickDetector;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.melrelix.livesdk.modules.weather.WeatherCallback;
import com.melrelix.livesdk.modules.weather.WeatherUpdateListener;
import com.melrelix.livesdk.modules.weather.model.CityInfo;
import com.melrelix.livesdk.modules.weather.model.CurrentWeather;
import com.melrelix.livesdk.modules.weather.model.ForecastInfo;
import com.melrelix.livesdk.modules.weather.model.WeatherIcon;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherHSLQWidgetView extends PluginView implements TweenListener, WeatherCallback, WeatherUpdateListener {
    /**
     * Values of mCurrentId, naming which face is in front; every flip swaps between exactly these
     * two.
     */
    private static final int CURRENT_WEATHER = 1;
    private static final int DETAIL_WEATHER = 2;
    /**
     * Multiplied by mDensity in RotateListener, so on a density of 2.0 a release must move faster
     * than 200 in the velocity tracker's units to count as a fling.
     */
    private static final float FLING_THRESHOLD_VELOCITY = 100.0f;
    /**
     * Sign multiplied into mYMove and into the rotation sign; it is positive when the drag that
     * became valid moved toward larger stage y.
     */
    private static final int DIRECTION_POSITIVE = 1;
    private static final int DIRECTION_NEGATIVE = -1;
    private static final double ANGLE_VECTOR_DELTA = 30.0f;

    /**
     * Values of mParentNodeId: whether the widget sits in its home-screen parent or inside
     * mWeatherFullView, where drags, the clock tap and the weather tap are ignored.
     */
    private static final int IN_HOMESCREEN = 3;
    private static final int IN_FULLVIEW = 4;
    
    private WeatherDetailView mWeatherDetailView;
    private CurrentWeatherView mCurrentWeatherView;
    private WeatherFullView mWeatherFullView;
    private WidgetInfo mInfo;
    
    private float mDensity;
    /**
     * Scaled platform touch slop; vertical travel must exceed it before a drag starts a flip.
     */
    protected final float mTouchSlop;
    /**
     * One twentieth of the screen width, used as the z push applied to both faces during a flip;
     * the width is an int, so 1090 pixels gives 54. Being static, every constructor call
     * overwrites it for all instances.
     */
    private static float sTHICK;
    private int mCurrentId = CURRENT_WEATHER;
    private boolean mIsValidMove; // 当手指滑动距离达到最小值时，置为true，表示是有效移动
    /**
     * Set on the first touch down and cleared on up or cancel, so a second pointer cannot restart
     * the gesture.
     */
    private boolean mPressed;
    /**
     * Set once a drag reaches a full flip (offset 1); on release the flip then completes or
     * reverts without the fling test.
     */
    private boolean mScrolling;
    /**
     * Fixed at the moment a drag becomes valid and kept for the rest of the gesture; it starts at
     * 0, which makes notifyOnPageOffset apply no rotation until a drag or tap sets it.
     */
    private int mDirection;
    
    /**
     * Parent, position and anchor saved by goToWeatherFullView so animationToNormalScreen can put
     * the widget back exactly where it was.
     */
    private Node mBeginParent = null;
    private float mBeginPosX = 0;
    private float mBeginPosY = 0;
    private float mAnchorPointX = 0;
    private float mAnchorPointY = 0;
    private int mParentNodeId = IN_HOMESCREEN;
    
    /**widget preference*/
    private final String WEATHER_WIDGET_PREFERENCE = "weatherWidgetPreference";
    /**
     * Key for the chosen city id in the weatherWidgetPreference file; onWeatherUpdate drops
     * answers for any other city.
     */
    private final String CITY_ID_KEY = "city_id_key";
    /**
     * Name of the separate preference file that caches the last weather.
     */
    private final String WEATHER = "weather";
    private static final String CURRENT_WEATHERVIEW_TWEEN_KEY = "current_weatherview_tween_key";
    private static final String WEATHER_DETAILVIEW_TWEEN_KEY = "weather_detailview_tween_key";
    private static final String CURRENT_WEATHER_ICON_KEY = "current_weather_icon_key";
    private static final String CURRENT_WEATHER_TEXT_KEY = "current_weather_text_key";
    private static final String CURRENT_WEATHER_TEMPERATURE_KEY = "current_weather_temperature_key";
    private static final String CURRENT_WEATHER_TEMPERATURE_UNIT_KEY = "current_weather_temperature_unit_key";
    private static final String WEATHER_CITYID_KEY = "weather_cityid_key";
    private static final String WEATHER_CITYNAME_KEY = "weather_cityname_key";
    /**
     * The forecast keys get the day index appended, so day 0 is stored as "forecast_max_temp_key0"
     * and so on.
     */
    private static final String FORECAST_MAX_TEMP_KEY = "forecast_max_temp_key";
    private static final String FORECAST_MIN_TEMP_KEY = "forecast_min_temp_key";
    private static final String FORECAST_WEATHER_ICON_KEY = "forecast_weather_icon_key";
    private static final String FORECAST_TEMPERATURE_UNIT_KEY = "forecast_temperature_unit_key";
    private static final String FORECAST_DATE_KEY = "forecast_date_key";
    
    /**
     * Name of the localized string shown as a toast when a request fails in the full view.
     */
    private static final String WEATHER_FAILED = "weather_failed";
    
    /**
     * Shared by the location view and the date. It does nothing while the detail face is in front,
     * and otherwise toggles between the full view and the home screen.
     */
    ClickDetector mLocationViewListener = new ClickDetector(){
        @Override
        public void onClick(InputView view, TouchEvent event) {
            if (mCurrentId != DETAIL_WEATHER) {
                // The choice rests on the actual parent node, not on mParentNodeId.
                if (getParentNode() instanceof WeatherFullView) {
                    returnToHomeScreen();
                } else {
                    goToWeatherFullView();
                }
            }
        }
    };
    /**
     * Cleared when a return move starts and set again in that move's onActionStop, so calls made
     * during the 0.3 s move are dropped.
     */
    private boolean isAnimationToNormalCompleted = true; // 恢复正常区域的动画是否执行完成
    /**
     * Runs when the "nature_effect_id" setting changes; if the setting now reads -2, it reposts
     * the cached weather under "weather_update" so that listeners get data without waiting for a
     * request.
     */
    private NotificationReceiver mWeatherSwitchListener = new NotificationReceiver() {
        @Override
        public void onReceive(Object userObject) {
            Context context = UIAndroidHelper.getContext();
            if (LauncherConfigPrefs.getNatureEffectId(context) == -2) {
                WeatherInfo weather = getWeather();
                NotificationCenter.getInstance().postNotification("weather_update", weather);
            }
        }
    };
    
    /**
     * Builds both faces and wires their clicks, installs the drag handler, creates the full view
     * that is reused on every open, then starts weather requests and fills the faces from the
     * cache.
     */
    public WeatherHSLQWidgetView(WidgetInfo info) {
        super();
        enableTouch();
        SettingsBroadcaster.registerObserver(this,mWeatherSwitchListener,"nature_effect_id", null);
        mInfo = info;
        // mDensity must be set before the RotateListener is created below, because that listener
        // computes its fling threshold from mDensity in a field initializer.
        mDensity = Gdx.graphics.getDensity();
        sTHICK = Gdx.graphics.getWidth() / 20;
        Context context = UIAndroidHelper.getContext();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mCurrentWeatherView = new CurrentWeatherView(info);
        // The current face is anchored at its centre and placed at the widget's centre, while the
        // detail face keeps position 0,0 as its bottom-left; the detail face stays hidden until a
        // flip shows it.
        mCurrentWeatherView.ignoreAnchorPointForPosition(false);
        mCurrentWeatherView.setAnchorPoint(0.5f, 0.5f);
        mCurrentWeatherView.setPosition(info.width / 2, info.height / 2);
        mWeatherDetailView = new WeatherDetailView(info);
        mWeatherDetailView.ignoreAnchorPointForPosition(true);
        mWeatherDetailView.setPosition(0, 0);
        mWeatherDetailView.setVisible(false);
        addChild(mWeatherDetailView);
        addChild(mCurrentWeatherView);
        setSize(info.width, info.height);
        RotateListener rotateListener = new RotateListener();
        setOnGestureListener(rotateListener);
        mWeatherFullView = new WeatherFullView(info,this);
        mCurrentWeatherView.getClockPart().getLocationView().setOnClickListener(mLocationViewListener);
        mCurrentWeatherView.getClockPart().getDate().setOnClickListener(mLocationViewListener);
        
        mCurrentWeatherView.getClockPart().getClock().setOnClickListener(new ClickDetector() {
            
            @Override
            public void onClick(InputView view, TouchEvent event) {
                // The checks run inside the posted Runnable, so they use the state at the moment
                // it runs on the Android UI thread, not at the moment of the click.
                UIAndroidHelper.runOnAndroidUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mParentNodeId != IN_FULLVIEW && mCurrentId != DETAIL_WEATHER) {
                            Intent intent = new Intent();
                            // Asks the platform for an alarm-setting screen; nothing happens in
                            // the full view or when the detail face is in front.
                            intent.setAction(android.provider.AlarmClock.ACTION_SET_ALARM);
                            UIAndroidHelper.startActivity(intent);
                            LauncherSdk.reportAction(context, 0, "2704", null, 0, null);
                        }
                    }
                });
                
            }
        });
        
        mCurrentWeatherView.getWeatherPart().setOnClickListener(new ClickDetector() {
            
            @Override
            public void onClick(InputView view, TouchEvent event) {
                // A tap flips the face positively as if flung from offset 0, so it always
                // completes to the detail face.
                if (mParentNodeId != IN_FULLVIEW && mCurrentId != DETAIL_WEATHER) {
                    LauncherSdk.reportAction(context, 0, "2703", null, 0, null);
                    mDirection = DIRECTION_POSITIVE;
                    notifyOnPageChangeByFling(0);
                }
            }
        });
        
        // The city id is "" when none has been saved, and that value is still placed in the
        // one-element list and passed to both requests.
        String cityId = getCurrentLocation();
        ArrayList<String> cityIdList = new ArrayList<String>();
        cityIdList.add(cityId);
        LauncherSdk.fetchWeatherForCities(context, cityIdList, this);
        // The language name comes from the resource manager; the answer arrives through
        // getWeatherSucc, or through onErr on failure.
        String language = ResourceManager.getInstance().getStringByName("language");
        if(cityId.equals("")) {
            LauncherSdk.fetchWeatherById(UIAndroidHelper.getActivityContext(), "",language, this);
        }else{
            LauncherSdk.fetchWeatherById(UIAndroidHelper.getActivityContext(), cityId,language, this);
        }
        // getWeather builds a new object every time and fills any missing value with a default
        // ("-", "?", icon -1), so on first launch the faces show placeholders.
        WeatherInfo weatherInfo = getWeather();
        if (weatherInfo != null) {
            mCurrentWeatherView.onRefreshWeather(weatherInfo);
            mWeatherDetailView.onRefreshWeather(weatherInfo);
        }
    }

    public WeatherFullView getWeatherFullView() {
        return mWeatherFullView;
    }

    /**
     * A failure is reported only while the full view is open; on the home screen the cached values
     * just stay shown.
     */
    @Override
    public void onErr() {
        if(mParentNodeId == IN_FULLVIEW) {
            String message = LocalStringLoader.loadLocalizedString(UIAndroidHelper.getContext(), mInfo.resourceDir, WEATHER_FAILED, mInfo.isSdcard);
            ToastUtils.show(message);
        }
    }

    @Override
    public void onWeatherUpdate(final WeatherInfo weather) {
        // Only the chosen city's weather is shown: an answer for a city asked for before can come last.
        if (!weather.getCity().getId().equals(getCurrentLocation())) {
            return;
        }
        // The data is cached first, then the view refresh is posted with Gdx.app.postRunnable so
        // the faces change on the render loop and not on the callback's thread.
        saveWeather(weather);
        Gdx.app.postRunnable(new Runnable() {
            
            @Override
            public void run() {
                mCurrentWeatherView.onRefreshWeather(weather);
                mWeatherDetailView.onRefreshWeather(weather);
            }
        });
    }

    /**request weather*/
    @Override
    public void getWeatherSucc(final WeatherInfo weather) {
        // A null result is ignored; otherwise the result is broadcast, cached and shown without
        // the city filter that onWeatherUpdate applies.
        if (weather != null) {
            NotificationCenter.getInstance().postNotification("weather_update", weather);
            saveWeather(weather);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    mCurrentWeatherView.onRefreshWeather(weather);
                    mWeatherDetailView.onRefreshWeather(weather);
                }
            });
            // After a success, two more requests are started with this widget as the listener: a
            // general fetch and one for the saved city id.
            String cityId = getCurrentLocation();
            ArrayList<String> cityIdList = new ArrayList<String>(1);
            cityIdList.add(cityId);
            LauncherSdk.fetchWeather(UIAndroidHelper.getActivityContext(), this);
            LauncherSdk.fetchWeatherForCities(UIAndroidHelper.getActivityContext(), cityIdList, this);
        }
    }

    /**
     * Turns vertical drags on the widget into flip offsets between 0 and 1; drags that are too
     * short or too sideways are ignored.
     */
    class RotateListener extends GestureHandler {
        private float mValue;
        private float mLastX;
        private float mLastY;
        protected float mXMove;
        private float mYMove;
        /**
         * Evaluated when the listener is built, so mDensity must already be set; with a density of
         * 3 the threshold is 300.
         */
        private float mFlingThresholdVelocity = FLING_THRESHOLD_VELOCITY * mDensity;
        private float mFlingVelocity;
        private com.milarix.uiengine.widgets.scrollable.VelocityTracker mVelocityTracker = new com.milarix.uiengine.widgets.scrollable.VelocityTracker();

        public RotateListener() {
            super();
        }

        @Override
        public void onTouchDown(TouchEvent event, float x, float y, int pointer, int button) {
            // Stops any flip tween still running on the widget, so a new drag starts from wherever
            // that tween left the faces.
            stopAllActions();
            if (!mPressed && mParentNodeId != IN_FULLVIEW) {
                mPressed = true;
                float xPos = event.getStageX();
                float yPos = event.getStageY();
                // Stage coordinates are used throughout, so movement stays comparable even while
                // the faces rotate.
                mVelocityTracker.start(xPos, yPos, Gdx.input.getCurrentEventTime());


                mLastX = xPos;
                mLastY = yPos;
                mYMove = 0;
                mXMove = 0;
            }
        }

        @Override
        public void onTouchDragged(TouchEvent event, float x, float y, int pointer, int button) {
            if (mPressed) {

                float xPos = event.getStageX();
                float yPos = event.getStageY();
                mVelocityTracker.update(xPos, yPos, Gdx.input.getCurrentEventTime());



                // mXMove and mYMove add up the travel since touch down, step by step between
                // events.
                float yDiff = yPos - mLastY;
                float xDiff = xPos - mLastX;
                mXMove += xDiff;
                mYMove += yDiff;


                if (!mIsValidMove) {
                    // The drag is accepted when vertical travel exceeds the slop and |x|/|y| < tan
                    // 30° ≈ 0.577, that is, when it runs within 30° of vertical. With a slop of 16
                    // and mYMove 40, mXMove 20 gives 0.5 and is accepted, while mXMove 30 gives
                    // 0.75 and is not. If mYMove is 0, the first test fails, so the division is
                    // never reached.
                    if (Math.abs(mYMove) > mTouchSlop && Math.abs(mXMove) / Math.abs(mYMove) < Math.tan(Math.PI / 6)) {
                        mIsValidMove = true;
                    }

                    // Until the drag is accepted, only the last point moves forward, and the
                    // totals keep growing on later events.
                    if (!mIsValidMove) {
                        mLastX = xPos;
                        mLastY = yPos;
                        return;
                    }


                    if (mYMove > 0) {
                        mDirection = DIRECTION_POSITIVE;
                    } else {
                        mDirection = DIRECTION_NEGATIVE;
                    }
                    cancelOtherTouchFocus(this);
                }

                // Travel back past the start is clamped to 0, so the offset never turns negative.
                if (mDirection == DIRECTION_POSITIVE && mYMove < 0) {
                    mYMove = 0;
                } else if (mDirection == DIRECTION_NEGATIVE && mYMove > 0) {
                    mYMove = 0;
                }


                // A full flip needs 1.75 times the widget height. With a height of 200 the
                // distance is 350, so mYMove 175 in the drag direction gives an offset of 0.5. At
                // 1 or above, mValue keeps the last offset below 1.
                float distance = getHeight() * 1.75f;
                float value = (mYMove * mDirection) / distance;
                if (value >= 1.0f) {
                    mScrolling = true;
                    notifyOnPageOffset(1);
                } else {
                    mValue = value;
                    notifyOnPageOffset(value);
                }
                mLastX = xPos;
                mLastY = yPos;
            }
        }

        @Override
        public void onTouchUp(TouchEvent event, float x, float y, int pointer, int button) {
            if (mPressed) {
                if (mIsValidMove) {
                    // After a full-flip drag, mValue holds the last offset below 1, which is at
                    // least 0.5 unless the drag crossed from under 0.5 straight to 1 in one step;
                    // notifyOnPageChange then snaps forward or back from there.
                    if (mScrolling) {
                        notifyOnPageChange(mValue);
                    } else {
                        float xPos = event.getStageX();
                        float yPos = event.getStageY();
                        mVelocityTracker.update(xPos, yPos, Gdx.input.getCurrentEventTime());


                        // A release velocity along mDirection above the threshold forces the flip
                        // to complete, even from a small mValue; slower releases snap according to
                        // whether mValue reached 0.5.
                        mFlingVelocity = mVelocityTracker.getVelocityY();

                        boolean flingToNext = false;
                        if (mFlingVelocity * mDirection > mFlingThresholdVelocity) {
                            flingToNext = true;
                        }

                        if (flingToNext) {
                            notifyOnPageChangeByFling(mValue);
                        } else {
                            notifyOnPageChange(mValue);
                        }
                    }
                }


                // mIsValidMove belongs to the outer class, so it has to be cleared here, or the
                // next drag would skip the slop test.
                mIsValidMove = false;
                mPressed = false;
                mScrolling = false;
            }
        }

        @Override
        public void onTouchCancelled(TouchEvent event, int pointer, int button) {
            if (mPressed) {
                // A cancelled drag skips the offset tween and goes straight to the short settle
                // that restores the face currently in front.
                notifyOnPageCancel();
                mPressed = false;
                mIsValidMove = false;
                mScrolling = false;
            }
        }
    }
    
    @Override
    public void updateTweenAction(float value, String key, Object userData) {
        if (key.equals(CURRENT_WEATHERVIEW_TWEEN_KEY)) {
            currentWeatherViewRecover(value);
        } else if (key.equals(WEATHER_DETAILVIEW_TWEEN_KEY)) {
            weatherDetailViewRecover(value);
        }else{
            notifyOnPageOffset(value);
        }
    }


    public void returnToHomeScreen() {
        // The flag is reset before the dismiss starts, so clicks and drags are accepted again from
        // this point.
        mParentNodeId = IN_HOMESCREEN;
        mWeatherFullView.playDissmissLocationSelector(this);
    }

    /**
     * Saves the position and anchor in the old parent, converts the position to world space, then
     * moves the widget into the full view at that same world position, so it starts its move
     * without a jump.
     */
    public void goToWeatherFullView() {
        mParentNodeId = IN_FULLVIEW;
        
        mBeginPosX = getX();
        mBeginPosY = getY();
        mAnchorPointX = getAnchorPointX();
        mAnchorPointY = getAnchorPointY();
        // The conversion and the saved parent need the node before removeFromParent detaches it.
        float[] pos = getParentNode().convertToWorldSpace(mBeginPosX, mBeginPosY);
        mBeginParent = getParentNode();
        removeFromParent();
        setPosition(pos[0], pos[1]);
        setAnchorPoint(0.5f, 0.5f);
        mWeatherFullView.addChild(this);
        LauncherSdk.reportAction(UIAndroidHelper.getContext(), 0, "2702", null, 0, null);
        RequestWindowHelper.showWindow(mWeatherFullView);
        // The blur background is requested in both cases; the flag passed depends on whether the
        // wallpaper controller has wallpaper info.
        if(WallpaperController.getInstance().hasWallpaperInfo()){
            mWeatherFullView.addBlurBackground(true);
        }else{
            mWeatherFullView.addBlurBackground(false);
        }
        animationToFullScreen(pos[0]);
    }

    /**
     * The reverse of goToWeatherFullView. It restores the saved anchor first, converts the current
     * position, taken as world coordinates as set when entering the full view, into the old
     * parent's space, re-adds the widget there and moves it for 0.3 s to the saved position.
     */
    public void animationToNormalScreen() {
        if (isAnimationToNormalCompleted) {
            isAnimationToNormalCompleted = false;
            RequestWindowHelper.hideWindow();
            removeFromParent();

            setAnchorPoint(mAnchorPointX, mAnchorPointY);
            final float curPosX = getX();
            final float curPosY = getY();
            float[] pos = mBeginParent.convertToNodeSpace(curPosX, curPosY);
            setPosition(pos[0], pos[1]);
            mBeginParent.addChild(this);
            MoveTo moveTo = MoveTo.create4(0.3f,mBeginPosX,mBeginPosY);
            moveTo.addListener(new NoOpActionListener(){
                @Override
                public void onActionStop(Action action) {
                    isAnimationToNormalCompleted = true;
                    // Setting the position again on stop places the widget exactly at its saved
                    // spot once the move ends.
                    setPosition(mBeginPosX, mBeginPosY);
                }
            });
            stopAllActions();
            runAction(moveTo);
        }
    }

    private void animationToFullScreen(float endPosX) {
        // Keeps x and puts the widget above screen centre by half the selector height plus a gap.
        // With a screen height of 1920, a selector of 300 and a gap of 20, y is 960 + 150 + 20 =
        // 1130; the screen height is an int, so the halving rounds down.
        final float endPosY = Gdx.graphics.getHeight() / 2 + mWeatherFullView.getLocationSelectedView().getHeight() / 2f + WeatherWidgetConfig.sFullViewContentGap;
        final float endPosX1 = endPosX;
        MoveTo moveTo = MoveTo.create4(0.3f,endPosX1,endPosY);
        EaseBackOut backOut = EaseBackOut.create(moveTo);
        // The listener sits on the inner MoveTo while the EaseBackOut wrapper is what runs, so the
        // location selector appears only after the overshooting move ends.
        moveTo.addListener(new NoOpActionListener(){
               @Override
            public void onActionStop(Action action) {
                setPosition(endPosX1,endPosY);
                mWeatherFullView.playShowLocationSelector();
            }
        });
        stopAllActions();
        runAction(backOut);
    }
    
    /**
     * Called before every offset frame so both faces are visible and opaque before that frame sets
     * its own opacities.
     */
    private void resetComponent(){
        mWeatherDetailView.setVisible(true);
        mCurrentWeatherView.setVisible(true);
        mWeatherDetailView.setOpacity(1);
        mCurrentWeatherView.setOpacity(1);
    }
    
    /**
     * Turns an offset from 0 to 1 into both faces' 3D poses. In the positive direction with the
     * current face in front, the front face turns by -180 × offset and fades to 1 − offset, while
     * the back face turns by -180 × (offset + 1) and fades in to offset. At 0.25 the front face is
     * at -45 with opacity 0.75 and the back face at -225 with opacity 0.25; at 1 the back face
     * reaches -360 at full opacity. The negative direction mirrors the signs, and both faces are
     * pushed sHICK along z.
     */
    protected void notifyOnPageOffset(float offset) {
        resetComponent();
        float offsetRadian = offset;
        float distance = sTHICK;
        if (mDirection == DIRECTION_POSITIVE) {
            if (mCurrentId == CURRENT_WEATHER) {
                mCurrentWeatherView.disableTransformVisual3D();
                mCurrentWeatherView.rotateXVisual3D(-180 * offsetRadian);
                mCurrentWeatherView.translateVisual3D(0, 0, distance);
                mCurrentWeatherView.setOpacity(1 - offsetRadian);
                mWeatherDetailView.disableTransformVisual3D();
                mWeatherDetailView.rotateXVisual3D(-180 * (offsetRadian + 1));
                mWeatherDetailView.translateVisual3D(0, 0, distance);
                mWeatherDetailView.setOpacity(offsetRadian);
            } else if (mCurrentId == DETAIL_WEATHER) {
                mCurrentWeatherView.disableTransformVisual3D();
                mCurrentWeatherView.rotateXVisual3D(-180 * (offsetRadian + 1));
                mCurrentWeatherView.translateVisual3D(0, 0, distance);
                mCurrentWeatherView.setOpacity(offsetRadian);
                mWeatherDetailView.disableTransformVisual3D();
                mWeatherDetailView.rotateXVisual3D(-180 * offsetRadian);
                mWeatherDetailView.translateVisual3D(0, 0, distance);
                mWeatherDetailView.setOpacity(1 - offsetRadian);
            }
        } else if (mDirection == DIRECTION_NEGATIVE) {
            if (mCurrentId == CURRENT_WEATHER) {
                mCurrentWeatherView.disableTransformVisual3D();
                mCurrentWeatherView.rotateXVisual3D(180 * offsetRadian);
                mCurrentWeatherView.translateVisual3D(0, 0, distance);
                mCurrentWeatherView.setOpacity(1 - offsetRadian);
                mWeatherDetailView.disableTransformVisual3D();
                mWeatherDetailView.rotateXVisual3D(180 * (offsetRadian + 1));
                mWeatherDetailView.translateVisual3D(0, 0, distance);
                mWeatherDetailView.setOpacity(offsetRadian);
            } else if (mCurrentId == DETAIL_WEATHER) {
                mCurrentWeatherView.disableTransformVisual3D();
                mCurrentWeatherView.rotateXVisual3D(180 * (offsetRadian + 1));
                mCurrentWeatherView.translateVisual3D(0, 0, distance);
                mCurrentWeatherView.setOpacity(offsetRadian);
                mWeatherDetailView.disableTransformVisual3D();
                mWeatherDetailView.rotateXVisual3D(180 * offsetRadian);
                mWeatherDetailView.translateVisual3D(0, 0, distance);
                mWeatherDetailView.setOpacity(1 - offsetRadian);
            }
        }
    }
    
    private void notifyOnPageChange(float offset) {
        mIsValidMove = false;
        mPressed = false;
        mScrolling = false;
        // Offsets of 0.5 or more finish the flip with an elastic 0.8 s tween to 1, and anything
        // less springs back to 0. The tween key "" sends each frame through notifyOnPageOffset.
        if (offset >= 0.5) {
            TweenAction tweenAction = TweenAction.make(0.8f, "", null, offset, 1, this);
            EaseElasticOut easeElasticOut = EaseElasticOut.create(tweenAction);
            tweenAction.addListener(new NoOpActionListener(){
                @Override
                public void onActionStop(Action action) {
                    // mCurrentId is swapped before notifyOnPageCancel runs, so the settle shows
                    // the new front face at full opacity and hides the other.
                    if (mCurrentId == CURRENT_WEATHER) {
                        mCurrentId = DETAIL_WEATHER;
                        onCurrentIdChange(mCurrentId);
                    } else if (mCurrentId == DETAIL_WEATHER) {
                        mCurrentId = CURRENT_WEATHER;
                        onCurrentIdChange(mCurrentId);
                    }
                    notifyOnPageCancel();
                }
            });
            stopAllActions();
            runAction(easeElasticOut);
        } else {
            TweenAction tweenAction = TweenAction.make(0.8f, "", null, offset, 0, this);
            EaseElasticOut easeElasticOut = EaseElasticOut.create(tweenAction);
            tweenAction.addListener(new NoOpActionListener(){
                @Override
                public void onActionStop(Action action) {
                    notifyOnPageCancel();
                }
            });
            stopAllActions();
            runAction(easeElasticOut);
        }
    }
    
    private void notifyOnPageChangeByFling(float offset) {
        mIsValidMove = false;
        mPressed = false;
        mScrolling = false;
        // Always finishes the flip over 2.5 s from the given offset, which is 0 for a tap. The
        // report's last argument is "1" when the detail face ends in front and "0" when the
        // current face does.
        TweenAction tweenAction = TweenAction.make(2.5f, "", null, offset, 1, this);
        EaseElasticOut easeElasticOut = EaseElasticOut.create(tweenAction);
        tweenAction.addListener(new NoOpActionListener() {
            @Override
            public void onActionStop(Action action) {
                if (mCurrentId == CURRENT_WEATHER) {
                    mCurrentId = DETAIL_WEATHER;
                    onCurrentIdChange(mCurrentId);
                    LauncherSdk.reportAction(UIAndroidHelper.getContext(), 0, "2705", null, 0, "1");
                } else if (mCurrentId == DETAIL_WEATHER) {
                    mCurrentId = CURRENT_WEATHER;
                    onCurrentIdChange(mCurrentId);
                    LauncherSdk.reportAction(UIAndroidHelper.getContext(), 0, "2705", null, 0, "0");
                }
                notifyOnPageCancel();
            }
        });
        stopAllActions();
        runAction(easeElasticOut);
    }
    
    private void onCurrentIdChange(int currentId) {
      
    }

    /**
     * Ends every flip or cancel with a 0.1 s tween from 0 to 1, run on the face in front, that
     * eases that face's z push away. On stop it clears both faces' transforms and sets the front
     * face to opacity 1 and the back face to 0.
     */
    private void notifyOnPageCancel() {
        if (mCurrentId == CURRENT_WEATHER) {
            TweenAction tweenAction = TweenAction.make(0.1f, CURRENT_WEATHERVIEW_TWEEN_KEY, null, 0, 1, this);
            tweenAction.addListener(new NoOpActionListener() {
                
                @Override
                public void onActionStop(Action action) {
                    mCurrentWeatherView.disableTransformVisual3D();
                    mWeatherDetailView.disableTransformVisual3D();
                    mCurrentWeatherView.setOpacity(1.0f);
                    mWeatherDetailView.setOpacity(0.0f);
                }
            });
            mCurrentWeatherView.stopAllActions();
            mCurrentWeatherView.runAction(tweenAction);

        } else {
            TweenAction tweenAction = TweenAction.make(0.1f, WEATHER_DETAILVIEW_TWEEN_KEY, null, 0, 1, this);
            tweenAction.addListener(new NoOpActionListener(){

                @Override
                public void onActionStop(Action action) {
                    mCurrentWeatherView.disableTransformVisual3D();
                    mWeatherDetailView.disableTransformVisual3D();
                    mWeatherDetailView.setOpacity(1.0f);
                    mCurrentWeatherView.setOpacity(0.0f);
                    
                }});
            mWeatherDetailView.stopAllActions();
            mWeatherDetailView.runAction(tweenAction);
        }
    }
    
    private void currentWeatherViewRecover(float h) {
        // The z push shrinks linearly from sTHICK to 0; with sTHICK 54 and h 0.5 it is 27.
        float distance = sTHICK - sTHICK * h;
        mCurrentWeatherView.disableTransformVisual3D();
        mCurrentWeatherView.translateVisual3D(0, 0, distance);
    }

    private void weatherDetailViewRecover(float h) {
        float distance = sTHICK - sTHICK * h;
        mWeatherDetailView.disableTransformVisual3D();
        mWeatherDetailView.translateVisual3D(0, 0, distance);
    }
    
    /**weather*/
    public void saveCurrentLocation(String cityId) {
        Context context = UIAndroidHelper.getContext();
        SharedPreferences prefs = context.getSharedPreferences(WEATHER_WIDGET_PREFERENCE, Context.MODE_PRIVATE);
        prefs.edit().putString(CITY_ID_KEY, cityId).commit();
    }
    
    private String getCurrentLocation() {
        Context context = UIAndroidHelper.getContext();
        SharedPreferences prefs = context.getSharedPreferences(WEATHER_WIDGET_PREFERENCE, Context.MODE_PRIVATE);
        // Returns "" when no city has been saved.
        return prefs.getString(CITY_ID_KEY, "");
    }
    
    
    private void saveWeather(WeatherInfo weatherInfo) {
        Context context = UIAndroidHelper.getContext();
        SharedPreferences prefs = context.getSharedPreferences(WEATHER, Context.MODE_PRIVATE);
        CurrentWeather currentWeather = weatherInfo.getCurrentWeather();
        // The current conditions and the city go in one commit; each forecast day then gets its
        // own commit under its indexed keys.
        prefs.edit().putInt(CURRENT_WEATHER_ICON_KEY, currentWeather.getIcon())
            .putString(CURRENT_WEATHER_TEXT_KEY, currentWeather.getText())
            .putString(CURRENT_WEATHER_TEMPERATURE_KEY, currentWeather.getTemperature())
            .putString(CURRENT_WEATHER_TEMPERATURE_UNIT_KEY, currentWeather.getTemperatureUnit())
            .putString(WEATHER_CITYID_KEY, weatherInfo.getCity().getId())
            .putString(WEATHER_CITYNAME_KEY, weatherInfo.getCity().getName())
            .commit();
        
        
        List<ForecastInfo> forecastInfos = weatherInfo.getForecastList();
        // A null list writes no days. Days beyond the new list's length keep their older values,
        // so a three-day save leaves days 3 and 4 from an earlier save.
        for(int i=0; forecastInfos!=null && i<forecastInfos.size(); i++){
            ForecastInfo forecastInfo = forecastInfos.get(i);
            int weaterIcon = forecastInfo.getIcon().getIconCode();
            prefs.edit().putString(FORECAST_MAX_TEMP_KEY+i, forecastInfo.getMaxTemp())
                .putString(FORECAST_MIN_TEMP_KEY+i, forecastInfo.getMinTemp())
                .putInt(FORECAST_WEATHER_ICON_KEY+i, weaterIcon)
                .putString(FORECAST_TEMPERATURE_UNIT_KEY+i, forecastInfo.getTempUnit())
                .putLong(FORECAST_DATE_KEY+i, forecastInfo.getDate().getTimeInMillis())
                .commit();
        }
    }
    
    /**
     * Rebuilds a WeatherInfo from the cache, always with five forecast days, using defaults for
     * anything never saved: icon -1, "-" temperatures, "?" text and city name, "℃" units.
     */
    private WeatherInfo getWeather() {
        WeatherInfo weatherInfo = new WeatherInfo();
        CurrentWeather currentWeather = new CurrentWeather();
        weatherInfo.setCurrentWeather(currentWeather);
        Context context = UIAndroidHelper.getContext();
        SharedPreferences prefs = context.getSharedPreferences(WEATHER, Context.MODE_PRIVATE);
        int currentWeaterIcon = prefs.getInt(CURRENT_WEATHER_ICON_KEY, -1);
        currentWeather.setIcon(currentWeaterIcon);
        String currentWeatherText = prefs.getString(CURRENT_WEATHER_TEXT_KEY, "?");
        currentWeather.setText(currentWeatherText);
        String currentWeatherTem = prefs.getString(CURRENT_WEATHER_TEMPERATURE_KEY, "-");
        currentWeather.setTemperature(currentWeatherTem);
        String currentWeatherTemUnit = prefs.getString(CURRENT_WEATHER_TEMPERATURE_UNIT_KEY, "℃");
        currentWeather.setTemperatureUnit(currentWeatherTemUnit);
        
        CityInfo cityInfo = new CityInfo();
        String cityId = prefs.getString(WEATHER_CITYID_KEY, "");
        cityInfo.setId(cityId);
        String cityName = prefs.getString(WEATHER_CITYNAME_KEY, "?");
        cityInfo.setName(cityName);
        weatherInfo.setCity(cityInfo);
        
        List<ForecastInfo> forecastInfos = new ArrayList<ForecastInfo>();
        for(int i=0; i<5; i++){
            ForecastInfo forecastInfo = new ForecastInfo();
            String maxTem = prefs.getString(FORECAST_MAX_TEMP_KEY+i, "-");
            forecastInfo.setMaxTemp(maxTem);
            String minTem = prefs.getString(FORECAST_MIN_TEMP_KEY+i, "-");
            forecastInfo.setMinTemp(minTem);
            int weatherIcon = prefs.getInt(FORECAST_WEATHER_ICON_KEY + i, -1);
            WeatherIcon icon = new WeatherIcon();
            icon.setIconCode(weatherIcon);
            forecastInfo.setIcon(icon);
            String tempUnit = prefs.getString(FORECAST_TEMPERATURE_UNIT_KEY + i, "℃");
            forecastInfo.setTempUnit(tempUnit);
            // A day with no stored date gets the current time; either way the date is formatted as
            // yyyy-MM-dd in the default locale and time zone.
            long timeMills = prefs.getLong(FORECAST_DATE_KEY + i, System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(timeMills);
            String dateStr = sdf.format(date);
            forecastInfo.setDate(dateStr);
            forecastInfos.add(forecastInfo);
        }
        weatherInfo.setForecastList(forecastInfos);
        return weatherInfo;
    }
    
    /**
     * Requests weather for the given city in the resource language without storing that city;
     * saveCurrentLocation does that separately, and getWeatherSucc shows the answer whichever city
     * it names.
     */
    public void refershWeather(CityInfo cityInfo) {
        String language = ResourceManager.getInstance().getStringByName("language");
        LauncherSdk.fetchWeatherById(UIAndroidHelper.getActivityContext(), cityInfo.getId(),language, this);
    }
    
    @Override
    public void dispose() {
        // After the parent's disposal, one more fetchWeather is started with this widget as the
        // callback.
        super.dispose();
        Context context = UIAndroidHelper.getContext();
        LauncherSdk.fetchWeather(context, this);
    }
    

}
