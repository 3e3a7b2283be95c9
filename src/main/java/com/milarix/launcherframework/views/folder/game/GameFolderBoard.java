/*
 * A touch-enabled strip, as wide as the screen, that shows a 3D board model with a row of
 * recommended game items above it. The constructor reads sizes and margins from an XML layout
 * element and builds the board model. setItems hides and drops the old items, then lays the new
 * ones out evenly and hidden, each wired to the shared ItemClickListener. animateBoardIn makes the
 * strip visible, swings the board with an elastic X rotation and fades the items in once the swing
 * is a tenth done; hideItems hides them again.
 */
package com.milarix.launcherframework.views.folder.game;

import com.android.launcher.sdk10.FolderInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseElasticOut;
import com.milarix.uiengine.actions.interval.FadeIn;
import com.milarix.uiengine.actions.interval.RotateXTo;
import com.milarix.uiengine.events.ClickDetector;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.ManagedTexture;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.ModelNode;
import com.milarix.uiengine.nodes.Node;

import java.util.ArrayList;
import java.util.Iterator;

public class GameFolderBoard extends InputView
{
	/**
	 * Attribute names read from the layout element passed to the constructor.
	 */
	private static String mHeightKey = "recommend_height";
	private static String mWidthKey = "recommend_width";
	private static String mLeftMarginKey = "recommend_left_margin";
	private static String mRightMarginKey = "recommend_right_margin";
	private static String mBottomOffsetKey = "recommend_bottom_offset";

	private static String mBoardWidthKey = "game_bottom_board_width";
	private static String mBoardHeightKey = "game_bottom_board_height";
	private static String mBoardDepthKey = "game_bottom_board_depth";

	/**
	 * Board model created by initBoard; animateBoardIn checks it for null, and getBoard returns
	 * it.
	 */
	private ModelNode mBoardSprite;

	/**
	 * The caller's own list object: the next setItems hides and clears it in place, so a caller
	 * must not keep using a list after passing it in.
	 */
	private ArrayList<GameFolderItemView> mItems;
	private int mLeftMargin;
	private int mRightMargin;
	private int mBottomOffset;
	/**
	 * Board model height; items and the slot reels are pushed back along Z by a third of it.
	 */
	private float mBoardHeight;
	
	public interface ItemClickListener{
		void onItemClick(GameFolderItemView item);
		
	}
	private ItemClickListener mItemClickListener;

	public GameFolderBoard(XmlReader.Element parser, FolderInfo info)
	{
		enableTouch();
		setAnchorPoint(0.5f, 0.5f);
		ignoreAnchorPointForPosition(false);

		parser.getFloat(mWidthKey);
		float height = parser.getFloat(mHeightKey);
		mLeftMargin = parser.getInt(mLeftMarginKey);
		mRightMargin = parser.getInt(mRightMarginKey);
		mBottomOffset = parser.getInt(mBottomOffsetKey);
		// Width is the full screen width, so layoutItems spreads items across the whole screen
		// minus the two margins.
		setSize(Gdx.graphics.getWidth(), height);
		// initBoard runs after setSize because it centres the model on getWidth().
		initBoard(parser);
	}
	
	public void setItemClickListener(ItemClickListener l)
	{
		mItemClickListener = l;
	}
	
	@Override
	public void setVisible(boolean isVisible)
	{
		super.setVisible(isVisible);
	}

	public void setItems(ArrayList<GameFolderItemView> items)
	{
		// Old items are only hidden, not detached, so they stay children of this view.
		if (mItems != null)
		{
			for (final GameFolderItemView itemView : mItems)
			{
				itemView.setVisible(false);
			}
			mItems.clear();
		}
		mItems = items;
		layoutItems();
	}

