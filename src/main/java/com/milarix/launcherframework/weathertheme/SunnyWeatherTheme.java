/*
 * Draws a sunny-weather layer whose sun, clouds, light spots and halos move along straight paths
 * read from weather_sunny.xml. The constructor parses the XML into CloudProperty records, builds a
 * sprite for each record from the sunny.atlas texture atlas, and attaches floating elements to
 * bgLayer and lights to frontLayer. startAnimation runs a tween of percent from 0 to 1 that calls
 * updateLayerVisibility on each step. Each sprite then takes its position and fade from its own
 * record, fetched through its user data. The whole layer fades in and out at the ends of the tween
 * and hides when the tween stops.
 */
package com.milarix.launcherframework.weathertheme;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.graphics.PackedTextureAtlas;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.FileResolver;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

import java.util.ArrayList;

/**
 * 功能：晴天天气的独立风格主题
 * 
 */
public class SunnyWeatherTheme extends WeatherLayer {
	// ======================================
	// 成员变量
	// ======================================
	private final String nameKey = "name";
	/**
	 * Attribute names read from each child element of the XML root.
	 */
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

	private ArrayList<Sprite> halos = new ArrayList<Sprite>(); // 光晕精灵的容器
	private ArrayList<Sprite> lightSpots = new ArrayList<Sprite>(); // 光斑精灵的容器

	/**
	 * Frames collected from every icon_ani entry whose region exists, in XML order.
	 */
	private Array<TextureRegion> atlasRegions = new Array<TextureRegion>();

	private ArrayList<CloudProperty> properties = new ArrayList<CloudProperty>(); // 属性容器
	/**
	 * updateClouds and updateSunAndLights read these without a null check, so the XML and atlas
	 * are expected to supply sun, cloud1, cloud2 and cloud3.
	 */
	private Sprite sunSprite = null;
	/**
	 * Holds the last halo or light_spot sprite built; every such sprite is also kept in halos or
	 * lightSpots.
	 */
	private Sprite haloSprite = null;
	private Sprite lightSpotSprite = null;
	private Sprite cloud1Sprite = null;
	private Sprite cloud2Sprite = null;
	private Sprite cloud3Sprite = null;

	private FileResolver resourceUtils = FileResolver.getInstance();
	/**
	 * Source of every sprite's region; it is disposed in dispose after the sprites.
	 */
	private PackedTextureAtlas atlas = null;
	// 为了方便，这里只为图标动画定义一个属性
	private CloudProperty iconAniProperty = null;

