/*
 * Draws a cloudy-weather scene: six cloud sprites drift behind the launcher page and one animated
 * sprite moves on the icon layer, each along a straight line read from "weather_cloudy.xml". The
 * constructor first parses that file into CloudProperty records, scaling positions by the screen
 * size. It then builds a sprite for each record from the "cloudy.atlas" texture atlas and adds the
 * sprites to the layers the base class created. startAnimation drives a ten-second tween whose
 * 0..1 progress goes to updateLayerVisibility, which places every sprite for that progress, while
 * a listener fades the layer in and out at the ends.
 */
package com.milarix.launcherframework.weathertheme;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.PackedTextureAtlas;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.FileResolver;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

import java.util.ArrayList;

public class CloudyWeatherLayer extends WeatherLayer {

	/**
	 * xml解析过程中每一个node可能包含的属性类型
	 */
	private final String nameKey = "name";
	private final String resKey = "res";
	private final String widthKey = "w";
	private final String heightKey = "h";
	private final String srcXKey = "srcx";
	private final String srcYKey = "srcy";
	private final String dstXKey = "dstx";
	private final String dstYKey = "dsty";
	private final String alphaKey = "alpha";
	private final String entryTimeKey = "entry_time";
	private final String exitTimeKey = "exit_time";

	private final int spriteLimit = 10;

	/**
	 * 保存所有cloud节点的信息
	 */
	private ArrayList<CloudProperty> properties = new ArrayList<CloudProperty>();

	/**
	 * 云朵与icon_ani精灵
	 */
	private Sprite cloud1Sprite = null;
	private Sprite cloud2Sprite = null;
	private Sprite cloud3Sprite = null;
	private Sprite cloud4Sprite = null;
	private Sprite cloud5Sprite = null;
	private Sprite cloud6Sprite = null;

	/**
	 * Sprite placed on the icon layer, built from the record named "icon_ani".
	 */
	private Sprite iconAnimSprite = null;

	private FileResolver fileUtils = FileResolver.getInstance();
	private PackedTextureAtlas atlas = null;

	/**
	 * icon_ani的y坐标
	 */
	private float iconY = 0;
	
	public CloudyWeatherLayer(LauncherScene scene, CellLayout3 curCellLayout) {
		super(scene, curCellLayout);

		// Properties must be loaded before sprites, because loadSprites builds one sprite per
		// parsed record; the base constructor has already set screenWidth and screenHeight, which
		// the positions are scaled by.
		loadProperties();
		loadSprites();

		/**
		 * 保存图层位置信息
		 */
		refresh();

		//将所有sprite添加到children中
		bgLayer.addChild(cloud1Sprite);
		bgLayer.addChild(cloud2Sprite);
		bgLayer.addChild(cloud3Sprite);
		bgLayer.addChild(cloud4Sprite);
		bgLayer.addChild(cloud5Sprite);
		bgLayer.addChild(cloud6Sprite);

		// Only the icon animation sprite goes on the icon layer, above the background layer that
		// holds the clouds.
		iconLayer.addChild(iconAnimSprite);
	}

	@Override
	public void onEnter(){
		super.onEnter();
	}
	
	@Override
	public void onExit(){
		super.onExit();
	}
	
	@Override
	public void updateLayerVisibility(float percent){
		super.updateLayerVisibility(percent);

		// Runs after the base class has shown or hidden the layers for the current page scale; the
		// sprites are moved in both cases.
		moveClouds(percent);
		moveIconAnim(percent);
	}

	@Override
	public void dispose() {
		this.stopAllActions();
		if(properties.size() != 0){
			properties.clear();
		}

		if(cloud1Sprite != null) {
			cloud1Sprite.removeFromParent();
			cloud1Sprite.dispose();
			cloud1Sprite = null;
		}

		if(cloud2Sprite != null) {
			cloud2Sprite.removeFromParent();
			cloud2Sprite.dispose();
			cloud2Sprite = null;
		}

		if(cloud3Sprite != null) {
			cloud3Sprite.removeFromParent();
			cloud3Sprite.dispose();
			cloud3Sprite = null;
		}

		if(cloud4Sprite != null) {
			cloud4Sprite.removeFromParent();
			cloud4Sprite.dispose();
			cloud4Sprite = null;
		}

		if(cloud5Sprite != null) {
			cloud5Sprite.removeFromParent();
			cloud5Sprite.dispose();
			cloud5Sprite = null;
		}

		if(cloud6Sprite != null) {
			cloud6Sprite.removeFromParent();
			cloud6Sprite.dispose();
			cloud6Sprite = null;
		}

		if(iconAnimSprite != null) {
			iconAnimSprite.removeFromParent();
			iconAnimSprite.dispose();
			iconAnimSprite = null;
		}

		// The atlas is released only after every sprite cut from it has been disposed.
		if(atlas != null) {
			atlas.dispose();
			atlas = null;
		}

		// The base dispose then detaches and disposes the three layers themselves.
		super.dispose();
	}

