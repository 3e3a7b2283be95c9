/*
 * Switches the display from one view to another with an animated transition chosen by a class-wide
 * type setting. startTransition picks a concrete effect (at random when the type is -1), saves
 * both views' z-orders, blocks stage input, hides the incoming view and starts one of several
 * action chains built from the UI engine's scale, fade, rotate and grid actions. This object
 * registers itself as a listener on those actions. When they stop, it returns both views to full
 * scale, zero rotation, full opacity and their saved z-orders, shows only the incoming view, fires
 * the one-shot Listener and unblocks input. setReverse, setPosition and setListener must be called
 * before startTransition to take effect.
 */
package com.milarix.launcherframework.views;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.milarix.launcherframework.utils.TransitionManager;
import com.milarix.launcherframework.utils.TransitionManager.TransitionModel;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.Action.ActionListener;
import com.milarix.uiengine.actions.base.Action.NoOpActionListener;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.ease.EaseRateInOut;
import com.milarix.uiengine.actions.ease.EaseInterpolator;
import com.milarix.uiengine.actions.grid.GridFallingWaves;
import com.milarix.uiengine.actions.grid.GridDisable;
import com.milarix.uiengine.actions.grid.GridSuck;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.DelayTime;
import com.milarix.uiengine.actions.interval.FadeIn;
import com.milarix.uiengine.actions.interval.FadeOut;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.actions.interval.Reverse;
import com.milarix.uiengine.actions.interval.RotateBy;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.interpolator.BackOut;
import com.milarix.uiengine.interpolator.SineInOut;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.UIStage;

import java.util.ArrayList;

public class PageTransition implements ActionListener
{
	/**
	 * Shared by all instances because it is static: 0 plays no transition, -1 picks one at random,
	 * and 1 to 5 and 101 select the cases in startTransition's switch.
	 */
	private static int transitionType = 0; // 过渡效果
	
	private InputView outView;
	private InputView inView;
	
	/**
	 * Z-orders recorded in saveViews before the grid transitions rearrange them, and written back
	 * when the transition ends.
	 */
	private int savedOutZOrder;
	private int savedInZOrder;
	/**
	 * Built on the first random pick and kept for later calls on this instance; holds only ids
	 * that are zero or greater.
	 */
	private ArrayList<Integer> transitionIds = null; // 随机过渡效果支持的过渡id
	/**
	 * Origin handed to GridSuck; only the grid suck transition reads posX and posY.
	 */
	private float posX; // 过渡起源点X 
	private float posY; // 过渡起源点Y 
	/**
	 * Read by the zoom, grid suck and page turn transitions; it stays set across calls until
	 * changed.
	 */
	private boolean reverse = false; // 是否采用反转效果
	/**
	 * One-shot: onActionStop clears it before calling it, so each later transition needs a fresh
	 * setListener.
	 */
	private Listener listener;

	public interface Listener 
	{
		public void onFinish();
	}
	
	public static int getTransitionType()
	{
		return transitionType;
	}
	
	public static void setTransitionType(int transAction) 
	{
		transitionType = transAction;
	}
	
	public void setListener(Listener listener) 
	{
		this.listener = listener;
	}
	
	public void setReverse(boolean mReverse) 
	{
		this.reverse = mReverse;
	}
	
	public void setPosition(Vector2 postion) 
	{
		posX = postion.x;
		posY = postion.y;
	}
	
	// 动画开始监听器
	@Override
	public void onActionStart(Action action) {
		// startTransition hid inView, so it is shown here once an action begins; both views must
		// render while the effect plays.
		inView.setVisible(true);
		outView.setVisible(true);
	}
	
