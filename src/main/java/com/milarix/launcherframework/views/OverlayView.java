/*
 * Base for overlay nodes that act as both drag listener and drop target in a LauncherScene. By
 * default they tint the dragged view red on enter and white on exit, refuse every drop and offer
 * no delegate target. Whether drops are enabled is read from the protected enabled flag. The
 * protected accepts helpers let subclasses test a drag's source and payload type, while sizing,
 * sliding out and the drop-allowed answer are left to subclasses.
 */
package com.milarix.launcherframework.views;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.LauncherWidgetInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.milarix.launcher.lqwidget.LqWidget;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.drawer.BaseDrawerView;
import com.milarix.launcherframework.views.drawer.folder.FolderContentView;
import com.milarix.launcherframework.views.folder.FolderView;
import com.milarix.launcherframework.views.hotseat.AbstractHotSeat;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.draglayer.DragListener;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.draglayer.DragSource;
import com.milarix.uiengine.widgets.draglayer.DropTarget;

public abstract class OverlayView extends Node implements DragListener, DropTarget {
	
	protected LauncherScene scene;
	/**
	 * Java defaults this to false, so isDropEnabled reports the overlay as disabled until a
	 * subclass sets it.
	 */
	protected boolean enabled;
	
	/**
	 * A separate Color set to red, so changing it does not alter the Color.RED constant.
	 */
	protected final Color highlightColor = new Color().set(Color.RED);
	
	public OverlayView(LauncherScene scene) {
		super();
		this.scene = scene;
	}

	//************************************ Drag Listener *****************************************************************************************************************
	// must implement DragListener
	@Override
	public void onDragStart(DragSource source, Node dragView, Object dragInfo, int dragAction) {
		Gdx.app.log("LFAbsDropTarget", "onDragStart");
	}

	@Override
	public void onDragEnd() {
		Gdx.app.log("LFAbsDropTarget", "onDragEnd");
	}

	//***************************** Drop Target ****************************************************************************************************************
	public abstract void onSizeChanged(int w, int h);

	public abstract void slideOut();

	/** Whether the last drop on this overlay took the item away (its source lets it go). */
	public abstract boolean isDropAllowed();

	public boolean isVisibleTarget() {
		return true;
	}

	@Override
	public boolean isDropEnabled() {
		return enabled;
	}

	@Override
	public DropTarget getDropTargetDelegate(DragSession dragObject) {
		return null;
	}

	@Override
	public void onDragEnter(DragSession dragObject) {
		// The tint stays until onDragExit resets it to white; no other method here restores the
		// colour.
		dragObject.dragView.setColor(highlightColor);
	}

	@Override
	public void onDragOver(DragSession dragObject) {
	}

	@Override
	public void onDragExit(DragSession dragObject) {
		dragObject.dragView.setColor(Color.WHITE);
	}

	@Override
	public boolean acceptDrop(DragSession dragObject) {
		// Refuses all drops, so onDrop and onFlingDrop do nothing unless a subclass overrides
		// acceptance.
		return false;
	}

	@Override
	public void onDrop(DragSession dragObject) {
	}

	@Override
	public void onFlingDrop(DragSession dragObject, Vector2 velocity) {
	}

	/**
	 * Override this function to provide more complex logic.
	 */
	protected boolean acceptsSource(DragSource source, Object item) {
		// True only for an AppInfo dragged from a drawer or a drawer folder's content; for
		// example, a ShortcutInfo from a drawer is refused.
		return (source instanceof BaseDrawerView || source instanceof FolderContentView)
				&& (item instanceof AppInfo);
	}

	protected boolean isSupportedTarget(DragSession d) {
		// A drag counts as supported only when it comes from the workspace, a folder view or the
		// hotseat. Every accepts helper below except acceptsWidgetDrop requires this.
		return d.dragSource instanceof Workspace2 || d.dragSource instanceof FolderView
				|| d.dragSource instanceof AbstractHotSeat;
	}

	protected boolean acceptsAppShortcut(DragSession d) {
		return isSupportedTarget(d) && d.dragInfo instanceof ShortcutInfo;
	}

	protected boolean acceptsFolderDrag(DragSession d) {
		return isSupportedTarget(d) && d.dragInfo instanceof LauncherWidgetInfo;
	}

	protected boolean acceptsLqWidget(DragSession d) {
		return isSupportedTarget(d) && d.dragInfo instanceof LqWidget;
	}

	protected boolean acceptsWidgetDrop(DragSession d) {
		// Only a FolderInfo dragged from Workspace2 passes; the hotseat and folder sources are not
		// checked here.
		return (d.dragSource instanceof Workspace2) && d.dragInfo instanceof FolderInfo;
	}
}
