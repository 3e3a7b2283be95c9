/*
 * Shows up to three pages of seven hotword buttons in a fixed layout and changes pages by sliding
 * the buttons off and onto the screen. Construction scales the margins, loads the sprites, and
 * creates the refresh button and the slot buttons, then requests hotwords. The reply runs on the
 * render thread, goes to the parent HotwordGroupView and sets the page count. startAnim shows a
 * page at once or defers it until the words arrive. MyActionListener chains the animation steps:
 * quick hide, wait, slide in. A refresh tap slides the page out and loads the next one.
 */
package com.milarix.lqwidget.search;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.utils.StringUtils;
import com.milarix.launcherframework.views.Button;
import com.milarix.launcherframework.views.TextButton;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.Action.ActionListener;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Sprite;
import com.melrelix.livesdk.modules.search.HotwordListener;

import java.util.ArrayList;

/**
 * Serves as the click callback for the refresh button and for all seven slot buttons, telling them
 * apart in onClick.
 */
public class HotwordAnimView extends InputView implements ClickCallback{
    /**
     * These layout values are static, so every instance shares them; init replaces the defaults
     * with SearchUtil.getScaleWidth results.
     */
    private static float mTextsize = 34;
    private static float mMarginV = 15;
    private static float mMarginH = 0;
    private static float mMarginTop = 0;
    /**
     * Holds 1 to 3 once words arrive, or 0 for an empty array. It is shared across instances.
     */
    private static int mTotalPage = 1;
    /**
     * Set when a slide-in ends. hideAnim acts only while it is true, so refresh taps are ignored
     * mid-animation and before the first page appears.
     */
    private static boolean isAnimFinish = false;
    /**
     * Buttons per page: page p shows mHotwords[p*7] through mHotwords[p*7+6].
     */
    private static final int BASE_NUM = 7;
    /**
     * Name prefix of the slot buttons; onClick strips it to recover the slot index.
     */
    private static final String HOTWORD = "hotword_";
    /**
     * Tag values that tell runAnim which screen edge a button leaves through.
     */
    private static final int DIRECT_LEFT = 0;
    private static final int DIRECT_RIGHT = 1;
    
    /**
     * Tell MyActionListener which animation step has just finished.
     */
    private static final int ACTION_HIDE = 0;
    private static final int ACTION_SHOW = 1;
    private static final int ACTION_WAIT = 2;
    
    private Sprite mRefreshSpriteN;
    private Sprite mRefreshSpriteP;
    private Sprite mLongSprite1;
    private Sprite mLongSprite2;
    private Sprite mLongSprite3;
    private Sprite mShortSprite1;
    private Sprite mShortSprite2;
    private Sprite mShortSprite3;
    private Button mRefreshButton;
    private float mMarginRight = 1.0f;
    private float mMarginRefreshTop = 1.0f;
    /**
     * Slot buttons in index order 0..6. The layout code reads earlier entries, so this order
     * matters.
     */
    private ArrayList<Button> mUIViews;
    /**
     * Starts at -1 so that the first calcuPage() call yields page 0.
     */
    private int mCurrentPage = -1;
    private float mScreenWidth = 1.0f;
    
    private MyActionListener actionHideActionListener;
    private MyActionListener actionShowActionListener;
    private MyActionListener actionWaitActionListener;
    /**
     * True from refreshPage until the wait ends; a refresh tap also clears it. MyActionListener
     * branches on it.
     */
    private boolean isShow = true;
    
    private String[] mHotwords = null;
    
    /**
     * Holds one deferred refreshPage, stored when startAnim runs before any words arrive. A later
     * call replaces it.
     */
    private Runnable refreshTask;
    private boolean hasInit;
    
    
    /**
     * Size and mScreenWidth are set before init because initRefreshButton positions the button
     * from getHeight() and mScreenWidth.
     */
    public HotwordAnimView(float width, float height) {
    	actionHideActionListener = new MyActionListener(ACTION_HIDE);
    	actionShowActionListener = new MyActionListener(ACTION_SHOW);
    	actionWaitActionListener = new MyActionListener(ACTION_WAIT);
        enableTouch();
        setSize(width, height);
        mScreenWidth = width;
        init();
    }
    
