/*
 * Animates a horizontal pager. start finds the PageControl two levels above the outgoing node and
 * saves each page's position. update slides every page by the progress t, shrinking and fading the
 * current page while the neighbour on the side t moves toward grows back, and finish puts the
 * saved positions back. layoutPages applies the same rule at t = 0 to any PageControl and leaves
 * the saved state alone.
 */
package com.milarix.launcherframework.views.folder.game;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.barrels.BarrelAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

import java.util.ArrayList;

public class PageTransition extends BarrelAction{

    /**
     * Set in start from the outgoing node's grandparent; update throws if it is still null.
     */
    private PageControl pageControl;
    private PageControl.PageChildNode pageItem;
    /**
     * Holds one entry per page, by page index. start fills it and finish empties it, so start and
     * finish must alternate.
     */
    private ArrayList<Vector2> savedPositions = new ArrayList<Vector2>();
    /**
     * The x of page 0 when the transition starts; update measures every page's x from it.
     */
    private float startX;
    @Override
    public void start(Node outTarget, Node inTarget) {
        super.start(outTarget, inTarget);
        // With no outgoing node, the page control and startX from an earlier start are kept.
        if(outTarget != null){
            pageItem = (PageControl.PageChildNode)outTarget.getParentNode();
            pageControl = (PageControl)pageItem.getParentNode();
            startX = pageControl.getPage(0).getX();
        }
        int totalPage = pageControl.getPageCount();
        for (int i = 0; i < totalPage; i++) {
            Node pageNode = pageControl.getPage(i);
            Vector2 pos = new Vector2();
            pageNode.getPosition(pos);
            savedPositions.add(pos);
        }
    }
    @Override
    public void finish() {
        int totalPage = pageControl.getPageCount();

        // Positions are restored by index, so the page count must not have changed since start.
        for (int i = 0; i < totalPage; i++) {
            Node pageNode = pageControl.getPage(i);
            pageNode.setPosition(savedPositions.get(i));
        }
        savedPositions.clear();
        super.finish();
    }

    @Override
    public void update(float t) {
        if(pageControl == null){
            throw new RuntimeException("UIPageControl is NULL");
        }
        int changeItem = -1;
        int totalPage = pageControl.getPageCount();
        int curPage = pageControl.getCurrentPage();
        int leftPage = Math.max(0,curPage-1);
        // Neighbour indices are clamped to the ends, so on page 0 leftPage equals curPage and the
        // first branch wins.
        int rightPage = Math.min(totalPage-1,curPage+1);
        float itemWidth = pageControl.getPageSpacing() + pageControl.getPage(0).getWidth();
        float abst = Math.abs(t);
        for (int i = 0; i < totalPage; i++) {
            Node pageNode = pageControl.getPage(i);
            // Negative t picks the right neighbour, any other t the left. Example: itemWidth 20 +
            // 300 = 320, t = -0.5, curPage 1 of 3: page 1 moves to startX + 160 and page 2 to
            // startX + 480, both at scale 0.85 and opacity 0.75, while page 0 stays at 0.7 and
            // 0.5.
            changeItem = t<0?rightPage:leftPage;
            if(i == curPage){
                    pageNode.setX(startX+i*itemWidth+t*itemWidth);
                    pageNode.setScale(1-0.3f*abst);
                    pageNode.setOpacity(1-0.5f*abst);

            }else if(i == changeItem){
                pageNode.setX(startX+i*itemWidth+t*itemWidth);
                pageNode.setScale(0.7f+0.3f*abst);
                pageNode.setOpacity(0.5f+0.5f*abst);
            }else{
                pageNode.setX(startX+i*itemWidth+t*itemWidth);
                pageNode.setScale(0.7f);
                pageNode.setOpacity(0.5f);
            }
        }
        super.update(t);
    }
    public void layoutPages(PageControl pageLayout){
        float t=.0f;
        int changeItem = -1;
        // Takes page 0's current x as the origin, so pages land at startX + i*itemWidth, with the
        // current page at full scale and opacity and all others at 0.7 and 0.5.
        float startX = pageLayout.getPage(0).getX();
        int totalPage = pageLayout.getPageCount();
        int curPage = pageLayout.getCurrentPage();
        int leftPage = Math.max(0,curPage-1);
        int rightPage = Math.min(totalPage-1,curPage+1);
        float itemWidth = pageLayout.getPageSpacing() + pageLayout.getPage(0).getWidth();
        float abst = Math.abs(t);
        for (int i = 0; i < totalPage; i++) {
            Node pageNode = pageLayout.getPage(i);
            changeItem = t<0?rightPage:leftPage;
            if(i == curPage){
                pageNode.setX(startX+i*itemWidth+t*itemWidth);
                pageNode.setScale(1-0.3f*abst);
                pageNode.setOpacity(1-0.5f*abst);

            }else if(i == changeItem){
                pageNode.setX(startX+i*itemWidth+t*itemWidth);
                pageNode.setScale(0.7f+0.3f*abst);
                pageNode.setOpacity(0.5f+0.5f*abst);
            }else{
                pageNode.setX(startX+i*itemWidth+t*itemWidth);
                pageNode.setScale(0.7f);
                pageNode.setOpacity(0.5f);
            }
        }
    }
}
