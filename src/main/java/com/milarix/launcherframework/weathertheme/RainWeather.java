/*
 * Draws the rainy weather effect: two rain particle emitters, one behind the page and one in front
 * of it, plus up to three leaf sprites that fly along Bezier paths. The constructor first parses
 * weather_rainy.xml into screen-scaled CloudProperty records. It then builds the leaf sprites from
 * rainy.atlas using those records, so loadConfig must run before loadSprites. startAnimation runs
 * a tween from 0 to 1 over baseDuration; each tween update calls updateLayerVisibility, which
 * restarts the leaf paths when the value is 0. dispose releases the sprites, emitters,
 * notification observer and atlas.
 */
package com.milarix.launcherframework.weathertheme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.BezierTo;
import com.milarix.uiengine.actions.interval.DelayTime;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.math.Bezier;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.particle.SpriteParticleEmitter;
import com.milarix.uiengine.utils.FileResolver;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Project: LauncherFramework
 * 下雨天气特效
 */
public class RainWeather extends WeatherLayer {
    //XML properties
    final private String keyName        = "name";
    /**
     * These attribute names, together with keyName above, are read from each child element in
     * loadConfig. The srcx, srcy, dstx, dsty and control_point values are fractions of the screen
     * size, and entry_time, exit_time and control_time are fractions of one animation cycle.
     */
    final private String keyRes         = "res";
    final private String keyWidth       = "w";
    final private String keyHeight      = "h";
    final private String keySrcX        = "srcx";
    final private String keySrcY        = "srcy";
    final private String keyDstX        = "dstx";
    final private String keyDstY        = "dsty";
    final private String keyAlpha       = "alpha";
    final private String keyEntryTime   = "entry_time";
    final private String keyExitTime    = "exit_time";
    final private String keyControlPoint    = "control_point";
    final private String keyControlTime     = "control_time";
    
    /**
     * These are emitter config files, resolved through FileResolver each time startAnimation
     * builds a new pair of emitters.
     */
    final private String frontPlistName = "rainyFront.plist";
    final private String backPlistName  = "rainyBack.plist";
    
    /**
     * Each leaf sprite is built in loadSprites from the entry named leaves1, leaves2 or leaves3.
     * It stays null when that entry or its atlas region is missing, which runLeafAction and
     * dispose check for.
     */
    private Sprite leaves1Sprite;
    private Sprite leaves2Sprite;
    private Sprite leaves3Sprite;

    /**
     * These are passed into runLeafAction as its leaveAction argument; a null value makes it build
     * a fresh path sequence.
     */
    private Sequence2 leaves1Action;
    private Sequence2 leaves2Action;
    private Sequence2 leaves3Action;
    
    /**
     * Each call to startAnimation replaces both emitter references with new emitters.
     */
    private SpriteParticleEmitter frontParticles;
    
    private SpriteParticleEmitter backParticles;
    
    /**
     * Scale for all timing: the tween lasts baseDuration, and the XML times, which are fractions
     * of a cycle, are multiplied by it. For example, entry_time 0.2 gives a start delay of 0.2 *
     * 10 = 2.
     */
    private final int baseDuration = 10;

    private FileResolver fileUtils = FileResolver.getInstance();
    /**
     * The atlas is created in loadSprites, shared by every leaf sprite region, and disposed in
     * dispose after the sprites.
     */
    private TextureAtlas atlas = null;
    
    /**
     * Holds one record per child element of weather_rainy.xml, in file order; loadSprites walks
     * this list.
     */
    private ArrayList<CloudProperty> properties = new ArrayList<CloudProperty>();
    
    /**
     * Holds the first icon_ani record whose region exists in the atlas; later matches are ignored.
     */
    private CloudProperty iconAniProperty = null;
    
    /**
     * Registered in the constructor under msg_wallpaper_changed and removed again in dispose. The
     * payload is cast to a map keyed by strings.
     */
    private NotificationReceiver wallpaperListener = new NotificationReceiver()
    {
        @Override
        public void onReceive(Object userObject)
        {
            HashMap<String, Object> params = (HashMap<String, Object>)userObject;
            
            params.get("texture");
        }
    };

    public RainWeather(LauncherScene scene, CellLayout3 layout)
    {
        super(scene, layout);
        
        // loadConfig fills properties, which loadSprites reads next; swapping these two calls
        // would leave every leaf sprite null.
        loadConfig();
        
        loadSprites();
        
        frontLayer.addChild(leaves1Sprite);
        frontLayer.addChild(leaves2Sprite);
        frontLayer.addChild(leaves3Sprite);
        
        // The observer is keyed by this layer so that dispose can remove it with the same message
        // name.
        NotificationCenter.getInstance().addObserver(this, wallpaperListener, "msg_wallpaper_changed", null);
        
        refresh();
    }
    
