/*
 * A tappable view holding one joystick sprite from the gamefolder_joystick atlas, sized to that
 * sprite. playJoystickAnimation plays all of the atlas's regions forward and then in reverse on
 * the sprite. The listener it is given tells callers when the motion ends.
 */
package com.milarix.launcherframework.views.folder.game;

import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.actions.interval.Reverse;
import android.util.Log;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.interval.Animate;

import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Sprite;

public class JoystickView extends InputView
{
	private TextureAtlas atlas;
	private Sprite joystickSprite;
	
	public JoystickView()
	{
		atlas = TextureAtlasCache.loadAtlas("gamefolder_joystick.atlas");
		// The still picture is the region named joystick with index 1.
		TextureRegion region = TextureAtlasCache.getRegion("gamefolder_joystick.atlas","joystick",1);
		joystickSprite = new Sprite(region);
		// The sprite is centred in the view, and the view then takes the sprite's size, so the
		// touch area matches the picture.
		joystickSprite.setPosition(joystickSprite.getWidth()/2, joystickSprite.getHeight()/2);
		addChild(joystickSprite);
		setSize(joystickSprite.getWidth(), joystickSprite.getHeight());
		Log.i("GameFolderDebug","mJoystickSprite.width="+joystickSprite.getWidth()+",height="+joystickSprite.getHeight());
		enableTouch();
	}
	
	public void playJoystickAnimation(Action.ActionListener l)
	{
		Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();
		// Every region in the atlas is a frame lasting 1/8, and the Animate lasts frames times
		// 1/8; for example, 8 regions take 1 going down and 1 coming back.
		Animation anim = new Animation(1/8f, regions);
		anim.setPlayMode(Animation.PlayMode.NORMAL);
		Animate downAnimate = Animate.create(regions.size*1/8f, anim);
		Action upAnimate = Reverse.reverse(downAnimate);
		Sequence2 sequence = Sequence2.sequence(downAnimate, upAnimate);
		// The listener is attached to the whole sequence, so its stop callback comes after the
		// reverse half.
		if(l != null){
			sequence.addListener(l);
		}
		// Stopping first makes a new call restart the motion instead of stacking a second one.
		joystickSprite.stopAllActions();
		joystickSprite.runAction(sequence);
	}
}
