/*
 * Adds a slot-machine recommendation board to the game folder view. setupRecommendView builds a
 * GameFolderSlotBoard from the folder's XML layout element, connects item clicks and joystick
 * clicks, and leaves the board hidden. A joystick click starts a background thread that registers
 * GameListCallback with LauncherSdk. When the callback gets a non-empty list, it wraps each
 * AppInfo in a GameModel and loads icons only for packages not yet in itemViewMap. It then moves
 * back to the gdx thread to bind the recommendations, refresh the gallery and, if the folder is
 * open, spin the slot reels.
 */
package com.milarix.launcherframework.views.folder.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.gamefolder_v2.GameFolderAppsCallback;

import java.util.ArrayList;
import java.util.List;

public class GameFolderAdView extends FolderGameView
{
	public GameFolderAdView(LauncherScene scene, FolderIcon folderIcon)
	{
		super(scene, folderIcon);
	}

	@Override
	protected void setupRecommendView(XmlReader.Element parser)
	{
		// The slot board reads from the same layout element as its parent board, so the element
		// must carry both the GameFolderBoard keys and the joystick and reel-mask offset keys.
		recommendView = new GameFolderSlotBoard(parser, getFolderInfo());//广告页
		// With this anchor, x = width / 2 centres the board horizontally, and recommendViewY
		// places the point 10% up from the board's bottom.
		recommendView.setAnchorPoint(0.5f, 0.1f);
		recommendViewY = parser.getFloat("recommend_view_y");
		recommendView.setPosition(getWidth() / 2, recommendViewY);
		addChild(recommendView);
		DebugBounds.show(recommendView);
		recommendView.setItemClickListener(new GameFolderBoard.ItemClickListener()
		{
			@Override
			public void onItemClick(final GameFolderItemView item)
			{
				// Items on this board carry GameModel info, and the cast fails for any other info
				// type.
				GameModel mInfo = (GameModel) item.getItemInfo();
				Context context = UIAndroidHelper.getContext();
				// 如果存在添加广告
				LauncherSdk.addAppToFolder(context, getFolderInfo().id, mInfo.getAppInfo());
				// 跳转
				AppInfo app = mInfo.getAppInfo();
				// Action types 1 and 3 open the app's link URL with a VIEW intent; every other
				// type opens the gallery at the item.
				int clickActionType = app.getClickActionType();
				if (clickActionType == 1 || clickActionType == 3)
				{
					String uriString = app.getLinkUrl();
					Uri uri = Uri.parse(uriString);
					Intent intent = new Intent("android.intent.action.VIEW",uri);
					// An Android context that is not an Activity can only start an activity with
					// NEW_TASK set.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else
				{
					// The item's position is in its parent's space; convertToWorldSpace fills the
					// same array, so the gallery opens at the item's on-screen spot.
					float[] xy = new float[] { item.getX(), item.getY() };
					item.getParentNode().convertToWorldSpace(xy);
					showGalleryAt(xy, item.getSize(), item.getItemInfo());
				}
			}
		});
		((GameFolderSlotBoard) recommendView).setJoystickListener(new GameFolderSlotBoard.JoystickClickListener()
		{
			@Override
			public void onJoystickClick(JoystickView joystickView)
			{
				final Context context = UIAndroidHelper.getContext();
				// The SDK registration runs off the UI thread, and GameListCallback posts its
				// scene work back to the gdx thread.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Log.i("GameFolderDebug", "getGameList");
						LauncherSdk.registerGameFolderListener(context, new GameListCallback());
					}
				}).start();
			}
		});
		// The board stays hidden here; its animateBoardIn makes it visible.
		recommendView.setVisible(false);
	}

	@Override
	public void bindRecommendIcons(ArrayList<PendingItemInfo> list)
	{
		super.bindRecommendIcons(list);
		// After rebinding, the board model is put back at a 90 degree X rotation, the pose that
		// initBoard and the end of animateBoardIn also leave it in.
		recommendView.getBoard().setToRotationXVisual3D(90f);
	}

	private class GameListCallback implements GameFolderAppsCallback
	{
		@Override
		public void onAppsLoaded(final List<AppInfo> list)
		{
			Log.i("GameFolderDebug", "getAdvertisementListSucc");
			// A null or empty list changes nothing and is only logged.
			if (list != null && list.size() != 0)
			{
				final ArrayList<PendingItemInfo> list2 = new ArrayList<PendingItemInfo>();
				for (final AppInfo app : list)
				{
					GameModel m = new GameModel(app);
					String pkgName = m.getComponentName().getPackageName();
					// Icons load only for packages that have no item view yet, but every app is
					// still added to list2.
					if (itemViewMap.get(pkgName) == null)
					{
						loadIconBitmap(m, app);
					}
					list2.add(m);
				}
				// Binding and the slot animation touch scene nodes, so they run on the gdx UI
				// thread; list2 is fully built before the post.
				UIAndroidHelper.runOnGdxUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Log.i("GameFolderDebug", "getAdvertisementListSucc.run");
						bindRecommend(list2);
						updateGallery(list2);
						FolderInfo folderInfo = getFolderInfo();
						if (folderInfo != null && folderInfo.isOpened())
						{
							((GameFolderSlotBoard) recommendView).animateSlot();
						}
					}
				});
			} else
			{
				Log.d("GameFolderLog", "getAdvertisementListSucc--数据不符合要求");
			}
		}

		/**
		 * Errors are ignored, and the board keeps its current items.
		 */
		@Override
		public void onErr()
		{
		}
	}
}
