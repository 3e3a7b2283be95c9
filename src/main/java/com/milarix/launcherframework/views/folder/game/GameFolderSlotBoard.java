/*
 * Turns the recommendation board into a slot machine, with a joystick beside the board model and a
 * clipped reel container over the item row. Each setItems moves the previous incoming list into
 * mCurrentItems and copies the new list into mNewItems. animateSlot snapshots both lists into
 * sprites and builds one SlotView reel per slot, running from the current picture through random
 * fillers to the new one. It scrolls every reel with a reel sound; when the last reel stops, the
 * new items become current and visible and the reels are removed. Joystick taps, and a one-time
 * intro after the board first animates in, play the joystick animation and then notify
 * JoystickClickListener.
 */
package com.milarix.launcherframework.views.folder.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.android.launcher.sdk10.FolderInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.R;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseRateInOut;
import com.milarix.uiengine.actions.interval.MoveBy;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.UIPixmapTexture;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.RenderTexture;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.UIConfiguration;

import java.util.ArrayList;
import java.util.Random;

public class GameFolderSlotBoard extends GameFolderBoard
{
	public interface JoystickClickListener
	{
		void onJoystickClick(JoystickView joystickView);
	}

	/**
	 * This key is read again because the parent keeps its own board height private.
	 */
	private static String mBoardHeightKey2 = "game_bottom_board_height";
	private static String mJoystickXOffsetKey = "joystick_x_offset";
	private static String mJoystickYOffsetKey = "joystick_y_offset";
	private static String mReelMaskYOffsetKey = "reelmask_y_offset";

	/**
	 * Items shown before the next spin. setItems sets this from the previous mNewItems, and the
	 * last reel's stop sets it from mNewItems.
	 */
	private ArrayList<GameFolderItemView> mCurrentItems;
	private ArrayList<GameFolderItemView> mNewItems;
	/**
	 * Snapshots of mCurrentItems, rebuilt when mNeedsRebuild is set; mNewBlurSprites holds
	 * snapshots of mNewItems for the spin.
	 */
	private ArrayList<Sprite> mBlurSprites;
	private ArrayList<Sprite> mNewBlurSprites;
	private InputView mReelContainer;// 用于装载滚轮
	private JoystickView mJoystickView;
	private float mJoystickXOffset;
	private float mJoystickYOffset;
	private float mReelMaskYOffset;
	private JoystickClickListener mJoystickListener;
	private float mBoardHeight2;
	/**
	 * Set when the intro delay ends, so only the first completed animateBoardIn plays the intro.
	 */
	private boolean mIntroPlayed;
	/**
	 * Set by setItems so that the next animateSlot rebuilds mBlurSprites from the new
	 * mCurrentItems.
	 */
	private boolean mNeedsRebuild;
	private Random random = new Random(System.currentTimeMillis());
	/**
	 * Null when the reel sound failed to load; every use checks for null first.
	 */
	private MediaPlayer mMediaPlayer;

	public GameFolderSlotBoard(XmlReader.Element parser, FolderInfo info)
	{
		super(parser, info);

		float height = parser.getFloat(mBoardHeightKey2);
		mJoystickXOffset = parser.getFloat(mJoystickXOffsetKey);
		mJoystickYOffset = parser.getFloat(mJoystickYOffsetKey);
		mReelMaskYOffset = parser.getFloat(mReelMaskYOffsetKey);
		mBoardHeight2 = height;
		initReelContainer();        
		initJoystick();
		initReelSound();
	}

	public void setJoystickListener(JoystickClickListener l)
	{
		mJoystickListener = l;
	}
	@Override
	public void setItems(ArrayList<GameFolderItemView> items)
	{
		super.setItems(items);
		// The previous incoming list becomes current. After the first setItems, mCurrentItems is
		// therefore still null, and animateSlot does nothing until a second setItems.
		mCurrentItems = mNewItems;
		mNeedsRebuild = true;
		if (items != null)
		{
			// A copy is kept because the parent's next setItems clears the old list in place;
			// without the copy, mNewItems would be emptied.
			mNewItems = new ArrayList<GameFolderItemView>();
			mNewItems.addAll(items);
			
		}
		
	}