    @Override
    public void onEnter()
    {
        super.onEnter();
    }

    @Override
    public void onExit()
    {
        super.onExit();
    }
    
    @Override
    public void updateLayerVisibility(float percent)
    {
        super.updateLayerVisibility(percent);
        // Each visibility update also drives the leaves, which is how the tween started in
        // startAnimation restarts their paths.
        updateLeaves(percent);
    }
    
    @Override
    public void dispose()
    {
        // Actions on the layer itself, including the tagged tween, are stopped before the children
        // they animate are torn down.
        stopAllActions();
        
        // For each leaf, actions are stopped before the sprite is detached and disposed, so no
        // running Bezier or CallFunc touches a disposed sprite.
        if (null != leaves1Sprite)
        {
            leaves1Sprite.stopAllActions();
            leaves1Sprite.removeFromParent();
            leaves1Sprite.dispose();
        }
        
        if (null != leaves2Sprite)
        {
            leaves2Sprite.stopAllActions();
            leaves2Sprite.removeFromParent();
            leaves2Sprite.dispose();
        }
        
        if (null != leaves3Sprite)
        {
            leaves3Sprite.stopAllActions();
            leaves3Sprite.removeFromParent();
            leaves3Sprite.dispose();
        }
        
        if (null != frontParticles)
        {
            frontParticles.removeFromParent();
            frontParticles.dispose();
        }
        
        if (null != backParticles)
        {
            backParticles.removeFromParent();
            backParticles.dispose();
        }
        
        // The observer is removed before super.dispose, so a later wallpaper message cannot reach
        // this layer.
        iconAniProperty = null;
        NotificationCenter.getInstance().removeObserver(this, "msg_wallpaper_changed");
        
        // The atlas is disposed only after every sprite that draws one of its regions has been
        // disposed.
        atlas.dispose();
        
        super.dispose();
    }

    @Override
    protected void refresh()
    {
        super.refresh();
    }

    @Override
    public void onScrollEnd()
    {
        super.onScrollEnd();
    }

    @Override
    public void onScreenRefresh()
    {
        super.onScreenRefresh();
        
        refresh();
    }
    
