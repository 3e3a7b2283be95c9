/*
 * Full-screen overlay over the weather widget. It holds a location selector placed on the widget
 * and a search list that starts hidden, and switches between them with fade and move actions.
 * Clicks outside the content box, the back key and home-key events lead back to the home screen,
 * or animate back to the weather details when the list is showing. A wallpaper listener decides
 * how the background is drawn, and the blur resources it may create are released once the
 * selector's dismiss animation ends.
 */
package com.milarix.lqwidget.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.launcherframework.keyevent.HomeKeyEvents;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.lqwidget.common.WeatherWidgetConfig;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.Action.NoOpActionListener;
import com.milarix.uiengine.actions.interval.ClipIn;
import com.milarix.uiengine.actions.interval.ClipOut;
import com.milarix.uiengine.actions.interval.FadeIn;
import com.milarix.uiengine.actions.interval.FadeOut;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.ClickDetector;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.UIPixmapTexture;
import com.milarix.uiengine.graphics.filter.UIBlurColorFilter;
import com.milarix.uiengine.nodes.ColorQuad;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.RenderTexture;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.NotificationReceiver;

public class WeatherFullView extends InputView implements NotificationReceiver{
    /**
     * Duration of the fades and moves that switch between the weather details and the list.
     */
    private static float FADE_DURATION = 0.2f;
    private WeatherHSLQWidgetView mWeatherView;
    private ColorQuad mBackgroundView;
    private Texture mBlurredTexture;
    private Sprite mBlurredSprite;
    private RenderTexture mRenderTexture;
    private Pixmap mBackgroundBlurPixmap;
    private SearchListView mListView;
    private LocationSelectedView mLocationSelectedView;
    private int mScreenWidth;
    /**
     * Screen height from ScreenUtils, compared with the graphics height to shift the whole view.
     */
    private int mScreenHeight;
    
    public WeatherFullView(WidgetInfo info, WeatherHSLQWidgetView weatherView) {
    	enableTouch();//猜测是响应点击事件
        enableKeypad();
        HomeKeyEvents.registerObserver(this, this, null);
    	mWeatherView = weatherView;
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        ignoreAnchorPointForPosition(true);
        setPosition(0, 0);//在屏幕左下角
        mScreenWidth = Gdx.graphics.getBackBufferWidth();
        //虚拟按键,
        mScreenHeight = ScreenUtils.getScreenHeight();
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        ignoreAnchorPointForPosition(true);
        // The offset is the height difference divided by 1.1; e.g. a graphics height of 1920 and a
        // screen height of 1800 give y = -120 / 1.1, about -109.
        setPosition(0, -(Gdx.graphics.getHeight() - mScreenHeight) / 1.1f);//如果有虚拟按键，则界面上移
        
        //弹出lacationSelectView
        mLocationSelectedView = new LocationSelectedView(info);
        mLocationSelectedView.setWeatherView(weatherView);
        mLocationSelectedView.setAnchorPoint(0.5f, 0.5f);
        mLocationSelectedView.ignoreAnchorPointForPosition(false);
        // Centres the selector horizontally and puts its centre half a widget height below the
        // view's middle, raised by three quarters of the content gap.
        mLocationSelectedView.setPosition(getWidth() / 2, getHeight() / 2 - weatherView.getHeight() / 2 + WeatherWidgetConfig.sFullViewContentGap * 3 / 4);//与weatherView重叠在一起
        addChild(mLocationSelectedView);//添加到全屏界面中
        mLocationSelectedView.setVisible(false);
        //弹出list
        mListView = new SearchListView(info);
        mListView.setWeatherView(weatherView);
        mListView.ignoreAnchorPointForPosition(false);
        mListView.setAnchorPoint(0.0f, 1.0f);
        // With a top-left anchor, the list's top edge sits TOP_MARGIN above the selector's top
        // edge; animationToShowWeatherFullView moves it back to this same y.
        mListView.setPosition(0, mLocationSelectedView.getY() + mLocationSelectedView.getHeight() / 2 + SearchListView.TOP_MARGIN);
        mListView.setVisible(false);
        addChild(mListView);//添加到全屏界面中
        
        //设置点击事件
        mLocationSelectedView.getSearchView().setOnClickListener(new ClickDetector(){
        	@Override
        	public void onClick(InputView view, TouchEvent event) {
        		animationToShowSearchView();
        	}
        });
        this.setOnClickListener(new ClickCallback() {
			
			@Override
			public void onClick(InputView view, TouchEvent event) {
				/**
				 * 获取点击位置，判断是否落在天气内容区域内
				 */
				float x = event.getStageX();
				float y = event.getStageY();
				// The box is centred horizontally on the selector's width and vertically on the
				// combined height of widget and selector; e.g. a width of 1080 with a 600-wide
				// selector gives left 240 and right 840.
				float left = (WeatherFullView.this.getWidth() - mLocationSelectedView.getWidth()) / 2;
				float right = left + mLocationSelectedView.getWidth();
				float bottom = (WeatherFullView.this.getHeight() - mWeatherView.getHeight() - mLocationSelectedView.getHeight())/2; 
				float top = mWeatherView.getHeight() + mLocationSelectedView.getHeight() + bottom;
				if (x >= left && x <= right && y >= bottom && y <= top) {//如果是点击了按钮区域
				} else {
					//如果搜索列表显示了，不准备隐藏
					if (!mListView.isVisible()) {
						// Taps inside the box do nothing; outside it, the view returns home only
						// while the list is hidden.
						mWeatherView.returnToHomeScreen();
					}
				}
			}
		});
        
        // Every wallpaper notification rebuilds the background, passing true when the controller
        // reports wallpaper info.
        WallpaperController.addWallpaperListener(null, new NotificationReceiver() {

			@Override
			public void onReceive(Object userObject) {
				// 判断当前壁纸是否为动态壁纸
				if (WallpaperController.getInstance().hasWallpaperInfo()) {
						addBlurBackground(true);
				} else {
						addBlurBackground(false);
				}
				
			}

        }, null);
    }
    
    
    /**
     * 从细节天气动画到显示搜索框动画，命名不好了
     */
    void animationToShowSearchView() {
    	//显示list
		mListView.setVisible(true);
		
		//隐藏天气细节
		
		FadeOut weatherDestoryAction = FadeOut.create(FADE_DURATION);
		// Each fade-out hides its node only when the action stops, so the widget and selector stay
		// visible nodes until their fade finishes.
		weatherDestoryAction.addListener(new NoOpActionListener() {

			@Override
			public void onActionStop(Action action) {
				mWeatherView.setVisible(false);
			}

		});
		
		FadeOut locationDestoryAction = FadeOut.create(FADE_DURATION);
		locationDestoryAction.addListener(new NoOpActionListener() {

			@Override
			public void onActionStop(Action action) {
				mLocationSelectedView.setVisible(false);
			}

		});
		this.mWeatherView.runAction(weatherDestoryAction);
		this.mLocationSelectedView.runAction(locationDestoryAction);
		//显示列表
		mWeatherView.setVisible(true);
		FadeIn fadeIn = FadeIn.create(FADE_DURATION);
		this.mListView.runAction(fadeIn);
		// Moves the list to x 0 and y equal to the graphics height, which puts its top edge at the
		// top of the view given its top-left anchor.
		MoveTo moveTo = MoveTo.create4(FADE_DURATION, 0, Gdx.graphics.getHeight());
		// The sequence uses its own FadeIn instance, since fadeIn already runs alone on the line
		// above.
		Sequence2 sequence2 = Sequence2.sequence(FadeIn.create(FADE_DURATION), moveTo);
		this.mListView.runAction(sequence2);
    }
    