	public void initReelContainer()
	{
		mReelContainer = new InputView();
		// The container is pushed back by a third of the board height, the same Z the parent gives
		// items, so the reels cover the items they replace.
		mReelContainer.setPosition(0, 0, -mBoardHeight2 / 3);
		mReelContainer.setSize(getWidth(), getHeight());
		mReelContainer.setClippingToBounds(true);
		// Clipping starts at y = mReelMaskYOffset, so reel sprites below that line are hidden.
		mReelContainer.setClippingRect(0, mReelMaskYOffset, getWidth(), getHeight());
		addChild(mReelContainer);
		DebugBounds.show(mReelContainer,Color.YELLOW);
	}

	private void initJoystick()
	{
		// 创建摇杆并放在摇杆位置
		Log.i("GameFolderDebug", "initJoystickView");
		mJoystickView = new JoystickView();
		Node board = getBoard();
		// x is the board's x plus half its width minus mJoystickXOffset; y is the board's y minus
		// mJoystickYOffset.
		mJoystickView.setPosition(board.getX() + board.getWidth() / 2 - mJoystickXOffset, board.getY() - mJoystickYOffset);
		// The joystick is placed one Z-order step below the board model.
		mJoystickView.setZOrder(board.getZOrder() - 1);
		addChild(mJoystickView);
		DebugBounds.show(mJoystickView,Color.RED);
		mJoystickView.setOnClickListener(new ClickCallback(){
			@Override
			public void onClick(InputView pTarget, TouchEvent pTouchEvent)
			{
				Log.i("GameFolderDebug", "mJoystickView.onClick");
				Context context = UIAndroidHelper.getContext();
				LauncherSdk.syncData(context);
				// 动作播放完成后再取广告信息
				mJoystickView.disableTouch();
				mJoystickView.playJoystickAnimation(new Action.NoOpActionListener()
				{
					@Override
					public void onActionStop(Action action)
					{
						Log.i("GameFolderDebug", "mJoystickView.onActionStop");
						if (mJoystickListener != null)
						{
							mJoystickListener.onJoystickClick(mJoystickView);
						}
						mJoystickView.enableTouch();
					}
				});
			}
		});
	}
	
	private void initReelSound()
	{
		   mMediaPlayer = new MediaPlayer();  
	        
	        Context activityContext = UIAndroidHelper.getActivityContext();
	        // The reel sound comes from the raw resource reelroll, opened through the activity
	        // context's resources.
	        AssetFileDescriptor afd = activityContext.getResources().openRawResourceFd(R.raw.reelroll);  
	        try
	        {
				mMediaPlayer.setDataSource(afd.getFileDescriptor(),  
						        afd.getStartOffset(), afd.getLength());
				afd.close(); 
				mMediaPlayer.prepare(); 
			} catch (Exception e)
			{
				e.printStackTrace();
				// Any failure leaves the player null, which silences the reels without affecting
				// the board.
				mMediaPlayer = null;
			}
			 
	}

	public void animateSlot()
	{
		// Both lists are needed, which takes two setItems calls (see setItems); until then there
		// is nothing to spin from.
		if(mCurrentItems == null|| mNewItems == null)
		{
			return;
		}
		// Snapshots of the current items are reused across spins and rebuilt only after setItems;
		// the old textures are disposed before the rebuild.
		if (mBlurSprites == null || mNeedsRebuild)
		{// 首次，或者内容有变化
			if (mBlurSprites != null)
			{
				for (Sprite sprite : mBlurSprites)
				{
					sprite.getTexture().dispose();
					sprite.dispose();
				}
			}
			mBlurSprites = new ArrayList<Sprite>();
			for (final GameFolderItemView itemView : mCurrentItems)
			{
				Sprite blurSprite = makeBlurSprite(itemView);
				mBlurSprites.add(blurSprite);
			}
			mNeedsRebuild = false;
		}
		// 获取要展示的纹理
		mNewBlurSprites = new ArrayList<Sprite>();
		// New-item snapshots are taken on every call, because they become mBlurSprites once the
		// spin ends.
		for (final GameFolderItemView newItem : mNewItems)
		{
			Sprite blurSprite = makeBlurSprite(newItem);
			mNewBlurSprites.add(blurSprite);
		}
		// 创建slot
		ArrayList<SlotView> slots = createReels();
		// 播放滚动动画
		animateReels(slots);
	}

