/*
 * Lays out the search strip on the hotword board: a thin line under the field, a search icon
 * button at the right end, a text field with a placeholder, and an invisible touch area over the
 * input region. Sizes come from the screen width and scaled margins, and the box width is the line
 * width minus the icon width. Tapping the touch area attaches the field to the input method and
 * reloads widgets. Tapping the icon sends any non-empty text to the parent HotwordGroupView's
 * performClick, then clears the field and detaches it. Text longer than 14 characters goes to
 * SearchUtil.substring with the box width budget.
 */
package com.milarix.lqwidget.search;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.utils.StringUtils;
import com.milarix.launcherframework.views.PressableNode;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.textlabels.TextField;

import lf.launcher.R;

public class SearchEditTextGroupView extends InputView implements
		ClickCallback, TextField.TextFieldListener {
	private float mMarginLeft = 1.0F;
	private float mMarginRight = 1.0F;
	private float mScreenWidth = 1.0F;
	/**
	 * The line width minus the icon width. It is the touch-area width, and minus mMarginLeft it is
	 * the text width budget.
	 */
	private float mSearchBoxWidth = 1.0F;
	private float mTextSize;
	private PressableNode mSearchButton;
	private MyUITextFieldTTF mSearchEditText = null;
	private TextureRegion mIconRegion;
	private TextureRegion mLineRegion;
	private InputView mSearchBoxView;

	public SearchEditTextGroupView() {
		this.enableTouch();
		init();
		this.ignoreAnchorPointForPosition(true);
		this.setPosition(0, 0);
	}

	private void init() {
		// 0.计算屏幕宽度，设置常用尺寸
		// 1.创建一条长的横线
		// 2.创建一个search的按钮
		mScreenWidth = Gdx.graphics.getWidth();
		mMarginLeft = SearchUtil.getScaleWidth(32.0F);
		mMarginRight = SearchUtil.getScaleWidth(56.0F);
		mTextSize = SearchUtil.getScaleWidth(40.0F);
		// Regions must be loaded first, because the line needs mLineRegion and the box width below
		// needs mIconRegion. The button must come before the text field, whose y position is taken
		// from the button.
		initRegion();
		NinePatchSprite seachLine = createSearchLineView();
		// For example, on a 1080-wide screen with margins of 32 and 56, the line is 992 wide; with
		// a 60-wide icon, the box is 932.
		mSearchBoxWidth = seachLine.getWidth() - mIconRegion.getRegionWidth();
		onCreateSearchBoxIcon();
		initEditTextView();
	}

	private NinePatchSprite createSearchLineView() {
		int padding = 1;
		NinePatchSprite seachLine = new NinePatchSprite(mLineRegion, padding,
				padding, padding, padding);
		seachLine.setBlendFunction(770, 771);

		// The line spans from mMarginLeft to mMarginRight before the right edge and is 2 units
		// tall, at the bottom of the strip.
		seachLine.setSize(mScreenWidth - mMarginLeft - mMarginRight, 2);
		seachLine.ignoreAnchorPointForPosition(true);
		seachLine.setPosition(mMarginLeft, 0);
		seachLine.setOpacity(0.8F);
		addChild(seachLine);
		return seachLine;
	}

	private void initRegion() {
		mIconRegion = SearchUtil.getTextureRegionFromAsset("search_icon.png");
		mLineRegion = SearchUtil
				.getTextureRegionFromAsset("search_pic_line.png");
	}

	/**
	 *
	 * 创建搜索按钮，添加到布局中并设置位置..
	 */
	private void onCreateSearchBoxIcon() {
		mSearchButton = new PressableNode();
		Sprite searchIconSprite = SearchUtil.getSprite(mIconRegion);

		mSearchButton.setNormalNode(searchIconSprite);
		mSearchButton.ignoreAnchorPointForPosition(false);
		mSearchButton.setAnchorPoint(0.5F, 0.5F);
		mSearchButton.setSize(searchIconSprite.getWidth(),
				searchIconSprite.getHeight());
		// Because the anchor is at the centre, this position puts the icon's right edge 10 scaled
		// units inside the right margin and its bottom edge 12 scaled units above the line.
		mSearchButton.setPosition(mScreenWidth - mMarginRight
				- searchIconSprite.getWidth() / 2.0F
				- SearchUtil.getScaleWidth(10.0F), searchIconSprite.getHeight()
				/ 2.0F + SearchUtil.getScaleWidth(12.0F));

		addChild(mSearchButton);
		mSearchButton.setOnClickListener(this);
	}

	private void initEditTextView() {
		CharSequence placeholder = UIAndroidHelper.getContext().getResources()
				.getString(R.string.search_widget_hint);
		String color = SearchWidgetConfig.sFontColor;

		MyUITextFieldTTF textField = new MyUITextFieldTTF(placeholder.toString(),
				"Helvetica", mTextSize);
		mSearchEditText = textField;
		textField.setAnchorPoint(0.0F, 0.5F);
		textField.ignoreAnchorPointForPosition(false);
		textField.setHorizontalAlignment(1);
		// The left anchor puts the text 15 scaled units right of the line start, and the vertical
		// centre is 4 scaled units above the button's centre.
		textField.setPosition(mMarginLeft + SearchUtil.getScaleWidth(15.0F),
				mSearchButton.getY() + SearchUtil.getScaleWidth(4.0F));
		textField.setListener(this);
		textField.setColor(Color.valueOf(color));
		textField.setColorSpaceHolder(Color.valueOf(color));
		addChild(textField);

		// 用于显示输入框范围的区域
		mSearchBoxView = new InputView();
		mSearchBoxView.enableTouch();
		// Uses the button height, so this must run after onCreateSearchBoxIcon. It is 1.5 times
		// the icon height and covers the box width from the left margin.
		mSearchBoxView.setSize(mSearchBoxWidth, (float) mSearchButton
				.getHeight() * 1.5F);
		mSearchBoxView.setPosition(mMarginLeft, 0);
		addChild(mSearchBoxView);
		mSearchBoxView.setOnClickListener(this);
	}

	@Override
	public void onClick(InputView node, TouchEvent event) {
		if (node == mSearchBoxView) {
			// Only the touch area attaches the input method; the icon button never does.
			mSearchEditText.attachToIME();
			LauncherSdk.reloadWidgets(UIAndroidHelper.getContext()); 
		} else if (node == mSearchButton) {
			String query = mSearchEditText.getString();
			if (!StringUtils.isEmpty(query)) {
				((HotwordGroupView) getParentNode())
						.performClick(query, false);
				// Cleared and detached only after the query has been passed on, so the board gets
				// the text before it is wiped.
				mSearchEditText.setString("");
				mSearchEditText.detachFromIME();
			}
		}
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

		// Returns true only when the field already holds text and its width exceeds the box width
		// minus the left margin. For an empty field it always returns false.
		return !StringUtils.isEmpty(textF) && tfw > mSearchBoxWidth - mMarginLeft;

	}

	@Override
	public void onTextFieldTextChanged(TextField textField) {
		String text = textField.getString();
		doSubstring(text);
	}

	public void setDefaultHotword(String word) {
		mSearchEditText.setString(word);
		doSubstring(word);
	}

	private void doSubstring(String text) {
		// Strings of 14 characters or fewer skip SearchUtil.substring entirely, whatever their
		// drawn width.
		if (text.length() > 14) {
			SearchUtil.substring(mSearchEditText, text, mSearchBoxWidth
					- mMarginLeft);
		}
	}
}
