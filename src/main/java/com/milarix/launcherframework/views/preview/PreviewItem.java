/*
 * Holds the common data of one preview item: position index, layer, current and previous state,
 * cached state nodes, snapshot texture, delete area and sizes. Subclasses build the visuals in
 * applyState. setState applies a state again only when it actually changes.
 */
package com.milarix.launcherframework.views.preview;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.RenderTexture;
import com.milarix.uiengine.nodes.Sprite;

/**
 * 预览界面子项（单个）抽象类
 * <p>
 * 提供常用属性的设置方法和基本样式的设置
 *
 */
public abstract class PreviewItem extends InputView {
	  protected abstract void applyState(Node icon, int index, boolean reCreate);
	  /** 当前状态*/
	    protected int state;
	    /** 上一个状态*/
	    protected int previousState;
	    /** 子项在列表中的位置*/
	    protected int index;
	    protected InputView deleteArea;
	    /** 缓存子项*/
	    protected RenderTexture snapshot;
	    /** 分别对应单个渲染对象六种状态下的结点对象*/
	    protected Node defaultNode;
	    /** 分别对应单个渲染对象六种状态下的结点对象*/
	    protected Node stateTwoNode;
	    /** 分别对应单个渲染对象六种状态下的结点对象*/
	    protected Node stateThreeNode;
	    /** 分别对应单个渲染对象六种状态下的结点对象*/
	    protected Node stateFourNode;
	    /** 分别对应单个渲染对象六种状态下的结点对象*/
	    protected Node stateFiveNode;
	    /** 分别对应单个渲染对象六种状态下的结点对象*/
	    protected Node selectedNode;

	    protected float itemWidth;

	    protected float itemHeight;

	    /**
	     * layer is set separately from index, so setIndex and setLayer can make the two differ.
	     */
	    protected int layer;

	    protected Sprite deleteSprite;

	    protected Sprite deleteSpritePressed;

	    protected WorkspacePreview factory;

	    public float itemSize = 53.0F * Gdx.graphics.getDensity();

	    public float itemSpacing = 5.0F * Gdx.graphics.getDensity();

	    public int getIndex()
	    {
	        return this.index;
	    }

	    public void setIndex(int index)
	    {
	        this.index = index;
	    }

	    public int getLayer()
	    {
	        return this.layer;
	    }

	    public void setLayer(int index)
	    {
	        this.layer = index;
	    }

	    public int getState()
	    {
	        return this.state;
	    }

	    public InputView getDeleteArea()
	    {
	        return this.deleteArea;
	    }

	    public void setState(int state)
	    {
	        // Setting the same state does nothing. A new state calls applyState with a null icon
	        // and reCreate false, so the existing snapshot is kept.
	        if (state != this.state)
	        {
	            this.state = state;
	            applyState(null, this.index, false);
	        }
	    }
}