	// 动画结束监听器
	@Override
	public void onActionStop(Action action) 
	{
		// Both animated views often register this object, so this can run once per stopped action;
		// the reset gives the same state each time, and only the first run still finds a listener
		// to call.
		inView.setVisible(true);
		outView.setVisible(false);

		inView.setScale(1.0f);
		outView.setScale(1.0f);
		inView.setRotation(0.0f);
		outView.setRotation(0.0f);
		inView.setOpacity(1.0f);
		outView.setOpacity(1.0f);
		inView.setZOrder(savedInZOrder);
		outView.setZOrder(savedOutZOrder);
		
		// cleared first: the listener's work may stop this action again (closing the drawer removes
		// the drawer screen, whose actions stop)
		if (listener != null)
		{
			Listener finished = listener;
			listener = null;
			finished.onFinish();
		}
		
		// Input is re-enabled only after onFinish, so the listener's work still runs with the
		// stage blocked.
		UIStage.getInstance().setInputBlocked(false);
		UIStage.getInstance().setInputDisabled(false);
	}
	
	@Override
	public void onActionUpdate(Action action, float delta) {
		
	}

	/**
	 * Picks the effect, prepares both views and starts their actions; when the chosen effect is 0
	 * and a listener is set, it calls the listener at once and leaves the views untouched.
	 */
	public void startTransition(InputView outView, 
								InputView inView, 
								float duration)
	{
		// 符合条件直接返回，不做任何过渡
		int curTransAction = transitionType;
		// -1 表示随机选择过渡效果
		if (transitionType == -1)
		{
			if (transitionIds == null)
			{
				Context mContext = UIAndroidHelper.getContext();	
				ArrayList<TransitionModel> transitions = TransitionManager.getTransitions(mContext);

				if (null != transitions)
				{
					transitionIds = new ArrayList<Integer>();
	
					for (TransitionModel transition : transitions)
					{
						int id = transition.getId();
	
						if (id >= 0) 
						{
							transitionIds.add(id);
						}
					}
				}
			}

			if (transitionIds != null)
			{
				int size = transitionIds.size();
				// Example: with four ids and Math.random() returning 0.6, floor(2.4) gives index
				// 2, the third id.
				int index = (int)Math.floor(Math.random() * size);

				curTransAction = transitionIds.get(index);
			} else {
				// Without a transition list it picks uniformly from 0 to 5, so 0, meaning no
				// transition, can come up.
				curTransAction = (int) Math.floor(Math.random() * 6);
			}	
		}

		if (curTransAction == 0 && listener != null)
		{
			listener.onFinish();
			return;
		}
		
		// Must precede every effect: the effects read inView and outView from the fields, and the
		// stored z-orders restore the views later.
		saveViews(outView, inView);
		
		// Both flags stay set until onActionStop or restoreViews clears them.
		UIStage.getInstance().setInputBlocked(true);
		UIStage.getInstance().setInputDisabled(true);
		
		outView.setVisible(true);
		inView.setVisible(false);
		
		float defaultDuration = 1.2f;
		// Zero or negative durations fall back to 1.2 seconds; only the scale effect is handed
		// this value.
		if (duration <= 0) 
		{
			duration = defaultDuration;
		}
		
		switch (curTransAction) 
		{
			case 1:
				runScaleTransition(outView, inView, duration);
				break;
			case 2:
				if (reverse) 
				{
					runReverseZoomTransition(outView, inView);
				} 
				else 
				{
					runZoomFadeTransition(outView, inView);
				}
				break;
			case 3:
				runGridSuckTransition(outView, inView);
				break;
			case 4:
				// Page turn mode is switched off again only by the CallFunc at the end of
				// the page turn sequence.
				UIStage.getInstance().setDepthTest(true);
				runPageTurnTransition(outView, inView);
				break;
			case 5:
				// Ids 5 and 101 share the fade effect and differ only in length, 0.4 versus 0.2
				// seconds.
				runFadeTransition(0.4f, outView, inView);
				break;
			case 101:
				runFadeTransition(0.2f, outView, inView);
				break;
		}
	}

	private void saveViews(InputView outView, InputView inView) 
	{
		this.inView = inView;
		this.outView = outView;
		
		this.savedInZOrder = this.inView.getZOrder();
		this.savedOutZOrder = this.outView.getZOrder();
	}