	protected ArrayList<SlotView> createReels()
	{
		Log.i("GameFolderDebug", "CreateSlots");
		ArrayList<SlotView> reels = new ArrayList<SlotView>();
		ArrayList<Sprite> allSprits = new ArrayList<Sprite>();
		// Fillers are drawn from both lists: current snapshots first, then new ones.
		allSprits.addAll(mBlurSprites);
		allSprits.addAll(mNewBlurSprites);
		// A reel for each slot that both lists fill; a shorter new list spins fewer reels.
		int count = Math.min(mBlurSprites.size(), mNewBlurSprites.size());
		Random rnd = new Random(System.currentTimeMillis());
		for (int i = 0; i < count; i++)
		{
			ArrayList<Sprite> sprites = new ArrayList<Sprite>();
			sprites.add((Sprite) mBlurSprites.get(i).copyWithZone(null));// 现有内容放在第一个
			// Each reel holds at least three sprites. The bound is kept at least 1 so nextInt does
			// not throw when there are three sprites or fewer in all.
			int rndCount = rnd.nextInt(Math.max(allSprits.size() - 3, 1)) + 3;// 至少三个
			Log.i("GameFolderDebug", "random count:" + rndCount);
			// 筛除原来的位置
			for (int j = 0; j < allSprits.size(); j++)
			{
				if (j % count != i)
				{// 隔count个跳过，既跳过现有呈现的counts位置
					// Example: with 3 current and 3 new snapshots, count is 3 and reel 1 skips j =
					// 1 and j = 4. If rndCount is 4, it takes j = 0, 2 and 3 and stops, then adds
					// its new snapshot, giving 5 sprites.
					Sprite copy = (Sprite) allSprits.get(j).copyWithZone(null);
					sprites.add(copy);
					if (sprites.size() >= rndCount)
					{
						break;
					}
				}
			}
			sprites.add((Sprite) mNewBlurSprites.get(i).copyWithZone(null));// 新内容放在最后
			GameFolderItemView item = mNewItems.get(i);
			rnd.nextInt(30);
			SlotView reel = new SlotView(sprites, item.getWidth(), 50f);
			reel.ignoreAnchorPointForPosition(false);
			reel.setAnchorPoint(0, 0);
			// Items are centred on their positions, so subtracting half the size puts the reel's
			// bottom-left anchor at the item's bottom-left corner.
			reel.setPosition(item.getX() - item.getWidth() / 2, item.getY() - item.getHeight() / 2);
			reels.add(reel);
			DebugBounds.show(reel);
			mReelContainer.addChild(reel);
		}
		return reels;
	}

	private void animateReels(final ArrayList<SlotView> reels)
	{
		// 停掉摇杆
		mJoystickView.disableTouch();
		final int count = reels.size();
		for (int i = 0; i < reels.size(); i++)
		{
			SlotView reelView = reels.get(i);
			final int index = i;
			// Each reel moves to its own y minus getLastSpriteY(), which brings its last sprite,
			// the new item's snapshot, to where the reel started.
			MoveTo moveTo = MoveTo.create4(2, reelView.getX(), reelView.getY() - reelView.getLastSpriteY());
			// The ease rate is a random value from 3 to 8, so each reel eases differently.
			EaseRateInOut easeExpOut = EaseRateInOut.create(moveTo, random.nextInt(6)+3);
			easeExpOut.addListener(new Action.NoOpActionListener()
					{
						@Override
						public void onActionStart(Action action)
						{
							super.onActionStart(action);
							
							 // Every reel's start posts a play request, but the isPlaying check
							 // keeps a running sound from restarting.
							 Gdx.app.postRunnable(new Runnable(){
								@Override
								public void run()
								{
									if(mMediaPlayer != null && ! mMediaPlayer.isPlaying())
									{
										mMediaPlayer.start(); 
									}
								}});
						}

						@Override
						public void onActionStop(Action action)
						{
							Log.i("GameFolderDebug", "onActionStop");
							// The wrap-up runs only in the last reel's stop callback.
							if(index == count -1)
							{//最后一个动画结束后要干的事情
								mCurrentItems = mNewItems;
								if(mBlurSprites != null){
									for(Sprite sprite:mBlurSprites)
									{
										sprite.dispose();
									}
								}
								// The new snapshots become current, so the next spin starts from
								// what is now shown.
								mBlurSprites = mNewBlurSprites;
								mJoystickView.enableTouch();
								
								if(mMediaPlayer != null && mMediaPlayer.isPlaying())
								{
									// The sound is paused and rewound so the next spin plays it
									// from the start.
									mMediaPlayer.pause();
									mMediaPlayer.seekTo(0);
								}
								Gdx.app.postRunnable(new Runnable(){
									@Override
									public void run()
									{
										// Posted so that showing the items and removing the reels
										// happen outside the action callback.
										for (final GameFolderItemView newItem : mCurrentItems)
										{
											newItem.setVisible(true);
										}
										for(final SlotView slotView:reels)
										{
											slotView.setVisible(false);
											slotView.removeFromParent();
											slotView.dispose();
										}
									}}); 
								
							}
						}
					});
			reelView.stopAllActions();
			reelView.runAction(easeExpOut);
		}
	}

