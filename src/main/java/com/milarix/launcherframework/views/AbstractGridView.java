/*
 * Shows a list as a vertically scrolling grid with a fixed number of columns. Items come either
 * from data turned into views by getView (notifyStringDataChanged) or from ready-made views
 * (notifyViewDataChanged). Both paths refill a content container and then measure it: row heights
 * are summed and the container is placed inside the scroll view. Each item is then laid out
 * centred in its cell, top row first. A click on a generated item hands that item's data, kept as
 * the view's user object, to the registered listener.
 */
package com.milarix.launcherframework.views;

import com.milarix.launcherframework.resources.ResourceAtlases;
import com.badlogic.gdx.Gdx;
import com.milarix.launcher.lqwidget.WidgetInfo;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.uiengine.events.ClickDetector;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.scrollable.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用gridView，可以用来布局控件,可以用于小部件布局
 * 
 */
public abstract class AbstractGridView<T> extends InputView {

    public interface OnItemClickListener {
        public void onItemClick(Object data);
    }

    private ScrollView mScrollView;
    private InputView mContainer;
    protected ArrayList<InputView> mItemViewList = new ArrayList<InputView>();
    protected List<T> mItemList = new ArrayList<T>();
    private int mColumns;
    private OnItemClickListener mOnItenClickListener;

    /**
     * Margins are in pixels scaled by screen density, e.g. 10 px at density 2.0.
     */
    private static final float ITEM_TOP_MARGIN = Gdx.graphics.getDensity() * 5;

    private static final float ITEM_BOTTOM_MARGIN = Gdx.graphics.getDensity() * 5;

    private float mItemTopMargin = ITEM_TOP_MARGIN;
    private float mItemBottomMargin = ITEM_BOTTOM_MARGIN;

    /**
     * columns must be positive: layout divides the width by it and both passes take the item index
     * modulo it.
     */
    public AbstractGridView(float width, float height, int columns) {
        enableTouch();
        setSize(width, height);
        mContainer = new InputView();
        mContainer.setSize(width, height);
        mContainer.enableTouch();

        mScrollView = new ScrollView();
        mScrollView.enableTouch();
        mScrollView.setSize(width, height);

        mScrollView.ignoreAnchorPointForPosition(true);
        mScrollView.setVerticalEnabled(true);
        mScrollView.setHorizontalEnabled(false);
        mScrollView.setPosition(0, 0);
        mScrollView.setFriction(0.1f);

        mContainer.ignoreAnchorPointForPosition(true);
        mContainer.setPosition(0, 0);
        // Only the scroll view is added here; the content container is put inside it by
        // onMesureView.
        addChild(mScrollView, -1);
        mColumns = columns;
    }

    public AbstractGridView(WidgetInfo info, float width, float height) {
        this(width, height);

        // set theme
        com.badlogic.gdx.graphics.g2d.TextureRegion scrollBar = ResourceAtlases.loadRegion(info.atlasPath, "scrollbar", info.isSdcard);
        NinePatchSprite nineSprite = new NinePatchSprite(scrollBar, 1, 1, 4, 4);
        mScrollView.setVerticalBar(nineSprite);
    }

    public AbstractGridView(float width, float height) {
        this(width, height, 3);
    }

    public void setList(List<T> list) {
        mItemList = list;
        notifyStringDataChanged();
    }

    public void setView(ArrayList<InputView> views) {
        // The caller's list becomes the grid's view list itself, so a later
        // notifyStringDataChanged disposes and clears the views in it.
        mItemViewList = views;
        notifyViewDataChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItenClickListener = listener;
    }