	private void runScaleTransition(InputView outView, InputView inView, float duration) 
	{
		// outView shrinks to nothing and fades out under sine easing, while inView grows from
		// 0.001 to full size, spins -720 degrees (two full turns) and fades in, all over 0.6
		// seconds.
		outView.setScale(1.0f);
		inView.setScale(0.001f);
		inView.setRotation(0);
		outView.setRotation(0);
		// Centred anchors make the scaling and spin happen around each view's middle.
		outView.setAnchorPoint(0.5f, 0.5f);
		inView.setAnchorPoint(0.5f, 0.5f);
		
		float scaleDuration = 0.6f;
		// outView动作
		SineInOut interpolator = new SineInOut();
		ScaleTo outViewScaleTo = ScaleTo.scaleTo(scaleDuration, 0.0f);
		Action outViewFade = FadeOut.create(scaleDuration);
		Spawn outViewParalle = Spawn.spawn(outViewScaleTo, outViewFade);
		EaseInterpolator interpolationAction = EaseInterpolator.create(outViewParalle,interpolator);
		
		// inView动作
		Action scaleby = ScaleTo.scaleTo(scaleDuration, 1);		
		Action rotateby = RotateBy.rotateBy(scaleDuration, -720.0f);
		Action fade = FadeIn.create(scaleDuration);
		Spawn paralle = Spawn.spawn(scaleby, rotateby, fade);
		
		paralle.addListener(this);
		interpolationAction.addListener(this);
		
		outView.runAction(interpolationAction);
		this.inView.runAction(paralle);
	}
	
	private void runZoomFadeTransition(InputView outView, InputView inView) 
	{
		// outView grows to three times its size and fades under a rate-2 ease, while inView grows
		// from 0.1 to full size under BackOut, which overshoots before settling.
		inView.setScale(0.1f);
		inView.setOpacity(0.0f);
		outView.setScale(1.0f);
		outView.setOpacity(1.0f);
		
		// outView动作
		ScaleTo outViewScaleTo = ScaleTo.scaleTo(0.6f, 3.0f);
		FadeOut outViewFade = FadeOut.create(0.6f);
		Spawn outViewParalle = Spawn.spawn(outViewScaleTo, outViewFade);
		EaseRateInOut outViewInOut = EaseRateInOut.create(outViewParalle, 2.0f);
		
		// inView动作
		ScaleTo inViewScaleTo = ScaleTo.scaleTo(0.6f, 1.0f);
		FadeIn inViewFade = FadeIn.create(0.6f);
		Spawn inViewParalle = Spawn.spawn(inViewScaleTo, inViewFade);
		BackOut backout = new BackOut();
		EaseInterpolator interpolationAction = EaseInterpolator.create(inViewParalle, backout);
		
		DelayTime delayAction = DelayTime.create(0.0001f);
        Sequence2 seqAction = Sequence2.sequence(delayAction, interpolationAction);

        seqAction.addListener(this);
		outViewInOut.addListener(this);
	
		outView.runAction(outViewInOut);
        inView.runAction(seqAction);
	}

	private void runReverseZoomTransition(InputView outView, InputView inView) 
	{
		// inView starts at three times its size and shrinks to 1 while outView shrinks to 0.001;
		// both wait 0.1 seconds, then fade over 0.4 seconds of their 0.6 second scale.
		inView.setScale(3);
		inView.setOpacity(0);
		outView.setScale(1);
		outView.setOpacity(1.0f);
		
		// outView动作
		ScaleTo outViewScaleTo = ScaleTo.scaleTo(0.6f, 0.001f);
		FadeOut outViewFade = FadeOut.create(0.4f);
		DelayTime outViewDelay = DelayTime.create(0.1f);
		Spawn outViewParalle = Spawn.spawn(outViewScaleTo, outViewFade);
		EaseRateInOut outViewInOut = EaseRateInOut.create(outViewParalle, 2.0f);
		Sequence2 outViewSeq = Sequence2.sequence(outViewDelay, outViewInOut);
		
		// inView动作
		ScaleTo inViewScaleTo = ScaleTo.scaleTo(0.6f, 1.0f);
		FadeIn inViewFade = FadeIn.create(0.4f);
		DelayTime inViewDelay = DelayTime.create(0.1f);
		Spawn inViewParalle = Spawn.spawn(inViewScaleTo, inViewFade);
		BackOut backout = new BackOut();
		EaseInterpolator interpolationAction = EaseInterpolator.create(inViewParalle, backout);
		Sequence2 inViewSeq = Sequence2.sequence(inViewDelay, interpolationAction);
		
		outViewSeq.addListener(this);
		inViewSeq.addListener(this);
		
		outView.runAction(outViewSeq);
        inView.runAction(inViewSeq);
	}

