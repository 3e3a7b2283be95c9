/*
 * A child node of a PageControl that decides which pages are visited, and supplies a listener that
 * fades in the pages next to the current one. Both parts cast getParentNode() to PageControl, so
 * the node must be attached to one. Visiting is widest while a transition runs or the control is
 * scaled, and only the current page is visited when paging is idle. The listener acts only when
 * the control's barrel has finished.
 */
package com.milarix.launcherframework.views;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.interval.FadeIn;
import com.milarix.uiengine.barrels.BarrelAction;
import com.milarix.uiengine.barrels.CrystalPageTransition;
import com.milarix.uiengine.barrels.Flip3DTransition;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

/**
 * 说明 类用于设置child显示状态
 */
public class PageChildVisitor extends PageControl.PageChildNode {

    /**
     * Only onPageChanged does anything; the other callbacks are empty.
     */
    private PageControl.PageListener pageListener = new PageControl.PageListener() {
        @Override
        public void onAnimationStart(PageControl pageControl) {}

        @Override
        public void onAnimationEnd(PageControl pageControl) {}

        @Override
        public void onScrollStart(PageControl pageControl) {}

        @Override
        public void onScrollEnd(PageControl pageControl) {}

        @Override
        public void onOffsetChanged(PageControl pageControl, float percent) {}

        @Override
        public void onPageChanged(PageControl pageControl, int whichScreen) {
            final PageControl pc = (PageControl) getParentNode();
            // Nothing changes while a transition is still running.
            if (pc.getBarrel().isFinished()) {
                if (pageControl.getPageSpacing() > 0) {
                    final int count = pc.getPageCount();
                    if (count == 0) {
                        return;
                    }

                    final int curr = whichScreen;
                    // Example with 5 pages and page 0 current: looping gives left 4 and right 1;
                    // not looping gives left -1, which matches no page, and right 1. With page 4
                    // current and looping, right wraps to 0.
                    int left = pc.isLooping() ? (curr - 1 + count) % count : curr - 1;
                    int right = pc.isLooping() ? (curr + 1) % count : curr + 1;

                    // 相邻两页淡入，其余页直接显示
                    for (int i = 0; i < pc.getPageCount(); i++) {
                        final Node child = pc.getPage(i);

                        // Stopping the named fade first keeps a fade from an earlier page change
                        // from running on.
                        child.stopActionByName("celllayout_fadein_child");
                        if (i != left && i != right) {
                            child.setOpacity(1);
                        } else {
                            child.setOpacity(0);
                            float fadeInTime = 0.2f;

                            FadeIn fadeInAction = FadeIn.create(fadeInTime);
                            fadeInAction.setName("celllayout_fadein_child");
                            fadeInAction.addListener(new Action.NoOpActionListener() {
                                @Override
                                public void onActionStop(Action action) {
                                    // Restores full opacity when the fade stops.
                                    child.setOpacity(1);
                                }
                            });
                            child.runAction(fadeInAction);
                        }
                    }
                } else {
                    // With no page spacing, every pending fade is stopped and all pages are made
                    // fully opaque.
                    for (int i = 0; i < pc.getPageCount(); i++) {
                        final Node child = pc.getPage(i);

                        child.stopActionByName("celllayout_fadein_child");
                        child.setOpacity(1);
                    }
                }
            }
        }

    };

    /**
     * The fades happen only if the caller registers this listener with a PageControl.
     */
    public PageControl.PageListener getPageListener() {
        return pageListener;
    }

    @Override
    public boolean isChildVisitable(Node child) {
        boolean result = true;
        // Starts from true and only clears it. The Flip3D core-node case keeps it true.
        final PageControl pc = (PageControl) getParentNode();

        // Special crystal (effect 11 or -1)
        boolean dirty = false;
        // For crystal effects 11 and -1, the crystal model and tagged children always pass. A
        // crystal model with running actions marks the state as dirty, which the branches below
        // treat like a running transition.
        if (pc.getEffect() == 11
                || pc.getEffect() == -1) {
            // Crystal model is always visible
            if (child instanceof CrystalPageTransition.CrystalModel) return true;

            if (pc.getBarrel() instanceof CrystalPageTransition) {
                // Child with this tag is always visible
                if (child.getTag() == 189216842) return true;

                CrystalPageTransition crystal = (CrystalPageTransition) pc.getBarrel();
                CrystalPageTransition.CrystalModel model = crystal.getCrystalModel();
                if (model != null && model.getNumberOfRunningActions() > 0) {
                    dirty = true;
                }
            }
        }

        final int curr = pc.getCurrentPage();
        final int index = pc.indexOfPage(child);
        final BarrelAction barrel = pc.getBarrel();
        if (barrel instanceof Flip3DTransition
                && child instanceof Flip3DTransition.FlipCoreNode) {
            // flip the child
        } else if (pc.getScaleX() != 1.0f || pc.getScaleY() != 1.0f) {
            // Scaling
            if (barrel.isFinished() && !dirty) {
                if (index == curr || index == curr + 1
                        || index == curr - 1) {
                    // touchable
                } else {
                    // untouchable
                    result = false;
                }
            } else if (barrel.getTime() >= 0) {
                if (pc.isLooping()) {
                    if (index == curr || index == curr - 1
                            || (curr == 0 && index == (pc.getPageCount() - 1))) {
                        // touchable
                    } else {
                        // untouchable
                        result = false;
                    }
                } else {
                    if (index == curr || index == curr - 1) {
                        // touchable
                    } else {
                        // untouchable
                        result = false;
                    }
                }
            } else {
                // A negative time admits the current and next pages, wrapping from the last page
                // to page 0 when looping.
                if (pc.isLooping()) {
                    if (index == curr || index == curr + 1
                            || (curr == (pc.getPageCount() - 1) && index == 0)) {
                        // touchable
                    } else {
                        // untouchable
                        result = false;
                    }
                } else {
                    if (index == curr || index == curr + 1) {
                        // touchable
                    } else {
                        // untouchable
                        result = false;
                    }
                }
            }
        } else {
            // Paging
            if (!barrel.isFinished() || dirty) {
                // running animation
                if (barrel.getTime() >= 0) {
                    if (pc.isLooping()) {
                        if (index == curr || index == curr - 1
                                || (curr == 0 && index == (pc.getPageCount() - 1))) {
                            // touchable
                        } else {
                            // untouchable
                            result = false;
                        }
                    } else {
                        if (index == curr || index == curr - 1) {
                            // touchable
                        } else {
                            // untouchable
                            result = false;
                        }
                    }
                } else {
                    if (pc.isLooping()) {
                        if (index == curr || index == curr + 1
                                || (curr == (pc.getPageCount() - 1) && index == 0)) {
                            // touchable
                        } else {
                            // untouchable
                            result = false;
                        }
                    } else {
                        if (index == curr || index == curr + 1) {
                            // touchable
                        } else {
                            // untouchable
                            result = false;
                        }
                    }
                }
            } else {
                // When paging is idle, only the current page is visited.
                if (index == curr) {
                    // touchable
                } else {
                    // untouchable
                    result = false;
                }
            }
        }
        return result;
    }
}
