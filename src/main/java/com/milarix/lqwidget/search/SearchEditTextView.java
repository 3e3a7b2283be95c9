/*
 * Renders the search widget: a line, a search icon with an enlarged hit area, a touch area over
 * the input region and a text field that cycles through hotwords. Hotwords arrive from
 * LauncherSdk.requestHotwords or from setHotwords, and each refresh picks a random word that
 * differs from the last one when there is more than one. It then plays a two-stage MoveTo: a
 * near-instant jump to the right, then a 0.7-second slide left during which the word is typed out
 * one character at a time, as far as the space before the icon allows. Tapping the input area
 * opens the hotword board. Tapping the icon searches the current text.
 */
package com.milarix.lqwidget.search;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.utils.StringUtils;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.textlabels.TextField;
import com.melrelix.livesdk.modules.search.HotwordListener;

import java.util.Random;

import lf.launcher.R;

public class SearchEditTextView extends InputView implements ClickCallback,
		TextField.TextFieldListener {
	// 左边有效距离，需要外部传进来
	private float mLeftMargin = 1.0F;

	private float mSearchBoxWidth = 1.0F;
	private float mWidthLine;
	private Sprite mIconSprite;

	private TextureRegion mLineRegion;// 底部线条
	private MyUITextFieldTTF mSearchEditText = null;// 搜索输入框

	/**
	 * Created once in initData and used only to pick the next hotword index.
	 */
	private Random mRandom;
	/**
	 * Holds the characters of the current hotword that are not yet shown. The left slide takes
	 * them from the front one at a time.
	 */
	private String mRemainWord = "";// 剩余需要显示的单词
	private boolean isLeftRedict = false;// true:左移，false:右移
	
	private String[] mHotwords;
	/**
	 * The index of the last word shown; calcuHotwordsIndex moves off it so the same word is not
	 * picked twice in a row.
	 */
	private int mBefIndex = 0;
	protected InputView mSearchIconView;
	protected InputView mSearchClickBoxView;
	/**
	 * One listener serves both MoveTo stages, and isLeftRedict tells them apart. It is shared, so
	 * it acts on whichever stage startAnim last set up.
	 */
	private Action.ActionListener actionListener = new Action.ActionListener() {
		
		@Override
		public void onActionUpdate(Action pAction, float dt) {
			if (isLeftRedict) {
				// 左移更新
				updateText();
			}
		}
		
		@Override
		public void onActionStop(Action pAction) {
			// Only the end of the right jump starts the left slide. When the left slide ends,
			// nothing follows until the next refresh.
			if (!isLeftRedict) {
				// 右移结束后，启动左移
				startAnim(true);
			}
		}
		
		@Override
		public void onActionStart(Action pAction) {
			if (isLeftRedict) {
				// 左移启动时，处理剩余字符串的短串清除问题
				if (mRemainWord.length() > 0) {
					// Replaces the full word that refreshHotwords placed in the field with its
					// first character, so the typing effect starts from one letter.
					mSearchEditText.setString(mRemainWord.substring(0, 1));
					mRemainWord = mRemainWord.substring(1);
				}
			}
		}
	};

	/**
	 * @param leftMargin 左间距
	 * @param widthLine 线条宽度
	 */
	public SearchEditTextView(float leftMargin, float widthLine) {
		this.enableTouch();
		this.setOnClickListener(this);
		init(leftMargin, widthLine);
	}

	private void init(float leftMargin, float widthLine) {
		initData(leftMargin, widthLine);
		createView();
		// Runs after createView, so mSearchEditText exists when a hotword list arrives.
		getHotwords();
	}

	private void initData(float leftMargin, float widthLine) {
		mLeftMargin = leftMargin;
		mWidthLine = widthLine;
		mRandom = new Random();
	}

	private void getHotwords() {
		LauncherSdk.requestHotwords(UIAndroidHelper.getActivityContext(),
				new HotwordListener() {

					@Override
					public void onErr() {
						// do nothing if error
					}

					@Override
					public void onGetHotwords(final String[] hotwords) {
						// The SDK result is handed to Gdx.app.postRunnable, so the field and its
						// actions are changed on the libGDX render thread, whatever thread the SDK
						// calls back on.
						Gdx.app.postRunnable(new Runnable() {
							
							@Override
							public void run() {
								mHotwords = hotwords;
								refreshHotwords();
							}
						});
						
					}
				});
	}

	/**
	 * 
	 * 刷新热词方法
	 */
	public void refreshHotwords() {
		// Does nothing when there are no hotwords or no field yet. In that case the field keeps
		// its current text.
		if (mHotwords == null || mHotwords.length <= 0 || mSearchEditText == null) {
			return;
		}
		int nextIndex = calcuHotwordsIndex();
		mRemainWord = mHotwords[nextIndex];
		mSearchEditText.setString(mRemainWord);
		// Stops any running stage first, so a refresh in the middle of an animation restarts the
		// sequence cleanly.
		mSearchEditText.stopAllActions();
		startAnim(false);
	}

	private int calcuHotwordsIndex() {
		// If the random pick matches the previous index, it moves one up and wraps. For example,
		// with 3 words, a previous index of 2 and a roll of 2, the pick becomes 3 and then 0. With
		// a single word it is always 0.
		int nextIndex = mRandom.nextInt(mHotwords.length);
		if (nextIndex == mBefIndex) {
			nextIndex++;
		}
		
		if (nextIndex == mHotwords.length) {
			nextIndex = 0;
		}
		mBefIndex = nextIndex;
		return nextIndex;
	}

	/**
	 * 创建动画
	 */
	private void startAnim(boolean isLeftMove) {
		isLeftRedict = isLeftMove;
		
		float interval = 0.01f;// 右移动画时间
		if (isLeftMove) {
			// The right jump takes 0.01 seconds and the left slide 0.7 seconds.
			interval = 0.7F;
		}
		// For example, with a line width of 900, a left margin of 40 and a 60-wide icon, the box
		// width is 770. The text jumps to x=770, then slides to 40 plus 15 scaled units.
		float x = isLeftMove ? mLeftMargin + SearchUtil.getScaleWidth(15.0F) : mSearchBoxWidth;
		MoveTo toAction = MoveTo.create4(interval, x, mSearchEditText.getY());
		toAction.addListener(actionListener);
		mSearchEditText.runAction(toAction);
	}

	/**
	 * 和动画相结合的方法，在左动过程中，更新显示文字
	 */
	private void updateText() {
		// On each frame of the left slide, this tries to add the next remaining character. It
		// keeps the character only if the measured text, counted from the field's x position,
		// still ends at or before the icon's hit area.
		String sub = mRemainWord.length() > 0 ? mRemainWord.substring(0, 1) : "";
		StringBuffer sb = new StringBuffer(mSearchEditText
				.getString());
		sb.append(sub);
		float maxLen = mSearchIconView.getX();
		float txtLength = mSearchEditText.getTextLength(sb.toString());
		float totLen = txtLength + mSearchEditText.getX();
		// If the character does not fit, it stays in mRemainWord and is tried again on the next
		// frame, so a long word stops growing at the icon.
		if (totLen <= maxLen) {
			mSearchEditText.setString(sb.toString());
			mRemainWord = mRemainWord.length() > 0 ? mRemainWord.substring(1) : "";
		}
	}

	public void setHotwords(String[] hotwords) {
		// Refreshes only when something changed: no current list, a null or empty new list, a
		// different length, or any differing entry. An identical list leaves the running animation
		// alone.
		if (mHotwords == null || hotwords == null || hotwords.length <= 0) {
			// A null or empty list still replaces mHotwords, and refreshHotwords then returns
			// early, keeping whatever text is shown.
			resetHotwords(hotwords);
		} else {
			if (hotwords.length == mHotwords.length) {
				for (int i = 0; i < hotwords.length; i++) {
					if (!StringUtils.isEqual(mHotwords[i], hotwords[i])) {
						resetHotwords(hotwords);
						break;
					}
				}
			} else {
				resetHotwords(hotwords);
			}
		}
	}

	private void resetHotwords(String[] hotwords) {
		this.mHotwords = hotwords;
		refreshHotwords();
	}

	/**
	 * 
	 * 创建视图
	 */
	private void createView() {
		// The order matters: the icon must be positioned before the search box, which uses its
		// width, and before the text field, which takes its y from the icon.
		createRegionOrSprite();
		createLineView();
		createIconSprite();
		createSearchBox();
		createSearchIconView();
		createEditTextView();
	}

	/**
	 * 
	 * 创建搜索图标的点击区域
	 */
	private void createSearchIconView() {
		mSearchIconView = new InputView();
		mSearchIconView.enableTouch();
		mSearchIconView.setSize(mIconSprite.getWidth() + SearchUtil.getScaleWidth(30), mIconSprite.getHeight() + SearchUtil.getScaleWidth(20));
		// The hit area starts 15 scaled units left of the icon's centre, and its x position is the
		// right limit that updateText types up to.
		mSearchIconView.setPosition(mWidthLine - mIconSprite.getWidth() / 2.0F - SearchUtil.getScaleWidth(15), 0);
		mSearchIconView.setOnClickListener(this);
		addChild(mSearchIconView);
	}

	/**
	 * 
	 * 创建ICON
	 */
	private void createIconSprite() {
		mIconSprite.ignoreAnchorPointForPosition(false);
		mIconSprite.setAnchorPoint(0.5F, 0.5F);
		mIconSprite.setPosition(mWidthLine - mIconSprite.getWidth() / 2.0F, mIconSprite.getHeight()
				/ 2.0F + SearchUtil.getScaleWidth(15.0F));
		addChild(mIconSprite);
	}

	private void createSearchBox() {
		// The line width minus the left margin minus one and a half icon widths. It is used as the
		// touch-area width and as the start x of the right jump.
		mSearchBoxWidth = mWidthLine - mLeftMargin - mIconSprite.getWidth() * 1.5F;
		// 用于显示输入框范围的区域
		mSearchClickBoxView = new InputView();
		mSearchClickBoxView.enableTouch();
		mSearchClickBoxView.setSize(mSearchBoxWidth, mIconSprite.getHeight() * 2);
		mSearchClickBoxView.setPosition(mLeftMargin, 0);
		mSearchClickBoxView.setOnClickListener(this);
		addChild(mSearchClickBoxView);
	}

	/**
	 *
	 * 创建输入框
	 */
	private void createEditTextView() {
		CharSequence placeholder = UIAndroidHelper.getContext().getResources()
				.getString(R.string.search_widget_hint);
		float textSize = SearchUtil.getScaleWidth(40.0F);
		String color = SearchWidgetConfig.sFontColor;
		MyUITextFieldTTF textField = new MyUITextFieldTTF(placeholder.toString(),
				"Helvetica", textSize);

		mSearchEditText = textField;
		textField.setAnchorPoint(0.0F, 0.5F);
		textField.ignoreAnchorPointForPosition(false);
		textField.setHorizontalAlignment(1);
		// Vertically centred on the icon, because the field's anchor is at its vertical centre.
		textField.setPosition(mLeftMargin + SearchUtil.getScaleWidth(15.0F), mIconSprite.getY());
		textField.setListener(this);
		textField.setColor(Color.valueOf(color));
		textField.setColorSpaceHolder(Color.valueOf(color));
		addChild(textField);
	}


	private NinePatchSprite createLineView() {
		int padding = 1;
		NinePatchSprite seachLine = new NinePatchSprite(mLineRegion, padding,
				padding, padding, padding);
		seachLine.setBlendFunction(770, 771);
		seachLine.setSize(mWidthLine, 2);
		seachLine.ignoreAnchorPointForPosition(true);
		seachLine.setPosition(mLeftMargin, 0);
		addChild(seachLine);
		return seachLine;
	}

	public InputView getSearchIcon() {
		return mSearchIconView;
	}

	/**
	 * 从assets中取出图片资源
	 */
	private void createRegionOrSprite() {
		mLineRegion = SearchUtil
				.getTextureRegionFromAsset("search_pic_line.png");
		mIconSprite = SearchUtil.getSpriteFromAsset("search_icon.png");
	}

	@Override
	public boolean onInterceptDraw(TextField textField) {
		return false;
	}

	@Override
	public boolean onTextFieldAttachToIME(TextField textField) {
		return false;
	}

	@Override
	public boolean onTextFieldDeleteBackward(TextField textField, String s) {
		return false;
	}

	@Override
	public boolean onTextFieldDetachFromIME(TextField textField) {
		return false;
	}

	@Override
	public boolean onTextFieldInsertText(TextField textField, String s) {
		String textF = textField.getString();
		float tfw = textField.getWidth();
		// Returns true only when the field already holds text and its width exceeds
		// mSearchBoxWidth minus mLeftMargin.
		return !StringUtils.isEmpty(textF) && tfw > mSearchBoxWidth - mLeftMargin;
	}


	@Override
	public void onTextFieldTextChanged(TextField textField) {
		String text = textField.getString();
		if (text.length() > 14) {
			SearchUtil.substring(mSearchEditText, text, mSearchBoxWidth
					- mLeftMargin);
		}
	}


	@Override
	public void onClick(InputView node, TouchEvent event) {
		// Opening the board pauses widgets first, then passes this view and the current text,
		// which may be a hotword being typed out, to SearchHotwordManager.
		if (node == mSearchClickBoxView) {
			Log.d("SearchEdit", "onClick mSearchClickBoxView");
			LauncherSdk.pauseWidgets(UIAndroidHelper.getContext());
			SearchHotwordManager.getInstance().showSearchHotwordBroad(this, mSearchEditText.getString());
		} else if (node == mSearchIconView) {
			String query = mSearchEditText.getString();
			Log.d("SearchEdit", "onClick mSearchIconView:" + query);
			// An empty query does nothing. Otherwise the text is searched directly, without a
			// hotword report, then cleared and detached.
			if (!StringUtils.isEmpty(query)) {
				LauncherSdk.searchKeyword(UIAndroidHelper.getContext(), query);
				mSearchEditText.setString("");
				mSearchEditText.detachFromIME();
			}
		}
	}
}