	private Sprite makeBlurSprite(GameFolderItemView item)
	{
		Log.i("GameFolderDebug", "makeBlurSprite");
		// Captures the item's background node into a pixmap. Each call creates a new texture,
		// which animateSlot disposes when it rebuilds mBlurSprites.
		Pixmap pixmap = new RenderTexture(item.getBackgroundNode()).capturePixmap(true);
		Texture texture = convertToTexture(pixmap);
		Sprite sprite = new Sprite(texture);
		return sprite;
	}

	private Texture convertToTexture(Pixmap pixmap)
	{ 
		Log.i("GameFolderDebug", "convertToTexture");
		// On legacy Adreno devices the pixmap goes into a UIPixmapTexture. Otherwise it goes into
		// a PixmapTextureData created to dispose the pixmap itself.
		boolean manage = UIConfiguration.getInstance().isLegacyAdreno();
		PixmapTextureData textureData;
		if (manage)
		{
			textureData = new UIPixmapTexture(pixmap);
		} else
		{
			textureData = new PixmapTextureData(pixmap, null, false, true);
		}
		Texture texture = new Texture(textureData) {
			@Override
			public void dispose()
			{
				Log.i("GameFolderDebug", "Texture.dispose");
				// A handle of 0 means the texture was already disposed, so a second dispose does
				// nothing.
				if (getTextureObjectHandle() != 0)
				{
					// Managed data here is a UIPixmapTexture; its pixmap is taken back and
					// disposed before the GL texture.
					if (getTextureData().isManaged())
					{
						((UIPixmapTexture) getTextureData()).consumePixmap().dispose();
					}
					super.dispose();
				}
			}
		};
		return texture;
	}
	
	@Override
	public void animateBoardIn()
	{
		super.animateBoardIn();
		if(!mIntroPlayed)
		{
		//第一次进入若干秒后开始滚动动画
			MoveBy moveTo = MoveBy.create(1.5f, 0, 0);
			// A zero-distance MoveBy on the reel container serves only as a 1.5 delay. When it
			// stops, the intro plays the joystick animation and notifies the listener, just as a
			// tap would.
			moveTo.addListener(new Action.NoOpActionListener(){
				@Override
				public void onActionStop(Action action)
				{
					Gdx.app.postRunnable(new Runnable(){
						@Override
						public void run()
						{
							mJoystickView.disableTouch();
							mJoystickView.playJoystickAnimation(new Action.NoOpActionListener()
							{
								@Override
								public void onActionStop(Action action)
								{
									if (mJoystickListener != null)
									{
										mJoystickListener.onJoystickClick(mJoystickView);
									}
									mJoystickView.enableTouch();
								}
							});
						}});
					// Because the flag is set only when the delay ends, a second animateBoardIn
					// during the delay restarts the delay (stopAllActions below) and does not
					// queue a second intro.
					mIntroPlayed = true;
				}});
			mReelContainer.stopAllActions();
			mReelContainer.runAction(moveTo);
		}
	}
}