    /**
     * Sprites must load before the refresh button and the page layout, which read their sizes.
     * Hotwords are requested only after all slot buttons exist.
     */
    private void init() {
    	mMarginV = SearchUtil.getScaleWidth(21);
    	mMarginH = SearchUtil.getScaleWidth(0);
    	mTextsize = SearchUtil.getScaleWidth(40);
    	mMarginTop = SearchUtil.getScaleWidth(124);
    	mMarginRight = SearchUtil.getScaleWidth(56);
    	mMarginRefreshTop = SearchUtil.getScaleWidth(42);
    	mUIViews = new ArrayList<Button>();
        initSprite();
        initRefreshButton();
        initBaseView();
        
        getHotwords();
    }
    
    private void getHotwords() {
    	// onErr is empty, so after a failure hasInit stays false and any deferred startAnim never
    	// runs.
    	LauncherSdk.requestHotwords(UIAndroidHelper.getActivityContext(), new HotwordListener() {
			
			@Override
			public void onGetHotwords(final String[] result) {
				// Posting to Gdx.app runs the parent update and the page count on the libGDX
				// render thread. The parent node must be a HotwordGroupView or the cast throws.
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						((HotwordGroupView)getParentNode()).setHotwords(result);
						calcuPage(result);
					}
				});
			}
			