	/**
	 * 使用atlas加载所有精灵
	 */
	private void loadSprites(){
		UIAndroidHelper.getActivityContext();
		FileHandle file = fileUtils.resolveFile("cloudy.atlas");
		atlas = new PackedTextureAtlas(file);

		//根据properties始终的属性加载所有精灵
		for(CloudProperty property : properties){
			String name = property.name;
			try{
				// A record named "wallpaper" gets no sprite here, and a record whose region is
				// missing from the atlas leaves its field null.
				if(!name.equals("wallpaper")) {
					TextureAtlas.AtlasRegion region = atlas.findRegion(property.resName);

					if (region != null) {
						Sprite sprite = new Sprite(region);
						sprite.setSize(property.width, property.height);
						sprite.setPosition(property.srcX, property.srcY);
						sprite.setOpacity(property.alpha);
						// The record is stored on the sprite, so the move methods can later read
						// its path and timing from the sprite alone.
						sprite.setUserData(property);

						if (name.equals("cloud1")) {
							cloud1Sprite = sprite;
						} else if (name.equals("cloud2")) {
							cloud2Sprite = sprite;
						} else if (name.equals("cloud3")) {
							cloud3Sprite = sprite;
						} else if (name.equals("cloud4")) {
							cloud4Sprite = sprite;
						} else if (name.equals("cloud5")) {
							cloud5Sprite = sprite;
						} else if (name.equals("cloud6")) {
							cloud6Sprite = sprite;
						} else if (name.equals("icon_ani")) {
							iconAnimSprite = sprite;
						}
					}
				}

			}catch (Exception e){
				// A failure on one record is printed, and the loop goes on with the next record.
				e.printStackTrace();
			}
		}
	}