    /**
     * 调用此函数会创建View <br/>
     * 如果要刷新数据，请先使用setList()设置数据,然后调用此函数<br/>
     * 开发者需要继承次类，并重写{@link AbstractGridView#getView(Object, int)},并返回一个View
     */
    public void notifyStringDataChanged() {
        if (mItemList == null) {
            throw new RuntimeException("please call setList method first!");
        }
        // Old item views are detached and disposed before new ones are built, so repeated calls do
        // not keep stale views around.
        mContainer.removeAllChildren();
        for (Node node : mItemViewList) {
            node.dispose();
        }
        mItemViewList.clear();
        int listSize = mItemList.size();
        for (int i = 0; i < listSize; i++) {
            T t = mItemList.get(i);
            InputView view = getView(t, i);
            // The data item is stored on the view so the click handler can report the data rather
            // than the view.
            view.setUserObject(t);
            view.setOnClickCaptureListener(new ClickDetector() {
                @Override
                public void onClick(InputView view, TouchEvent event) {
                    if (mOnItenClickListener != null) {
                        mOnItenClickListener.onItemClick(view.getUserObject());
                    }
                }

                @Override
                public void touchCancelled(InputView view, TouchEvent event) {
                    super.touchCancelled(view, event);
                }

            });
            mContainer.addChild(view);
            mItemViewList.add(view);
        }
        // Measuring must come first, because layout reads the container height that measuring
        // sets.
        onMesureView();
        onLayoutView();
    }

    /**
     * 更新View，调用此函数不会调用{@link AbstractGridView#getView(Object, int)}
     */
    public void notifyViewDataChanged() {
        if (mItemViewList == null) {
            throw new RuntimeException("you must call setViewList method first!");
        }
        mContainer.removeAllChildren();
        // Views are re-added as they are, without calling getView or disposing anything.
        for (InputView view : mItemViewList) {
            mContainer.addChild(view);
        }
        onMesureView();
        onLayoutView();
    }

    /**
     * Positions the item views in the grid, top row first.
     */
    private void onLayoutView() {

        float itemWidth = mContainer.getWidth() / mColumns;
        for (int i = 0; i < mItemViewList.size(); i++) {
            InputView view = mItemViewList.get(i);
            float itemHeight = view.getHeight() + mItemTopMargin + mItemBottomMargin;
            view.ignoreAnchorPointForPosition(false);
            view.setAnchorPoint(0.5f, 0.5f);
            // Example with a 300-wide container, 3 columns and 60-high items with 10 px margins
            // each: item 4 sits in column 1, row 1, so offsetX = 50 + 100 = 150 and offsetY = 40 +
            // 80 = 120, giving y = container height - 120.
            float offsetX = itemWidth / 2 + (i % mColumns) * itemWidth;
            float offsetY = itemHeight / 2 + (i / mColumns) * itemHeight;
            view.setPosition(offsetX, mContainer.getHeight() - offsetY);
        }

    }

    /**
     * Sums the row heights, resizes the container and puts it into the scroll view.
     */
    private void onMesureView() {
        float height = 0;
        for (int i = 0; i < mItemViewList.size(); i++) {
            InputView child = mItemViewList.get(i);
            // Only the first item of each row adds to the height, so each row is sized by its
            // first item; e.g. 7 items in 3 columns count items 0, 3 and 6.
            if (i % mColumns == 0) {
                height = height + child.getHeight() + mItemTopMargin + mItemBottomMargin;
            }
        }
        // Detaching first keeps the container from being added to the scroll view twice on a
        // refresh.
        if (mContainer.getParentNode() != null) {
            mContainer.removeFromParent();
        }
        mContainer.setSize(getWidth(), height);
        mScrollView.addContentChild(mContainer);
        mScrollView.refreshLayout();
    }

    /**
     * 重写此函数，返回你的View,可以任意控件,目前该方法必须实现
     */
    protected abstract InputView getView(T data, int position);

    /**
     * 设置每个item之间的top到上个item的bottom的距离,默认为5
     * 
     * @param topMargin
     */
    public void setItemTopMargin(float topMargin) {
        // Takes effect at the next notify call; current positions are not changed.
        mItemTopMargin = topMargin;
    }

    /**
     * 设置每个item之间的bottom到下个item的top的距离，默认为5
     * 
     * @param bottomMargin
     */
    public void setItemBottomMargin(float bottomMargin) {
        mItemBottomMargin = bottomMargin;
    }
}