	private void runGridSuckTransition(final InputView outView, final InputView inView) 
    {
        // The grid shape follows outView's own shape: 16 by 12 cells when it is wider than tall,
        // otherwise 12 by 16.
        float graphicsWidth = outView.getWidth();
        float graphicsHeight = outView.getHeight();
        
        float defaultDuration = 0.5f;
        int gridx, gridy;
        
        if (graphicsWidth > graphicsHeight)
        {
            gridx = 16; // Landscape
            gridy = 12;
        }
        else
        {
            gridx = 12; // Portrait
            gridy = 16;
        }
        
        // The view carrying the grid effect is drawn on top: outView when reversed, inView
        // otherwise.
        if (reverse) 
        {
            this.inView.setZOrder(0);
            this.outView.setZOrder(1);
        } 
        else 
        {
            this.inView.setZOrder(1);
            this.outView.setZOrder(0);
        }
        
        // 构建过渡Action
        GridSuck GridSuckAction = GridSuck.create(defaultDuration, gridx, gridy,posX, posY);
        IntervalAction suckAction = GridSuckAction;
        if (!reverse)
        {
            // When reversed, the forward suck runs on outView; otherwise the reversed suck runs on
            // inView.
            suckAction = Reverse.reverse(GridSuckAction);
        }
        
        CallFunc runnableAction = CallFunc.create(new Runnable(){

			@Override
			public void run() 
			{
				// Restores the views at the end of the grid sequence; onActionStop then repeats
				// the same reset.
				restoreViews();
			}
        });
        
        if (reverse)
        {
            Sequence2 sequenceAction = Sequence2.sequence(suckAction, runnableAction);
            
            sequenceAction.addListener(new NoOpActionListener(){
                
				@Override
				public void onActionStop(Action action){
                	
                	// Turns off the grid effect on the view that carried it and detaches its grid
                	// once the sequence stops.
                	GridDisable gridStopAciton = GridDisable.create();
                    PageTransition.this.outView.runAction(gridStopAciton);
                    PageTransition.this.outView.setGrid(null);
				}});
            
            // 界面出现变化。
            ScaleTo inViewScaleTo = ScaleTo.scaleTo(defaultDuration, 1.0f);
            Action inViewFade = FadeIn.create(defaultDuration);
            Spawn inViewParalle = Spawn.spawn(inViewScaleTo, inViewFade);
            BackOut backout = new BackOut();
            EaseInterpolator interpolationAction = EaseInterpolator.create(inViewParalle, backout);
            
            // inView starts at almost zero size and grows back with a BackOut overshoot while the
            // suck plays on outView.
            this.inView.setScale(0.001f);
            interpolationAction.addListener(this);
            sequenceAction.addListener(this);
            
            this.inView.runAction(interpolationAction);
            this.outView.runAction(sequenceAction);
        }
        else
        {
            Sequence2 sequenceAction = Sequence2.sequence(suckAction, runnableAction);
            
            sequenceAction.addListener(new NoOpActionListener(){
            	
				@Override
				public void onActionStop(Action action){
                	
                	GridDisable gridStopAciton = GridDisable.create();
                    PageTransition.this.inView.runAction(gridStopAciton);
                    PageTransition.this.inView.setGrid(null);
				}
            });
            
            // 界面出现变化。
            SineInOut interpolator = new SineInOut();
            ScaleTo outViewScaleTo = ScaleTo.scaleTo(defaultDuration, 0.0001f);
            Action outViewFade = FadeOut.create(defaultDuration);
            Spawn outViewParalle = Spawn.spawn(outViewScaleTo, outViewFade);
            EaseInterpolator interpolationAction = EaseInterpolator.create(outViewParalle, interpolator);
            
            interpolationAction.addListener(this);
            sequenceAction.addListener(this);
            
            this.inView.runAction(sequenceAction);
            this.outView.runAction(interpolationAction);
        }
    }

