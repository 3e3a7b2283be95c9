/*
 * Builds a full-screen input layer for the hotword board: a background layer, a search strip along
 * its top edge and a hotword animation area filling the rest, all sized from the screen size read
 * in the constructor. The constructor reads the screen size first and then calls initViews,
 * because every child is laid out from mScreenWidth, mScreenHeight and mMarginTop. Queries come
 * back through performClick, which reports hotwords, starts a keyword search and dismisses the
 * board. Hotword lists are forwarded to a SearchEditTextView, but only after one has been handed
 * in through setSearchPluginEdit.
 */
package com.milarix.lqwidget.search;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.graphics.UIPixmapTexture;
import com.milarix.uiengine.graphics.filter.UIBlurColorFilter;
import com.milarix.uiengine.nodes.ColorQuad;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.RenderTexture;
import com.milarix.uiengine.nodes.Sprite;

/**
 * 用于热词显示的父级View
 */
public class HotwordGroupView extends InputView {

	private SearchEditTextGroupView mEditTextGroupView;

	/**
	 * Starts at 100 but is always replaced in the constructor by the scaled value of 129. It sets
	 * the height of the search strip.
	 */
	private float mMarginTop = 100.0f;
	private float mScreenWidth = 1.0F;
	private float mScreenHeight = 1.0F;
	private ColorQuad mBackgroundView;
	private Pixmap mBackgroundBlurPixmap;// 背景模糊使用Pixmap
	private RenderTexture mRenderTexture;// 背景模糊使用RenderTexture
	private Texture mBlurredTexture;// 从pixmap中产生纹理用于绘制
	private Sprite mBlurredSprite;
	/**
	 * Stays null until setSearchPluginEdit is called; until then setHotwords quietly drops its
	 * input.
	 */
	private SearchEditTextView mSearchEditView;

	public HotwordGroupView() {
		this.enableTouch();
		this.enableKeypad();
		// The screen size must be read before initViews runs, because every child size and
		// position below is derived from these two values.
		mScreenWidth = Gdx.graphics.getWidth();
		mScreenHeight = Gdx.graphics.getHeight();
		mMarginTop = SearchUtil.getScaleWidth(129.0F);
		this.setSize(mScreenWidth, mScreenHeight);
		this.ignoreAnchorPointForPosition(true);
		this.setPosition(0, 0);
		initViews();
	}

	private void initViews() {
		// 1.创建模糊背景
		createBlurBackground(true);
		// 2.创建输入文本区域
		createSearchEditGroupView();
		// 3.创建热词动画区域
		createHotwordAnimView();
	}

	/**
	 *
	 * 创建热词动画区域
	 */
	private void createHotwordAnimView() {
		// The animation area takes whatever height the search strip leaves. For example, a
		// 1920-high screen with mMarginTop of 129 gives it 1791, placed from the origin.
		HotwordAnimView hotwordAnimView = new HotwordAnimView(mScreenWidth,
				mScreenHeight - mMarginTop);
		hotwordAnimView.setPosition(0, 0);
		hotwordAnimView.startAnim();
		addChild(hotwordAnimView);
	}

	/**
	 *
	 * 创建输入文本区域
	 */
	private void createSearchEditGroupView() {
		mEditTextGroupView = new SearchEditTextGroupView();
		// The strip starts at screenHeight minus mMarginTop and is mMarginTop tall, so it sits
		// directly above the animation area without overlap.
		mEditTextGroupView.setPosition(0, mScreenHeight - mMarginTop);
		mEditTextGroupView.setSize(mScreenWidth, mMarginTop);
		addChild(mEditTextGroupView);
	}

	public void setDefaultHotword(String word) {
		mEditTextGroupView.setDefaultHotword(word);
	}

	/**
	 * With dynamicWallpaper true, as the constructor passes it, the first branch runs. It creates
	 * the black quad once and then only resizes it, so repeated calls never add a second quad.
	 */
	public void createBlurBackground(boolean dynamicWallpaper) {
		if (mScreenWidth >= 0 || dynamicWallpaper) {
			if (mBackgroundView == null) {
				mBackgroundView = new ColorQuad(Color.BLACK);
				// Added at -1 so the quad is ordered beneath the search strip and the animation
				// view.
				addChild(mBackgroundView, -1);
			}
			mBackgroundView.setSize(mScreenWidth, mScreenHeight);
			mBackgroundView.ignoreAnchorPointForPosition(true);
		} else {
			if (mBackgroundView != null
					&& mBackgroundView.getParentNode() != null) {
				mBackgroundView.removeFromParent();
				mBackgroundView = null;
			}
			// Frees any render texture, pixmap, texture and sprite from an earlier capture before
			// a new one is made, so repeated calls do not pile up blurred copies.
			disposeBlurTexture();
			// Needs this view to have a parent that itself has a parent; the captured snapshot is
			// taken from that grandparent node.
			Node n = getParentNode().getParentNode();

			// 1.create render texture
			mRenderTexture = new RenderTexture(n);

			// 2.get pixmap from rendertexture
			mBackgroundBlurPixmap = mRenderTexture.capturePixmap(true);

			// 3.make the pixmap blur.
			UIBlurColorFilter colorFilter = new UIBlurColorFilter(64);
			colorFilter.apply(mBackgroundBlurPixmap);

			// 4.create a texture from the pixmap.
			UIPixmapTexture texture = new UIPixmapTexture(mBackgroundBlurPixmap);

			// 5.create a blurred texture.
			mBlurredTexture = new Texture(texture);

			// 6.draw this texture.
			mBlurredSprite = new Sprite(mBlurredTexture);
			// 这里要用实际屏幕宽，高
			mBlurredSprite.setSize(mScreenWidth, mScreenHeight);
			mBlurredSprite.ignoreAnchorPointForPosition(true);
			addChild(mBlurredSprite, -1);
		}
	}

	/**
	 * Each resource is released and then nulled, so a second call, or a call before any capture,
	 * does nothing.
	 */
	private void disposeBlurTexture() {
		if (mRenderTexture != null) {
			mRenderTexture.dispose();
			mRenderTexture = null;
		}

		if (mBackgroundBlurPixmap != null) {
			mBackgroundBlurPixmap.dispose();
			mBackgroundBlurPixmap = null;
		}

		if (mBlurredTexture != null) {
			mBlurredTexture.dispose();
			mBlurredTexture = null;
		}

		if (mBlurredSprite != null) {
			// Detached from the scene before it is disposed, so the node tree never holds a
			// disposed sprite.
			mBlurredSprite.removeFromParent();
			mBlurredSprite.dispose();
			mBlurredSprite = null;
		}

	}

	/**
	 * Hotwords are reported with the "1" flag; hotwords and free text alike go to keyword search,
	 * and the board is dismissed.
	 */
	public void performClick(String query, boolean isHotword) {
		Log.d("SearchEdit", "performClick hotword:" + query + ", isHotword:" + isHotword);
		if (isHotword) {
			LauncherSdk.reportHotWord(UIAndroidHelper.getContext(), query, "1");
		}
		LauncherSdk.searchKeyword(UIAndroidHelper.getContext(), query);
		// The board is dismissed for every query, whether it came from a hotword tap or from the
		// search strip's button.
		SearchHotwordManager.getInstance().dismissSearchHotwordBroad();
	}

	public void setSearchPluginEdit(SearchEditTextView srarchPluginEdit) {
		mSearchEditView = srarchPluginEdit;
	}

	public void setHotwords(String[] hotwords) {
		if (mSearchEditView != null) {
			mSearchEditView.setHotwords(hotwords);
		}
	}

}