	private void initBoard(XmlReader.Element parser)
	{
		// The model and its texture both load from the internal asset folder that getResourceDir
		// returns.
		String resFile = getResourceDir() + "game_folder_bottom.lqm";
		FileHandle backHandleGame = Gdx.files.internal(resFile);
		String boardTextureFileGame = getResourceDir() + "game_folder_bottom.png";
		Texture boardTxGame = new ManagedTexture(Gdx.files.internal(boardTextureFileGame));
		float width = parser.getFloat(mBoardWidthKey);
		float height = parser.getFloat(mBoardHeightKey);
		float depth = parser.getFloat(mBoardDepthKey);
		mBoardHeight = height;
		boardTxGame.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ModelNode backSprite = new ModelNode(width, height, depth, backHandleGame, boardTxGame, true);
		mBoardSprite = backSprite;
		backSprite.setOpacityModifyRGB(false);
		backSprite.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA); 
		// The model starts at 90 degrees about X, the same angle animateBoardIn restores when its
		// swing stops.
		backSprite.rotateXVisual3D(90f);
		backSprite.setPosition(getWidth() / 2, backSprite.getHeight() / 2);
		addChild(backSprite);
	}

	private void layoutItems()
	{
		if (mItems != null && mItems.size() > 0)
		{
			float appspaceWidth = getWidth();
			float availableSpace = appspaceWidth - mLeftMargin - mRightMargin;
			// Example: a width of 1080, margins of 40 and 40 and four items give itemSpace 250,
			// with centres at x = 165, 415, 665 and 915.
			float itemSpace = availableSpace / mItems.size();
			for (int i = 0; i < mItems.size(); i++)
			{
				final GameFolderItemView itemView = mItems.get(i);
				// A fresh ClickDetector is set on every layout. It reads mItemClickListener at
				// click time, so a listener set after setItems still receives clicks.
				itemView.setOnClickListener(new ClickDetector(){
					@Override
					public void onClick(InputView view, TouchEvent event)
					{
						if(mItemClickListener != null)
						{
							mItemClickListener.onItemClick(itemView);
						}
						
					}});
				itemView.ignoreAnchorPointForPosition(false);
				float x = (float) (mLeftMargin + itemSpace / 2 + i * itemSpace);
				itemView.setPosition(x, mBottomOffset + itemView.getHeight() / 2);
				// Each item sits back by a third of the board height; the slot reel container uses
				// the same depth.
				itemView.setZ(-mBoardHeight / 3);
				// The item is detached first, so that this view is its only parent after addChild.
				itemView.removeFromParent();
				addChild(itemView);
				// Items start hidden until showItems runs.
				itemView.setVisible(false);
			}
		}
	}
	
	private String getResourceDir()
	{
		return "venus/";
	}

	public void showItems()
	{
		if (mItems == null)
		{
			return;
		}
		for (final GameFolderItemView itemView : mItems)
		{
			itemView.setVisible(true);
			// Each call builds a fresh 0.3 fade. stopAllActions first cancels any fade still
			// running from an earlier call, so fades never stack.
			FadeIn fadeIn = FadeIn.create(0.3f);
			fadeIn.addListener(new Action.NoOpActionListener()
			{
				@Override
				public void onActionStop(Action action)
				{
					// Opacity is forced to 1 when the fade stops, so the item ends fully opaque.
					itemView.setOpacity(1f);
				}

			});
			itemView.stopAllActions();
			itemView.runAction(fadeIn);
		}
	}

	public void animateBoardIn()
	{
		if (mBoardSprite == null)
		{
			return;
		}
		setVisible(true);
		RotateXTo rotateTo = RotateXTo.rotateXTo(1f, 50f, 90f);
		EaseElasticOut rotateBack = EaseElasticOut.create(rotateTo);
		rotateBack.addListener(new Action.NoOpActionListener()
		{
			private boolean mItemsShown;

			@Override
			public void onActionUpdate(Action action, float t)
			{
				super.onActionUpdate(action, t);
				// Reveal the items once the board rotation is under way
				if (!mItemsShown && t >= 0.1f)
				{
					// This fires once per animation, the first time t reaches 0.1.
					mItemsShown = true;
					// showItems is posted rather than called, so it runs outside this
					// action-update callback.
					Gdx.app.postRunnable(new Runnable()
					{
						@Override
						public void run()
						{
							showItems();
						}
					});
				}
			}

			@Override
			public void onActionStop(Action action)
			{
				// When the swing stops, the visual 3D transform is reset and the model goes back
				// to the 90 degree pose from initBoard.
				mBoardSprite.disableTransformVisual3D();
				mBoardSprite.rotateXVisual3D(90f);
			}
		});
		mBoardSprite.stopAllActions();
		mBoardSprite.runAction(rotateBack);
	}
 
	public Node getBoard()
	{
		return mBoardSprite;
	}

	public void hideItems()
	{
		if (mItems == null)
		{
			return;
		}
		for (final GameFolderItemView itemView : mItems)
		{
			itemView.setVisible(false);
		}
	}

	/**
	 * Linear search by package name that returns the first match or null. It needs setItems to
	 * have run, and every item must hold a GameModel.
	 */
	public GameFolderItemView findItemByPackage(String pkgName)
	{
		Iterator<GameFolderItemView> iterator = mItems.iterator();
		while (iterator.hasNext())
		{
			GameFolderItemView item = iterator.next();
			GameModel iteminfo = (GameModel) item.getItemInfo();
			if (iteminfo.getPackageName().equals(pkgName))
			{
				return item;
			}
		}
		return null;
	}
}