    private void loadSprites()
    {
        UIAndroidHelper.getActivityContext();
        // Every region is looked up by each record's res attribute in this one atlas.
        FileHandle file = fileUtils.resolveFile("rainy.atlas");
        atlas = new TextureAtlas(file);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        
        // Records are matched by name: wallpaper is skipped, icon_ani is only remembered, and
        // every other name becomes a sprite. Only leaves1 to leaves3 are kept in fields.
        for (CloudProperty property : properties)
        {
            String name = property.name;
            
            // A failure on one record is printed and the loop moves on to the next record.
            try
            {
                if (name.equals("wallpaper"))
                {
                    continue;
                }
                else if (name.equals("icon_ani"))
                {
                    TextureRegion textureRegion = atlas.findRegion(property.resName);
                    
                    if (textureRegion != null && iconAniProperty == null) iconAniProperty = property; 
                }
                else
                {
                    TextureRegion region = atlas.findRegion(property.resName);

                    if (region != null)
                    {
                        Sprite sprite = new Sprite(region);
                        sprite.setSize(property.width, property.height);
                        // The sprite starts at the screen-scaled source point, with the XML alpha
                        // as its opacity.
                        sprite.setPosition(property.srcX, property.srcY);
                        sprite.setOpacity(property.alpha);
                        // runLeafAction later reads the record back from the user data to get the
                        // path points and timings.
                        sprite.setUserData(property);
                        
                        if (name.equals("leaves1"))
                        {
                            leaves1Sprite = sprite;
                        }
                        else if (name.equals("leaves2"))
                        {
                            leaves2Sprite = sprite;
                        }
                        else if (name.equals("leaves3"))
                        {
                            leaves3Sprite = sprite;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
 
    private void loadConfig()
    {
        FileResolver fileUtils = FileResolver.getInstance();
        
        try
        {
            XmlReader reader = new XmlReader();
            // One try block wraps the whole loop, so the first malformed element stops parsing.
            // Records added before it stay in properties.
            XmlReader.Element root = reader.parse(fileUtils.resolveFile("weather_rainy.xml"));
            
            for (int i = 0; i < root.getChildCount(); i ++)
            {
                CloudProperty property = new CloudProperty();
                
                XmlReader.Element data = root.getChild(i);
                
                property.name = data.getAttribute(keyName);
                
                property.resName = data.getAttribute(keyRes);
                
                // w, h, alpha and the times are required, because Float.parseFloat throws on a
                // missing attribute and that aborts the loop. control_point and control_time are
                // optional.
                property.width = Float.parseFloat(data.getAttribute(keyWidth));
                
                property.height = Float.parseFloat(data.getAttribute(keyHeight));
                
                // for sprite
                property.srcX = Float.parseFloat(data.getAttribute(keySrcX)) * screenWidth;
                // Scaling by the screen size turns fractions into pixels; for example, srcx 0.5 on
                // a 1080-wide screen gives 540.
                property.srcY = Float.parseFloat(data.getAttribute(keySrcY)) * screenHeight;
                
                property.dstX = Float.parseFloat(data.getAttribute(keyDstX)) * screenWidth;
                property.dstY = Float.parseFloat(data.getAttribute(keyDstY)) * screenHeight;
                
                property.alpha = Float.parseFloat(data.getAttribute(keyAlpha));
                
                property.entryTime = Float.parseFloat(data.getAttribute(keyEntryTime));
                
                property.exitTime = Float.parseFloat(data.getAttribute(keyExitTime));
                
                // control point
                String pointStr = data.getAttribute(keyControlPoint, null);
                
                if (pointStr != null)
                {
                    // control_point is a flat list of x,y pairs, each pair scaled like the source
                    // point. An odd count makes pointArray[k+1] throw, which ends parsing.
                    String[] pointArray = pointStr.split(",");
                    
                    for (int k = 0; k < pointArray.length;k+=2)
                    {
                        float x = Float.parseFloat(pointArray[k]) * screenWidth;
                        float y = Float.parseFloat(pointArray[k+1]) * screenHeight;
                        
                        Vector2 pos = new Vector2(x, y);
                        property.sprites.add(pos);
                    }
                }
                
                // control value
                String timeStr = data.getAttribute(keyControlTime, null);
                
                if (timeStr != null)
                {
                    // control_time gives one fraction per Bezier segment; runLeafAction reads one
                    // entry for each group of four points.
                    String[] timeArray = timeStr.split(",");
                    
                    for (int k = 0; k < timeArray.length;k++)
                    {
                        float duration = Float.parseFloat(timeArray[k]);
                        property.values.add(duration);
                    }
                }
                
                // For example, srcx 0.1 and dstx 0.9 on a 1000-wide screen give deltaX 800. With
                // entry 0.2 and exit 0.7, duration is 0.5 and velocityX is 1600. An exit time
                // equal to the entry time gives a duration of 0, so the velocities become infinite
                // or NaN.
                property.deltaX = property.dstX - property.srcX;
                property.deltaY = property.dstY - property.srcY;
                
                property.duration = property.exitTime - property.entryTime;
                property.velocityX = property.deltaX / property.duration;
                property.velocityY = property.deltaY / property.duration;
                
                properties.add(property);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * All three leaves receive the same percent, so they restart together whenever percent is 0.
     */
    private void updateLeaves(float percent)
    {
        runLeafAction(percent, leaves1Sprite, leaves1Action);
        runLeafAction(percent, leaves2Sprite, leaves2Action);
        runLeafAction(percent, leaves3Sprite, leaves3Action);
    }
    
    /**
     * Builds a timed Bezier sequence for one leaf when no action is passed in, then restarts the
     * leaf on it only when percent is exactly 0. Sprites without path points are never moved.
     */
    private void runLeafAction(float percent, final Sprite leaveSprite, Action leaveAction)
    {
        if (leaveSprite != null)
        {
            final CloudProperty property = (CloudProperty) leaveSprite.getUserData();
            
            // The sequence is only built when the record has control points and no action was
            // supplied.
            if (property.sprites.size() != 0 && leaveAction == null)
            {
                // The points come in groups of four: start, control 1, control 2 and end. The
                // start of each group after the first is not read, because each segment continues
                // from where the previous one ended. Nine points give two segments; the ninth is
                // ignored.
                int bezierNum = property.sprites.size() / 4;
                Array<Action> bezierActionArray = new Array<Action>();
                
                // This delay holds the leaf at its start point until its entry time within the
                // cycle.
                DelayTime startDelayAction = DelayTime.create(property.entryTime * baseDuration);
                bezierActionArray.add(startDelayAction);
                
                for (int i = 0; i < bezierNum;i++)
                {
                    // Each segment's share of the flight is values[i] times duration times
                    // baseDuration. For example, 0.5 * 0.5 * 10 = 2.5. control_time must have at
                    // least bezierNum entries or get throws.
                    float bezierActionDuration = property.values.get(i) * property.duration * baseDuration;
                    
                    Bezier.BezierPoints actionConfig = new Bezier.BezierPoints();
                    
                    Vector2 ctrlPoint1 = property.sprites.get(i * 4 + 1);
                    actionConfig.point1.set(ctrlPoint1);
                    
                    Vector2 ctrlPoint2 = property.sprites.get(i * 4 + 2);
                    actionConfig.point2.set(ctrlPoint2);
                    
                    Vector2 endPoint = property.sprites.get(i * 4 + 3);
                    actionConfig.point3.set(endPoint);
                    
                    BezierTo action = BezierTo.create3(bezierActionDuration, actionConfig);
                    // The sprite is turned along the path tangent with no extra angle, so the leaf
                    // points where it travels.
                    action.setTangentRotation(true, 0.0f);
                    bezierActionArray.add(action);
                }
                
                // This trailing delay runs before the leaf is made transparent by the CallFunc
                // below.
                DelayTime endTimeAction = DelayTime.create((1 - property.entryTime) * baseDuration);
                bezierActionArray.add(endTimeAction);
                
                CallFunc hideAction = CallFunc.create(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        leaveSprite.setOpacity(0);
                    }
                });
                bezierActionArray.add(hideAction);
                
                leaveAction = Sequence2.sequence(bezierActionArray);
                // The tag lets a later restart find and stop a sequence still running on the same
                // sprite.
                leaveAction.setTag(26989892);
            }
            
            if (leaveAction != null && percent == 0)
            {
                // Any earlier tagged sequence is stopped first, so that two paths never drive the
                // sprite at once.
                if (leaveSprite.getActionByTag(26989892) != null) leaveSprite.stopActionByTag(26989892);
                // The leaf starts from the first control point, not from srcx and srcy, and is
                // made fully opaque because the previous cycle left it at 0.
                Vector2 startPos = property.sprites.get(0);
                leaveSprite.setOpacity(1);
                leaveSprite.setPosition(startPos);
                leaveSprite.runAction(leaveAction);
            }
        }
    }
    
    @Override
    public void startAnimation()
    {
        // A new cycle starts only when no tween exists or the previous one has finished, so
        // repeated calls during a cycle do nothing.
        if (animation == null || animation.isDone())
        {
            // back
            FileHandle backFileHandle = FileResolver.getInstance().resolveFile(backPlistName);
            backParticles = new SpriteParticleEmitter(backFileHandle);
            // The emitter sits 100 px left of the screen at the top edge. With a spread of width
            // plus 100 by 80, rain covers the full width including the left overhang.
            backParticles.setPosition(- 100, com.badlogic.gdx.Gdx.graphics.getHeight());
            backParticles.setSourcePositionVariance(com.badlogic.gdx.Gdx.graphics.getWidth() + 100, 80);
            backParticles.setDuration(baseDuration);
            // Each emitter runs for baseDuration and then removes itself from its layer.
            backParticles.setAutoRemove(true);
            bgLayer.addChild(backParticles);
            
            // front
            FileHandle frontFileHandle = FileResolver.getInstance().resolveFile(frontPlistName);
            frontParticles = new SpriteParticleEmitter(frontFileHandle);
            frontParticles.setPosition(- 100, com.badlogic.gdx.Gdx.graphics.getHeight());
            frontParticles.setSourcePositionVariance(com.badlogic.gdx.Gdx.graphics.getWidth() + 100, 80);
            frontParticles.setDuration(baseDuration);
            frontParticles.setAutoRemove(true);
            frontLayer.addChild(frontParticles);
            
            // run
            animation = TweenAction.make(baseDuration, "percent", null, 0, 1, new TweenListener()
            {
                @Override
                public void updateTweenAction(float newValue, String tweenProperty, Object target)
                {
                    updateLayerVisibility(newValue);
                }
            });
            
            // The tween is tagged so it can be told apart from the leaf sequences, which use a
            // different tag.
            animation.setTag(89952178);
            animation.addListener(new Action.ActionListener()
            {
                @Override
                public void onActionStop(Action action)
                {
                    // When the tween ends, the whole layer is hidden until the next
                    // startAnimation.
                    setVisible(false);
                }
                
                @Override
                public void onActionStart(Action action)
                {
                    
                }
                
                @Override
                public void onActionUpdate(Action action, float progress)
                {
                    // The layer fades in over the first tenth of the cycle and out over the last
                    // tenth; for example, progress 0.05 gives opacity 0.5 and progress 0.95 gives
                    // 0.5. Between those it keeps its last value.
                    if (progress < 0.1)
                    {
                        setOpacity(progress * 10);
                    }
                    else if (progress > 0.9)
                    {
                        setOpacity((1 - progress) * 10);
                    }
                }
            });
            
            runAction(animation);
            
            // The layer is made visible after the tween is queued, with its opacity driven by the
            // listener above.
            setVisible(true);
        }
    }
}