	/**
	 * load xml file for animation information
	 */
	private void loadProperties(){
		FileResolver fileUtils = FileResolver.getInstance();

		try {
			XmlReader parser = new XmlReader();
			XmlReader.Element root = parser.parse(fileUtils.resolveFile("weather_cloudy.xml"));
			for(int i = 0; i < root.getChildCount(); i++){
				CloudProperty property = new CloudProperty();
				XmlReader.Element subNode = root.getChild(i);
				property.name = subNode.getAttribute(nameKey);
				property.resName = subNode.getAttribute(resKey);
				// Every attribute must be present and numeric; a missing or bad value throws,
				// which ends parsing and keeps only the records added before it.
				property.width = Float.parseFloat(subNode.getAttribute(widthKey));
				property.height = Float.parseFloat(subNode.getAttribute(heightKey));
				// Source and destination are fractions of the screen; for example, srcx 0.1 on a
				// 1000-pixel-wide screen gives srcX 100.
				property.srcX = Float.parseFloat(subNode.getAttribute(srcXKey)) * screenWidth;
				property.srcY = Float.parseFloat(subNode.getAttribute(srcYKey)) * screenHeight;
				property.dstX = Float.parseFloat(subNode.getAttribute(dstXKey)) * screenWidth;
				property.dstY = Float.parseFloat(subNode.getAttribute(dstYKey)) * screenHeight;
				property.alpha = Float.parseFloat(subNode.getAttribute(alphaKey));
				property.entryTime = Float.parseFloat(subNode.getAttribute(entryTimeKey));
				property.exitTime = Float.parseFloat(subNode.getAttribute(exitTimeKey));

				//根据读取到的数据初始化缓存属性
				property.deltaX = property.dstX - property.srcX;
				property.deltaY = property.dstY - property.srcY;
				property.duration = property.exitTime - property.entryTime;
				// Velocity is per unit of animation progress, not per second: srcX 100, dstX 500,
				// entry_time 0.2 and exit_time 0.6 give deltaX 400, duration 0.4 and velocityX
				// 1000.
				property.velocityX = property.deltaX / property.duration;
				property.velocityY = property.deltaY / property.duration;

				properties.add(property);
			}

		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 移动云朵
	 */
	private void moveClouds(float percent){

		CloudProperty property = null;

		//cloud 1
		property = (CloudProperty)cloud1Sprite.getUserData();
		// Before its entry_time a sprite stays where it was last placed. Afterwards, with the
		// numbers above, progress 0.4 gives time 0.2 and x = 100 + 1000 × 0.2 = 300.
		if(percent >= property.entryTime) {
			float time = percent - property.entryTime;
			cloud1Sprite.setPosition(property.srcX + property.velocityX * time, property.srcY + property.velocityY * time);
		}

		//cloud 2
		property = (CloudProperty)cloud2Sprite.getUserData();
		if(percent >= property.entryTime) {
			float time = percent - property.entryTime;
			cloud2Sprite.setPosition(property.srcX + property.velocityX * time, property.srcY + property.velocityY * time);
		}

		//cloud 3
		property = (CloudProperty)cloud3Sprite.getUserData();
		if(percent >= property.entryTime) {
			float time = percent - property.entryTime;
			cloud3Sprite.setPosition(property.srcX + property.velocityX * time, property.srcY + property.velocityY * time);
		}

		//cloud 4
		property = (CloudProperty)cloud4Sprite.getUserData();
		if(percent >= property.entryTime) {
			float time = percent - property.entryTime;
			cloud4Sprite.setPosition(property.srcX + property.velocityX * time, property.srcY + property.velocityY * time);
		}

		//cloud 5
		property = (CloudProperty)cloud5Sprite.getUserData();
		if(percent >= property.entryTime) {
			float time = percent - property.entryTime;
			cloud5Sprite.setPosition(property.srcX + property.velocityX * time, property.srcY + property.velocityY * time);
		}

		//cloud 6
		property = (CloudProperty)cloud6Sprite.getUserData();
		if(percent >= property.entryTime) {
			float time = percent - property.entryTime;
			cloud6Sprite.setPosition(property.srcX + property.velocityX * time, property.srcY + property.velocityY * time);
		}

	}

	@Override
	protected void refresh(){
		super.refresh();
	}

	/**
	 * Uses the same straight-line rule as the clouds and keeps the resulting y in iconY.
	 */
	private void moveIconAnim(float percent){

		CloudProperty property = (CloudProperty)iconAnimSprite.getUserData();

		if(percent >= property.entryTime) {
			float time = percent - property.entryTime;
			float newX = property.srcX + property.velocityX * time;
			iconY = property.srcY + property.velocityY * time;
			
			iconAnimSprite.setX(newX);
			// Both x and y follow the path; iconY holds the current y.
			iconAnimSprite.setY(iconY);
		}
	}

	@Override
	public void startAnimation(){
		// An animation that is still running is left alone, so repeated calls do not restart it.
		if(animation != null && !animation.isDone()){
			return;
		}

		// Tweens "percent" from 0 to 1 over 10 seconds and passes each value to
		// updateLayerVisibility as the progress.
		animation = TweenAction.make(10.0f, "percent", null, 0.0f, 1.0f, new TweenListener() {
			@Override
			public void updateTweenAction(float value, String property, Object sender) {
				updateLayerVisibility(value);
			}
		});
		animation.setTag(89952178);
		animation.addListener(new Action.ActionListener() {
			@Override
			public void onActionStart(Action action) {

			}

			@Override
			public void onActionUpdate(Action action, float process) {
				// Fades in over the first tenth and out over the last tenth: progress 0.05 gives
				// opacity 0.5, and 0.95 gives 10 × 0.05 = 0.5. Opacity is left unchanged in
				// between.
				if(process < 0.1){
					setOpacity(process*10f);
				}else if(process > 0.9){
					setOpacity(10f*(1f-process));
				}
			}

			@Override
			public void onActionStop(Action action) {
				// When the tween stops the layer hides; setVisible(false) always takes effect.
				setVisible(false);
			}
		});

		// The base class sends runAction to the background layer. The later setVisible(true) only
		// takes effect while the animation is not done, so it has to come after the action is
		// started.
		this.runAction(animation);
		setVisible(true);
	}
}