	public void runPageTurnTransition(InputView outView, InputView inView) 
    {
        // Unlike the grid suck, the grid shape here follows the screen size from Gdx.graphics.
        int graphicsWidth = Gdx.graphics.getWidth();
        int graphicsHeight = Gdx.graphics.getHeight();
        
        float defaultDuration = 0.5f;
        int gridx,gridy;
        if (graphicsWidth > graphicsHeight)
        {
        	gridx = 16;
            gridy = 12;
        }
        else
        {
        	gridx = 12;
            gridy = 16;
        }
        
        // The view carrying the falling waves goes on top: outView for forward play, inView when
        // reversed.
        if (!reverse)
        {
            this.inView.setZOrder(0);
            this.outView.setZOrder(1);
        }
        else
        {
            this.inView.setZOrder(1);
            this.outView.setZOrder(0);
        }
        
        // 构建过渡Action
        GridFallingWaves gridPageTurnAction = GridFallingWaves.create(defaultDuration, gridx, gridy);
        IntervalAction pageTurnAction = gridPageTurnAction;
        if (reverse) 
        {
            pageTurnAction = Reverse.reverse(gridPageTurnAction);
        }
        
        CallFunc runnableAction = CallFunc.create(new Runnable(){
			@Override
			public void run() 
			{
				UIStage.getInstance().setDepthTest(false);
				restoreViews();
			}
        });
        
        // Only one view runs an action here, so onActionStop fires once per page turn.
        if (!reverse)
        {
            Sequence2 sequenceAction = Sequence2.sequence(pageTurnAction, runnableAction);
            
            sequenceAction.addListener(new NoOpActionListener(){
                @Override
                public void onActionStop(Action action) 
                {
                	GridDisable gridStopAciton = GridDisable.create();
                    PageTransition.this.outView.runAction(gridStopAciton);
                    PageTransition.this.outView.setGrid(null);
                }
            });
            sequenceAction.addListener(this);
            this.outView.runAction(sequenceAction);
        }
        else
        {
        	Sequence2 sequenceAction = Sequence2.sequence(pageTurnAction, runnableAction);
            sequenceAction.addListener(new NoOpActionListener(){
                @Override
                public void onActionStop(Action action) 
                {
                	GridDisable gridStopAciton = GridDisable.create();
                    PageTransition.this.inView.runAction(gridStopAciton);
                    PageTransition.this.inView.setGrid(null);
                }
            });
            sequenceAction.addListener(this);
            this.inView.runAction(sequenceAction);
        }
    }
    
    /**
     * Uses the inView and outView fields rather than its parameters, so saveViews must have run
     * first; the two fades run side by side for the same duration.
     */
    public void runFadeTransition(float duration, InputView outView, InputView inView)
    {
        FadeIn fadeInAction = FadeIn.create(duration);
        fadeInAction.addListener(this);
        this.inView.runAction(fadeInAction);
        
        FadeOut fadeOutAction = FadeOut.create(duration);
        fadeOutAction.addListener(this);
        this.outView.runAction(fadeOutAction);
    }

    /**
     * Mirrors the reset in onActionStop but leaves the listener alone; it is called from the
     * CallFunc steps at the end of the grid sequences.
     */
    private void restoreViews() 
    {
        inView.setVisible(true);
        outView.setVisible(false);

        inView.setScale(1.0f);
        outView.setScale(1.0f);
        inView.setRotation(0);
        outView.setRotation(0);
        inView.setOpacity(1);
        outView.setOpacity(1);
        inView.setZOrder(savedInZOrder);
        outView.setZOrder(savedOutZOrder);
        
        UIStage.getInstance().setInputBlocked(false);
        UIStage.getInstance().setInputDisabled(false);
    }
}