    /**
     * 从显示搜索框动画到细节天气动画
     */
    public void animationToShowWeatherFullView(){
    	//位移和不可见
		FadeOut fadeOut = FadeOut.create(FADE_DURATION);
		// Returns the list to the y set in the constructor before it fades out.
		MoveTo moveTo = MoveTo.create4(FADE_DURATION, 0, mLocationSelectedView.getY() + mLocationSelectedView.getHeight()/2 + SearchListView.TOP_MARGIN);
		Sequence2 parallel = Sequence2.sequence(moveTo, fadeOut);
		parallel.addListener(new NoOpActionListener(){
			@Override
			public void onActionStop(Action action) {
				// The list is hidden only after the whole sequence stops. Restoring the details is
				// posted to the GL thread's runnable queue, so it runs on a later pass.
				mListView.setVisible(false);
				//显示细节天气和搜索按钮
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						//显示天气细节
						mWeatherView.setVisible(true);
						
						FadeIn weatherDestoryAction = FadeIn.create(FADE_DURATION);
						weatherDestoryAction.addListener(new NoOpActionListener() {
							
							@Override
							public void onActionStop(Action action) {
								
							}
						});
						
						FadeIn locationDestoryAction = FadeIn.create(FADE_DURATION);
						locationDestoryAction.addListener(new NoOpActionListener() {
							
							@Override
							public void onActionStop(Action action) {
								
							}
						});
						// Any actions still running on each node are stopped before its fade-in
						// starts, so two opacity actions never run on it at once.
						mWeatherView.stopAllActions();
						WeatherFullView.this.mWeatherView.runAction(weatherDestoryAction);
						mLocationSelectedView.stopAllActions();
						WeatherFullView.this.mLocationSelectedView.runAction(locationDestoryAction);				
					}
				});
			}
		});
    	// Clears any running list animation, such as the move from animationToShowSearchView,
    	// before starting this one.
    	mListView.stopAllActions();
    	this.mListView.runAction(parallel);
    }
    
    public void playShowLocationSelector(){
		// Posted, so the selector is shown and animated from the GL thread's runnable queue; the
		// clip-in and fade-in run together in a Spawn over 0.3.
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				mLocationSelectedView.setVisible(true);
				ClipIn clipOut = ClipIn.create(0.3f, 2);
				FadeIn fadeIn = FadeIn.create(0.3f);
				Spawn spake = Spawn.spawn(clipOut, fadeIn);
				mLocationSelectedView.stopAllActions();
				WeatherFullView.this.mLocationSelectedView.runAction(spake);
			}
		});

    }
    
    /**
     * Clips and fades the selector out together. Then, on a posted runnable, it hides the
     * selector, has the given widget animate back to normal and releases any blur resources.
     */
    public void playDissmissLocationSelector(final WeatherHSLQWidgetView weatherWidgetView){
		ClipOut clipOut = ClipOut.create(0.3f, 3);
		FadeOut fadeOut = FadeOut.create(0.3f);
		Spawn spake = Spawn.spawn(clipOut, fadeOut);
		spake.addListener(new NoOpActionListener(){

			@Override
			public void onActionStop(Action action) {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						mLocationSelectedView.setVisible(false);
						weatherWidgetView.animationToNormalScreen();
						disposeBlurTexture();//释放模糊背景纹理占用的资源
					}
				});
			}

			@Override
			public void onActionUpdate(Action action, float step) {
				super.onActionUpdate(action, step);
				// Keeps the selector visible for the whole animation and hides it on the final
				// update, where step reaches 1.0.
				if(step == 1.0f){
					mLocationSelectedView.setVisible(false);
				}else{
					mLocationSelectedView.setVisible(true);
				}
			}

			
		});
		mLocationSelectedView.stopAllActions();
		this.mLocationSelectedView.runAction(spake);
    }
    
    public LocationSelectedView getLocationSelectedView(){
    	return mLocationSelectedView;
    }

	/**
	 * Releases each blur resource that exists and nulls its field, so repeated calls do nothing
	 * more; the sprite is also detached from this view.
	 */
	private void disposeBlurTexture(){
		if(mRenderTexture != null){
    		mRenderTexture.dispose();
    		mRenderTexture = null;
    	}
    	
    	if(mBackgroundBlurPixmap != null){
    		mBackgroundBlurPixmap.dispose();
    		mBackgroundBlurPixmap = null;
    	}
    	
    	if(mBlurredTexture != null){
    		mBlurredTexture.dispose();
    		mBlurredTexture = null;
    	}

		if(mBlurredSprite != null){
			mBlurredSprite.removeFromParent();
			mBlurredSprite.dispose();
			mBlurredSprite = null;
		}
	}
    /**
     *  处理返回键
     */
    @Override
    public void onKeyBackUp() {
    	super.onKeyBackUp();
    	// Back works like the outside tap and the home-key notification: with the list open it
    	// animates back to the details, otherwise it returns home.
    	if(mListView.isVisible()){
    		animationToShowWeatherFullView();
    	}else{
    		mWeatherView.returnToHomeScreen();
    	}
    }
    
    
    public void addBlurBackground(boolean isDynamicWallpaper){
    	if(Gdx.graphics.getWidth() >= 0 || isDynamicWallpaper){        //暂且不处理
    		// The black quad is created once and added below the other children at z -1; later
    		// calls only reset its opacity and size.
    		if(mBackgroundView == null){
    			mBackgroundView = new ColorQuad(Color.BLACK);
    			addChild(mBackgroundView, -1);
    		}
    	
    		mBackgroundView.setOpacity(0.93f);
    		mBackgroundView.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    		mBackgroundView.ignoreAnchorPointForPosition(true);
    	}else{
    		if(mBackgroundView != null && mBackgroundView.getParentNode() != null){
    			mBackgroundView.removeFromParent();
    			mBackgroundView = null;
    		}
    		
    		// Old blur resources are released before new ones are captured, so each capture
    		// replaces the previous texture.
    		disposeBlurTexture();
    		 Node node = this.getParentNode().getParentNode();// 取两层父节点作为截取模糊背景的来源
        	 mRenderTexture = new RenderTexture(node);
        	
        	// The captured pixmap is blurred in place, uploaded as a texture and shown as a
        	// full-screen sprite behind the content at z -1.
        	mBackgroundBlurPixmap = mRenderTexture.capturePixmap(true);
        	new UIBlurColorFilter(64).apply(mBackgroundBlurPixmap);
        	       	
        	UIPixmapTexture data = new UIPixmapTexture(mBackgroundBlurPixmap);
        	mBlurredTexture = new Texture(data);
        	mBlurredSprite = new Sprite(mBlurredTexture);
        	mBlurredSprite.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        	mBlurredSprite.ignoreAnchorPointForPosition(true);
        	addChild(mBlurredSprite, -1);	
    	}

    }
	
	@Override
	public void onReceive(Object userObject) {
		// Home-key notifications act only while this view is visible and attached.
		if(isVisible() && (getParentNode()!=null)) {
			if(mListView.isVisible()) {
				animationToShowWeatherFullView();
			}else {
				mWeatherView.returnToHomeScreen();
			}
		}
	}
}
