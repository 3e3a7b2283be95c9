/*
 * Shows a full-screen welcome image and, after a delay, asks a ReadyChecker whether it may close.
 * scheduleDismiss runs a delay and then a callback. If the checker is ready, finish hides,
 * detaches and disposes the view and notifies the dismiss listener; the checker then gets true.
 * Otherwise the checker gets false and the view stays. Subclasses can supply another image through
 * createWelcomeIcon.
 */
package com.milarix.launcherframework.views.welcome;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.DelayTime;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.FileResolver;

/**
 * 欢迎页，LQWelcome,采用时间进行判断跳出欢迎页
 * */
public class WelcomeView extends InputView {

	private ReadyChecker readyChecker;
	private DismissListener dismissListener;

	/**
	 * Seconds that scheduleDismiss waits before asking the checker.
	 */
	protected float delay = 3f;// 3s
	protected Sprite welcomeIcon;

	public WelcomeView() {
		super();
		initViews();
	}

	protected void initViews() {

		// this view
		Node welcomeView= new Node();
		welcomeView.setSize(Gdx.graphics.getBackBufferWidth(), ScreenUtils.getScreenHeight());
		
		// 1. load welcome icon.
		welcomeIcon= createWelcomeIcon();
		welcomeIcon.setPosition(welcomeView.getWidth() / 2, welcomeView.getHeight() / 2);
		// The image is stretched to fill the whole view rather than keeping its own size.
		welcomeIcon.setSize(Gdx.graphics.getBackBufferWidth(), ScreenUtils.getScreenHeight());
		welcomeView.addChild(welcomeIcon);

		addChild(welcomeView);
	}
	
	/**
	 * 创建欢迎页图标，子类可覆盖此方法
	 */
	protected Sprite createWelcomeIcon(){
		Texture welcomeIconTextture= new Texture(FileResolver.getInstance().resolveFile(
				"lq_welcome_icon.jpg"));
		return new Sprite(welcomeIconTextture);
	}

	public void scheduleDismiss() {

		// The check runs once per call. With no checker set nothing happens, and the view stays
		// until finish is called.
		Action seq = Sequence2.sequence(DelayTime.create(delay), CallFunc.create(new Runnable() {
			public void run() {
				if (readyChecker != null) {
					if (readyChecker.isReady()) {
						finish();
						// finish has already removed the view before the checker learns the
						// result.
						readyChecker.setComplete(true);
					} else {
						readyChecker.setComplete(false);
					}
				}
			}
		}));
		runAction(seq);
	}

	@Override
	public void dispose() {
		super.dispose();
		welcomeIcon.dispose();
	}

	public void finish() {
		setVisible(false);
		removeFromParent();
		dispose();
		// The listener runs after dispose, so it must not touch this view's sprites.
		if (dismissListener != null) {
			dismissListener.onDismissed();
		}
	}

	public void setReadyChecker(ReadyChecker loadFinishedListener) {
		this.readyChecker = loadFinishedListener;
	}

	public static interface ReadyChecker {
		boolean isReady();

		void setComplete(boolean ok);
	}

	public static interface DismissListener {
		void onDismissed();
	}

}