			@Override
			public void onErr() {
			}
		});
    }
    
    /**
     * Takes the ceiling of length/7, capped at 3. For example, 17 words give 2 + 1 = 3 pages and
     * 10 words give 2. 25 words would give 4, so words past index 20 are never shown.
     */
    private void calcuPage(String[] words) {
		mHotwords = words;
		int page = mHotwords.length / BASE_NUM;
		page += mHotwords.length % BASE_NUM > 0 ? 1 : 0;
		mTotalPage = page > 3 ? 3 : page;
		
		// Uses the same lock as startAnim, so a request either sees hasInit as true or leaves a
		// task that runs here once and is then cleared.
		synchronized (this) {
			hasInit = true;
			if (refreshTask != null) {
				refreshTask.run();
			}
			refreshTask = null;
		}
    }
    
    private void initRefreshButton() {
    	mRefreshButton = new TextButton();
    	
    	mRefreshButton.setSrc(mRefreshSpriteN, mRefreshSpriteP);
    	mRefreshButton.setAnchorPoint(0.5f, 0.5f);
    	mRefreshButton.setSize(mRefreshSpriteN.getWidth(), mRefreshSpriteN.getHeight());
    	// The button is centre-anchored, so subtracting half the sprite size puts its right edge
    	// mMarginRight from the right side and its top mMarginRefreshTop below the top.
    	mRefreshButton.setPosition(mScreenWidth - mMarginRight - mRefreshSpriteN.getWidth() / 2
    			, getHeight() - mMarginRefreshTop - mRefreshSpriteN.getHeight() / 2);
    	mRefreshButton.setOnClickListener(this);
    	addChild(mRefreshButton);
    }


    /**
     * May run before hotwords arrive; in that case the page is shown from calcuPage(String[]).
     */
    public void startAnim() {
		synchronized (this) {
			if (hasInit) {
				refreshPage();
			} else {
				refreshTask = new Runnable() {
					public void run() {
						refreshPage();
					}
				};
			}
		}
    }
    
    /**
     * Advances the page and lays its buttons out hidden at their home spots. It then runs a 0.02 s
     * pre-hide whose show listener continues into the wait and the slide-in.
     */
    private void refreshPage() {
    	isShow = true;
    	calcuPage();
    	resetPage();
    	runAnim(0.02f, ACTION_SHOW);
    }
    
    /**
     * Starts a 0.5 s slide-out. Because isShow is now false, the HIDE listener then calls
     * refreshPage.
     */
    private void hideAnim() {
    	if (isAnimFinish) {
    		isAnimFinish = false;
    		isShow = false;
    		runAnim(0.5f, ACTION_HIDE);
    	}
    }
    
    /**
     * Cycles through 0..mTotalPage-1. With 2 pages the sequence is -1 → 0 → 1 → 0; with 0 pages it
     * stays at 0.
     */
    private void calcuPage() {
		++mCurrentPage;
		if (mCurrentPage >= mTotalPage) {
			mCurrentPage = 0;
		}
	}
    
    /**
     * Toggles each slot. A left-tagged button with x > 0 moves to -width; one at or left of 0
     * returns to the home x saved in its user data. Right-tagged buttons do the same using x <
     * width and 2×width.
     */
    private void runAnim(float time, int moveAction) {
    	for (int i = 0; i < BASE_NUM; i++) {
    		
    		Button button = mUIViews.get(i);
    		float mx = button.getX();
    		if (Integer.valueOf(button.getTag()) ==  DIRECT_LEFT) {
    			if (button.getX() > 0) {
    				mx = -getWidth(); 
    			} else {
    				mx = (Float)button.getUserData();
    			}
    		}
    		if (Integer.valueOf(button.getTag()) ==  DIRECT_RIGHT) {
    			if (button.getX() < getWidth()) {
    				mx = getWidth() * 2; 
    			} else {
    				mx = (Float)button.getUserData();
    			}
    		}
    		
    		MoveTo move = MoveTo.create4(time, mx, button.getY());
    		// 添加动画监听
    		if (i == BASE_NUM - 1) {
    			move.addListener(moveAction == ACTION_SHOW ? actionShowActionListener : actionHideActionListener);
    		}
    		
    		button.runAction(move);
    	}
    }
    
    /**
     * Moves this view to (0,0) over tm seconds; the end of that move fires the WAIT step.
     */
    private void waits(float tm) {
    	MoveTo move = MoveTo.create4(tm, 0, 0);
    	move.addListener(actionWaitActionListener);
    	runAction(move);
    }
    
    /**
     * There is one instance per step; mAction picks the follow-up when the watched action stops.
     */
    private class MyActionListener implements ActionListener {
    	int mAction;
    	public MyActionListener(int moveAction) {
    		mAction = moveAction;
    	}

		@Override
		public void onActionStart(Action action) {
		}

		@Override
		public void onActionUpdate(Action action, float deltaTime) {
		}

		@Override
		public void onActionStop(Action action) {
			// After the wait, the listener stops any moves, reveals only the slots that have a
			// word, and slides them in over 0.5 s.
			if (mAction == ACTION_WAIT) {
				isShow = false;
				showPage();
				runAnim(0.5f, ACTION_SHOW);
			} else if (mAction == ACTION_HIDE) {
	    		// A hide that ends with isShow false loads the next page; if isShow is true, the
	    		// buttons are toggled again.
	    		if (isShow) {
	    			runAnim(0.5f, ACTION_HIDE);
				} else {
					refreshPage();
				}
			} else {
				// After the pre-hide, isShow is still true, so the wait starts. After the slide-in
				// it is false, which marks the animation finished and unlocks refresh taps.
				if (isShow) {
					waits(0.1f);
				} else {
					isAnimFinish = true;
				}
			}
		}
    	
    }
    
    /**
     * Must run in index order, because each slot's position comes from slots already placed on
     * this page.
     */
    private void resetPage() {
    	for(int i = 0; i < BASE_NUM; i++){
    		resetButton(i);
    	}
    }
    
    private void showPage() {
    	for(int i = 0; i < BASE_NUM; i++){
    		Button btn = mUIViews.get(i);
    		// Cancels any move still running before the slide-in starts; slots past the end of the
    		// word list stay hidden.
    		btn.stopAllActions();
    		if (isNotOver(i)) {
    			btn.setVisible(true);
    		}
    	}
    }
    
    private void resetButton(int index) {
    	Sprite tmpSprite = getUISpriteByPage(index);
		Button button = mUIViews.get(index);
		// The sprite is cloned because one image can back several slots on a page; page 0 gives
		// mShortSprite1 to both slot 2 and slot 5.
		button.setSrc((Sprite)tmpSprite.clone(), null);
		button.setSize(tmpSprite.getWidth(), tmpSprite.getHeight());
		if (isNotOver(index)) {
			String hotword = mHotwords[mCurrentPage * BASE_NUM + index];
			button.setText(hotword, mTextsize, 3);
		}
		calculateOffset(index, button);
		// runAnim uses this saved home x to bring the slot back on screen.
		button.setUserData(button.getX());
		button.setVisible(false);
    }
    
    /**
     * With 10 words on page 1, slot 2 maps to index 9 and returns true, while slot 3 maps to index
     * 10 and returns false. A list holding one empty string counts as having no words.
     */
    private boolean isNotOver(int i) {
    	return (mHotwords != null) && (mHotwords.length != 1 || !StringUtils.isEmpty(mHotwords[0]))
    			&& mHotwords.length > mCurrentPage * BASE_NUM + i;
    }

	private void calculateOffset(int index, Button button) {
		//计算位置
    	switch (index) {
			case 0:
				calculateButtonOne(button);
				break;
			case 1:
				calculateButtonTwo(button);
				break;
			case 2:
				calculateButtonThree(button);
				break;
			case 3:
				calculateButtonFour(button);
				break;
			case 4:
				calculateButtonFive(button);
				break;
			case 5:
				calculateButtonSix(button);
				break;
			case 6:
				calculateButtonSeven(button);
				break;
	
			default:
				break;
		}
	}

	/**
	 * Places slot 6 one row under slot 5, at slot 5's y minus mMarginV and this button's height. A
	 * page outside 0..2 would get x 0 and DIRECT_LEFT.
	 */
	private void calculateButtonSeven(Button button) {
		float x = 0;
		int tag = 0;
		Button tmpButton = mUIViews.get(5);
		if (mCurrentPage == 0) {
			x = SearchUtil.getScaleWidth(119);
			tag = DIRECT_LEFT;
		} else if (mCurrentPage == 1) {
			x = SearchUtil.getScaleWidth(226);
			tag = DIRECT_LEFT;
		} else if (mCurrentPage == 2) {
			x = SearchUtil.getScaleWidth(252);
			tag = DIRECT_RIGHT;
		}
		float y = tmpButton.getY() - mMarginV - button.getHeight();
		setButtonValue(x, y, tag, button);
	}

	/**
	 * On page 0, slot 5 starts a row under slot 4. On pages 1 and 2 it shares slot 4's row,
	 * mMarginH past slot 4's right edge.
	 */
	private void calculateButtonSix(Button button) {
		float x = 0;
		float y = 0;
		int tag = 0;
		Button tmpButton = mUIViews.get(4);
		if (mCurrentPage == 0) {
			x = SearchUtil.getScaleWidth(185);
			y = tmpButton.getY() - mMarginV - button.getHeight();
			tag = DIRECT_RIGHT;
		} else if (mCurrentPage == 1) {
			x = tmpButton.getX() + tmpButton.getWidth() + mMarginH;
			y = tmpButton.getY();
			tag = DIRECT_RIGHT;
		} else if (mCurrentPage == 2) {
			x = tmpButton.getX() + tmpButton.getWidth() + mMarginH;
			y = tmpButton.getY();
			tag = DIRECT_RIGHT;
		}
		setButtonValue(x, y, tag, button);
	}

	/**
	 * Slot 4 goes under slot 2 on page 0, where slot 3 shares slot 2's row. On pages 1 and 2 it
	 * goes under slot 3.
	 */
	private void calculateButtonFive(Button button) {
		float x = 0;
		float y = 0;
		int tag = 0;
		Button tmpButton = mUIViews.get(2);
		if (mCurrentPage == 0) {
			x = SearchUtil.getScaleWidth(138);
			y = tmpButton.getY() - mMarginV - button.getHeight();
			tag = DIRECT_LEFT;
		} else if (mCurrentPage == 1) {
			tmpButton = mUIViews.get(3);
			x = SearchUtil.getScaleWidth(98);
			y = tmpButton.getY() - mMarginV - button.getHeight();
			tag = DIRECT_LEFT;
		} else if (mCurrentPage == 2) {
			tmpButton = mUIViews.get(3);
			x = SearchUtil.getScaleWidth(62);
			y = tmpButton.getY() - mMarginV - button.getHeight();
			tag = DIRECT_LEFT;
		}
		setButtonValue(x, y, tag, button);
	}

	/**
	 * On page 2, slot 3's right edge sits 28 scaled units from the view's right side.
	 */
	private void calculateButtonFour(Button button) {
		float x = 0;
		float y = 0;
		int tag = 0;
		Button tmpButton = mUIViews.get(2);
		if (mCurrentPage == 0) {
			x = tmpButton.getX() + tmpButton.getWidth() + mMarginH;
			y = tmpButton.getY();
			tag = DIRECT_RIGHT;
		} else if (mCurrentPage == 1) {
			x = SearchUtil.getScaleWidth(65);
			y = tmpButton.getY() - mMarginV - button.getHeight();
			tag = DIRECT_LEFT;
		} else if (mCurrentPage == 2) {
			x = getWidth() - button.getWidth() - SearchUtil.getScaleWidth(28);
			y = tmpButton.getY() - mMarginV - button.getHeight();
			tag = DIRECT_RIGHT;
		}
		setButtonValue(x, y, tag, button);
	}

	/**
	 * Slot 2 always sits one row under slot 1; only its x and exit side vary by page.
	 */
	private void calculateButtonThree(Button button) {
		float x = 0;
		float y = 0;
		int tag = 0;
		Button tmpButton = mUIViews.get(1);
		if (mCurrentPage == 0) {
			x = SearchUtil.getScaleWidth(58);
			y = tmpButton.getY() - mMarginV - button.getHeight();
			tag = DIRECT_LEFT;
		} else if (mCurrentPage == 1) {
			x = SearchUtil.getScaleWidth(210);
			y = tmpButton.getY() - mMarginV - button.getHeight();
			tag = DIRECT_RIGHT;
		} else if (mCurrentPage == 2) {
			x = SearchUtil.getScaleWidth(127);
			y = tmpButton.getY() - mMarginV - button.getHeight();
			tag = DIRECT_LEFT;
		}
		setButtonValue(x, y, tag, button);
	}

	/**
	 * Slot 1 sits under slot 0. On page 2 it is right-aligned with a 139-unit scaled gap.
	 */
	private void calculateButtonTwo(Button button) {
		float x = 0;
		int tag = 0;
		if (mCurrentPage == 0) {
			x = SearchUtil.getScaleWidth(272);
			tag = DIRECT_RIGHT;
		} else if (mCurrentPage == 1) {
			x = SearchUtil.getScaleWidth(104);
			tag = DIRECT_LEFT;
		} else if (mCurrentPage == 2) {
			x = getWidth() - button.getWidth() - SearchUtil.getScaleWidth(139);
			tag = DIRECT_RIGHT;
		}
		Button tmpButton = mUIViews.get(0);
		float y = tmpButton.getY() - mMarginV - button.getHeight();
		setButtonValue(x, y, tag, button);
	}

	/**
	 * Sets the top row at y = height - mMarginTop - half the button's height; every other slot's y
	 * is derived from this one.
	 */
	private void calculateButtonOne(Button button) {
		float x = 0;
		int tag = 0;
		if (mCurrentPage == 0) {
			x = SearchUtil.getScaleWidth(94);
			tag = DIRECT_LEFT;
		} else if (mCurrentPage == 1) {
			x = SearchUtil.getScaleWidth(196);
			tag = DIRECT_RIGHT;
		} else if (mCurrentPage == 2) {
			x = SearchUtil.getScaleWidth(165);
			tag = DIRECT_LEFT;
		}
		float y = getHeight() - mMarginTop - button.getHeight() / 2;
		setButtonValue(x, y, tag, button);
	}

    private void setButtonValue(float x, float y, int tag, Button button) {
    	button.setPosition(x, y);
		// runAnim reads this tag to pick the exit edge.
		button.setTag(tag);
    }
    
    /**
     * Pages other than 0 and 1 take the last branch, and an index outside 0..6 returns null.
     */
    private Sprite getUISpriteByPage(int index) {
		Sprite tmpSprite = null;
		switch (index) {
			case 0:
				if (mCurrentPage == 0) {
					tmpSprite = mLongSprite3;
				} else if (mCurrentPage == 1) {
					tmpSprite = mShortSprite1;
				} else  {
					tmpSprite = mShortSprite3;
				}
				break;
			case 1:
				if (mCurrentPage == 0) {
					tmpSprite = mShortSprite2;
				} else if (mCurrentPage == 1) {
					tmpSprite = mLongSprite1;
				} else  {
					tmpSprite = mShortSprite1;
				}
				break;
			case 2:
				if (mCurrentPage == 0) {
					tmpSprite = mShortSprite1;
				} else if (mCurrentPage == 1) {
					tmpSprite = mLongSprite3;
				} else  {
					tmpSprite = mLongSprite1;
				}
				break;
			case 3:
				if (mCurrentPage == 0) {
					tmpSprite = mShortSprite3;
				} else if (mCurrentPage == 1) {
					tmpSprite = mLongSprite2;
				} else  {
					tmpSprite = mLongSprite2;
				}
				break;
			case 4:
				if (mCurrentPage == 0) {
					tmpSprite = mLongSprite1;
				} else if (mCurrentPage == 1) {
					tmpSprite = mShortSprite1;
				} else  {
					tmpSprite = mShortSprite2;
				}
				break;
			case 5:
				if (mCurrentPage == 0) {
					tmpSprite = mShortSprite1;
				} else if (mCurrentPage == 1) {
					tmpSprite = mShortSprite3;
				} else  {
					tmpSprite = mShortSprite1;
				}
				break;
			case 6:
				if (mCurrentPage == 0) {
					tmpSprite = mLongSprite2;
				} else if (mCurrentPage == 1) {
					tmpSprite = mShortSprite2;
				} else  {
					tmpSprite = mLongSprite3;
				}
				break;
		}
		return tmpSprite;
	}
    
    /**
     * The order of creation fixes each slot's index, which the layout uses and the hotword_ name
     * carries.
     */
    private void initBaseView() {
    	for (int i = 0; i < BASE_NUM; i++) {
    		mUIViews.add(createImageButton(i));
		}
    }
    
    private Button createImageButton(int index) {
    	Button mButton = new TextButton(HOTWORD + index);
    	mButton.setOnClickListener(this);
		addChild(mButton);
    	return mButton;
    }

	private void initSprite() {
		mRefreshSpriteN = SearchUtil.getSpriteFromAsset("refresh_n.png");
		mRefreshSpriteP = SearchUtil.getSpriteFromAsset("refresh_p.png");
		
		mLongSprite1 = SearchUtil.getSpriteFromAsset("hotword_long_1.png");
		mLongSprite2 = SearchUtil.getSpriteFromAsset("hotword_long_2.png");
		mLongSprite3 = SearchUtil.getSpriteFromAsset("hotword_long_3.png");
		mShortSprite1 = SearchUtil.getSpriteFromAsset("hotword_short_1.png");
		mShortSprite2 = SearchUtil.getSpriteFromAsset("hotword_short_2.png");
		mShortSprite3 = SearchUtil.getSpriteFromAsset("hotword_short_3.png");
	}

	/**
	 * A refresh tap starts the slide-out and calls LauncherSdk.resumeWidgets. Any other named tap
	 * maps to a word: hotword_3 on page 1 gives index 1*7+3 = 10, which is passed to the parent's
	 * performClick.
	 */
	@Override
	public void onClick(InputView v, TouchEvent event) {
		if (v == mRefreshButton) {
			Log.d("SearchEdit", "click mRefreshButton");
			hideAnim();
			LauncherSdk.resumeWidgets(UIAndroidHelper.getContext());
			return;
		}
		String name = v.getName();
		Log.d("SearchEdit", "onClick name:" + name + " mCurrentPage:" + mCurrentPage);
		if (!StringUtils.isEmpty(name)) {
			name = name.replace(HOTWORD, "");
			int num = Integer.valueOf(name);
			String hotword = mHotwords[mCurrentPage * BASE_NUM + num];
			Log.d("SearchEdit", "onClick num:" + num + " hotword:" + hotword);
			((HotwordGroupView)getParentNode()).performClick(hotword, true);
		}
	}
}