	// ======================================
	// 构造函数
	// ======================================
	public SunnyWeatherTheme(LauncherScene scene, CellLayout3 cellLayout) {
		// Properties must be parsed before sprites are built, because loadAtlasSprites walks the
		// parsed list and stores each record as its sprite's user data.
		super(scene, cellLayout);

		// 解析xml
		loadPropertiesFromXml();

		// 加载精灵
		loadAtlasSprites();

		// 悬浮的元素放到back中去
		bgLayer.addChild(sunSprite);
		bgLayer.addChild(cloud1Sprite);
		bgLayer.addChild(cloud2Sprite);
		bgLayer.addChild(cloud3Sprite);

		// 光斑和光晕放到front中去
		for (Sprite sprite : lightSpots) {
			// All light spots and halos go to frontLayer, while the sun and clouds above go to
			// bgLayer.
			frontLayer.addChild(sprite);
		}

		for (Sprite sprite : halos) {
			frontLayer.addChild(sprite);
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
	}

	@Override
	public void onExit() {
		super.onExit();
	}

	@Override
	public void updateLayerVisibility(float percent) {
		super.updateLayerVisibility(percent);

		// percent comes from the tween in startAnimation, from 0 to 1; both helpers place every
		// sprite for that value.
		updateClouds(percent);

		updateSunAndLights(percent);
	}

	@Override
	public void dispose() {
		// Stops the percent tween first, so updateLayerVisibility is not driven again while the
		// sprites it reads are released below.
		stopAllActions();

		for (Sprite sprite : halos) {
			sprite.removeFromParent();
			sprite.dispose();
		}
		halos.clear();

		for (Sprite sprite : lightSpots) {
			sprite.removeFromParent();
			sprite.dispose();
		}
		lightSpots.clear();

		if (properties.size() != 0) {
			properties.clear();
		}

		if (sunSprite != null) {
			sunSprite.removeFromParent();
			sunSprite.dispose();
			sunSprite = null;
		}

		if (haloSprite != null) {
			haloSprite.removeFromParent();
			haloSprite.dispose();
			haloSprite = null;
		}

		if (lightSpotSprite != null) {
			lightSpotSprite.removeFromParent();
			lightSpotSprite.dispose();
			lightSpotSprite = null;
		}

		if (cloud1Sprite != null) {
			cloud1Sprite.removeFromParent();
			cloud1Sprite.dispose();
			cloud1Sprite = null;
		}

		if (cloud2Sprite != null) {
			cloud2Sprite.removeFromParent();
			cloud2Sprite.dispose();
			cloud2Sprite = null;
		}

		if (cloud3Sprite != null) {
			cloud3Sprite.removeFromParent();
			cloud3Sprite.dispose();
			cloud3Sprite = null;
		}

		// The atlas is released only after all sprites made from its regions are gone.
		if (atlas != null) {
			atlas.dispose();
			atlas = null;
		}
		atlasRegions.clear();
		iconAniProperty = null;

		super.dispose();
	}

	// ======================================
	// 私有方法
	// ======================================
	private void loadAtlasSprites() {
		FileHandle file = resourceUtils.resolveFile("sunny.atlas");

		atlas = new PackedTextureAtlas(file);

		for (CloudProperty property : properties) {
			String name = property.name;
			try {
				TextureAtlas.AtlasRegion region = null;
				// Entries named wallpaper are skipped: no sprite and no frame is made.
				if (!name.equals("wallpaper")) {
					if (name.equals("icon_ani")) {
						region = atlas.findRegion(property.resName);
						// 只记录第一个图标动画的属性
						if (region != null) {
							atlasRegions.add(region);
							if(iconAniProperty == null){
								iconAniProperty = property;
							}
						}
						// icon_ani entries never become sprites.
						continue;
					}
					region = atlas.findRegion(property.resName);
					if (region != null) {
						Sprite sprite = new Sprite(region);
						// Size is the raw w/h from the XML, while the position is srcX/srcY,
						// already scaled to the screen.
						sprite.setSize(property.width, property.height);
						sprite.setPosition(property.srcX, property.srcY);

						sprite.setOpacity(property.alpha);
						// The stored record lets the update methods find each sprite's path
						// without a lookup.
						sprite.setUserData(property);

						// A sprite whose name matches none of these branches is left unreferenced
						// and never added to the scene.
						if (name.equals("sun")) {
							sunSprite = sprite;
						} else if (name.equals("halo")) {
							haloSprite = sprite;
							halos.add(haloSprite);
						} else if (name.equals("light_spot")) {
							lightSpotSprite = sprite;
							lightSpots.add(lightSpotSprite);
						} else if (name.equals("cloud1")) {
							cloud1Sprite = sprite;
						} else if (name.equals("cloud2")) {
							cloud2Sprite = sprite;
						} else if (name.equals("cloud3")) {
							cloud3Sprite = sprite;
						}
					}
				}
			} catch (Exception e) {
				// A failure on one entry is printed and the loop moves on to the next.
				e.printStackTrace();
			}
		}
		// The frame time is the icon_ani duration split evenly: a duration of 0.5 over 5 frames
		// gives 0.1 per frame.
		if(atlasRegions.size!=0){
			// 图标动画只构建，暂未使用
			new Animation(iconAniProperty.duration / atlasRegions.size, atlasRegions, 0);
		}
	}

	private void loadPropertiesFromXml() {
		FileResolver fileUtils = FileResolver.getInstance();

		try {
			final XmlReader reader = new XmlReader();
			XmlReader.Element root = reader.parse(fileUtils.resolveFile("weather_sunny.xml"));
			for (int i = 0; i < root.getChildCount(); i++) {
				CloudProperty property = new CloudProperty();

				XmlReader.Element data = root.getChild(i);

				property.name = data.getAttribute(nameKey);
				property.resName = data.getAttribute(resKey);
				property.width = Float.parseFloat(data.getAttribute(widthKey));
				property.height = Float.parseFloat(data.getAttribute(heightKey));
				// Source and destination are fractions of the screen: srcx 0.1 on a screen 1080
				// wide gives srcX 108.
				property.srcX = Float.parseFloat(data.getAttribute(srcXKey)) * screenWidth;
				property.srcY = Float.parseFloat(data.getAttribute(srcYKey)) * screenHeight;
				property.dstX = Float.parseFloat(data.getAttribute(dstXKey)) * screenWidth;
				property.dstY = Float.parseFloat(data.getAttribute(dstYKey)) * screenHeight;
				property.alpha = Float.parseFloat(data.getAttribute(alphaKey));
				property.entryTime = Float.parseFloat(data.getAttribute(entryTimeKey));
				property.exitTime = Float.parseFloat(data.getAttribute(exitTimeKey));
				property.deltaX = property.dstX - property.srcX;
				property.deltaY = property.dstY - property.srcY;
				// Times are in units of the tween's percent, 0 to 1, and velocity is distance per
				// unit of percent. With entry 0.2, exit 0.8, srcX 108 and dstX 540, the duration
				// is 0.6, deltaX 432 and velocityX 720. At percent 0.5 the sprite sits at 108 +
				// 720*0.3 = 324.
				property.duration = property.exitTime - property.entryTime;
				property.velocityX = property.deltaX / property.duration;
				property.velocityY = property.deltaY / property.duration;

				properties.add(property);
			}
		} catch (Exception e) {
			// A parse error stops reading the remaining children, but the records already added
			// are kept.
			e.printStackTrace();
		}
	}

	private void updateClouds(float percent) {
		float elapsedTime = 0f;
		CloudProperty property = (CloudProperty) cloud1Sprite.getUserData();
		// Before entryTime the cloud is left untouched.
		if (percent >= property.entryTime) {
			elapsedTime = percent - property.entryTime;
			cloud1Sprite.setPosition(property.srcX + property.velocityX * elapsedTime, property.srcY
					+ property.velocityY * elapsedTime);
			// Fade-in multiplies by percent, not by elapsed time: alpha 1 at percent 0.05 gives
			// 0.5. Fade-out starts 0.1 before exitTime, and percent 0.95 gives 0.05*10 = 0.5.
			// Between the two, opacity keeps its last value.
			if (elapsedTime < 0.1f) {
				cloud1Sprite.setOpacity(property.alpha * percent * 10.0f);
			} else if (percent >= property.exitTime - 0.1f) {
				cloud1Sprite.setOpacity(property.alpha * (1.0f - percent) * 10.0f);
			}
		}

		property = (CloudProperty) cloud2Sprite.getUserData();
		if (percent >= property.entryTime) {
			elapsedTime = percent - property.entryTime;
			cloud2Sprite.setPosition(property.srcX + property.velocityX * elapsedTime, property.srcY
					+ property.velocityY * elapsedTime);
			if (elapsedTime < 0.1f) {
				cloud2Sprite.setOpacity(property.alpha * percent * 10.0f);
			} else if (percent >= property.exitTime - 0.1f) {
				cloud2Sprite.setOpacity(property.alpha * (1.0f - percent) * 10.0f);
			}
		}

		property = (CloudProperty) cloud3Sprite.getUserData();
		if (percent >= property.entryTime) {
			elapsedTime = percent - property.entryTime;
			cloud3Sprite.setPosition(property.srcX + property.velocityX * elapsedTime, property.srcY
					+ property.velocityY * elapsedTime);
			if (elapsedTime < 0.1f) {
				cloud3Sprite.setOpacity(property.alpha * percent * 10.0f);
			} else if (percent >= property.exitTime - 0.1f) {
				cloud3Sprite.setOpacity(property.alpha * (1.0f - percent) * 10.0f);
			}
		}
	}

	private void updateSunAndLights(float percent) {
		float elapsedTime = 0f;
		CloudProperty property = (CloudProperty) sunSprite.getUserData();
		if (percent >= property.entryTime) {
			elapsedTime = percent - property.entryTime;
			sunSprite.setPosition(property.srcX + property.velocityX * elapsedTime, property.srcY + property.velocityY
					* elapsedTime);

			// The sun turns 90 degrees over its path; halfway through its duration the rotation is
			// 45.
			sunSprite.setRotation(90.0f * elapsedTime / property.duration);
			sunSprite.setName("mSunSprite");

			if (elapsedTime < 0.1f) {
				sunSprite.setOpacity(property.alpha * percent * 10.0f);
			} else if (percent >= property.exitTime - 0.1f) {
				sunSprite.setOpacity(property.alpha * (1.0f - percent) * 10.0f);
			}
		}

		// Light spots and halos follow the same path and fade rules as the clouds.
		for (Sprite sprite : lightSpots) {
			property = (CloudProperty) sprite.getUserData();
			if (percent >= property.entryTime) {
				elapsedTime = percent - property.entryTime;
				sprite.setPosition(property.srcX + property.velocityX * elapsedTime, property.srcY + property.velocityY
						* elapsedTime);

				if (elapsedTime < 0.1f) {
					sprite.setOpacity(property.alpha * percent * 10.0f);
				} else if (percent >= property.exitTime - 0.1f) {
					sprite.setOpacity(property.alpha * (1.0f - percent) * 10.0f);
				}
			}
		}

		for (Sprite sprite : halos) {
			property = (CloudProperty) sprite.getUserData();
			if (percent >= property.entryTime) {
				elapsedTime = percent - property.entryTime;
				sprite.setPosition(property.srcX + property.velocityX * elapsedTime, property.srcY + property.velocityY
						* elapsedTime);

				if (elapsedTime < 0.1f) {
					sprite.setOpacity(property.alpha * percent * 10.0f);
				} else if (percent >= property.exitTime - 0.1f) {
					sprite.setOpacity(property.alpha * (1.0f - percent) * 10.0f);
				}
			}
		}
	}

	// ======================================
	// 覆盖之WeatherLayer
	// ======================================
	@Override
	public void startAnimation() {
		// A new tween is made only when none exists or the previous one has finished, so repeated
		// calls do not stack.
		if (animation == null || animation.isDone()) {
			// Tweens the key percent from 0 to 1 with a duration argument of 10, and each value
			// updates all sprites.
			animation = TweenAction.make(10, "percent", null, 0, 1, new TweenListener() {
				@Override
				public void updateTweenAction(float value, String key, Object userObject) {
					updateLayerVisibility(value);
				}
			});
			animation.setTag(89952178);
			animation.addListener(new Action.ActionListener() {
				@Override
				public void onActionStart(Action action) {

				}

				@Override
				public void onActionUpdate(Action action, float t) {
					// The whole layer fades: t 0.05 gives opacity 0.5, and t 0.95 also gives 0.5;
					// between 0.1 and 0.9 opacity is left as it is.
					if (t < 0.1) {
						setOpacity(t * 10f);
					} else if (t > 0.9) {
						setOpacity((1.0f - t) * 10f);
					}
				}

				@Override
				public void onActionStop(Action action) {
					// When the tween stops, the layer is hidden until the next startAnimation.
					setVisible(false);
				}
			});
			runAction(animation);
			// The layer is shown after the tween starts, and its opacity begins near 0 through the
			// listener.
			setVisible(true);
		}
	}
}
