package com.milarix.uiengine.widgets.pagectrol;

import android.content.Context;
import android.view.ViewConfiguration;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.actions.ease.EaseElasticOut;
import com.milarix.uiengine.actions.ease.EaseInterpolator;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.Sequence;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.barrels.BarrelAction;
import com.milarix.uiengine.barrels.BarrelArcAction;
import com.milarix.uiengine.barrels.BarrelCylinderTransition;
import com.milarix.uiengine.barrels.BarrelDiagonalTransition;
import com.milarix.uiengine.barrels.BarrelFlipCullTransition;
import com.milarix.uiengine.barrels.BarrelIdleTransition;
import com.milarix.uiengine.barrels.BarrelPassThroughTransition;
import com.milarix.uiengine.barrels.BarrelRollFadeTransition;
import com.milarix.uiengine.barrels.BarrelRollTransition;
import com.milarix.uiengine.barrels.BarrelScaleTransition;
import com.milarix.uiengine.barrels.BarrelSlideAction;
import com.milarix.uiengine.barrels.BarrelSlideTransition;
import com.milarix.uiengine.barrels.BarrelSpinTransition;
import com.milarix.uiengine.barrels.BarrelTransition;
import com.milarix.uiengine.barrels.CellCylinderTransition;
import com.milarix.uiengine.barrels.ArcFlipTransition;
import com.milarix.uiengine.barrels.ClothSceneTransition;
import com.milarix.uiengine.barrels.CrystalPageTransition;
import com.milarix.uiengine.barrels.FadeTransition;
import com.milarix.uiengine.barrels.Flip3DTransition;
import com.milarix.uiengine.barrels.FlipTransition;
import com.milarix.uiengine.barrels.FlipTransition2;
import com.milarix.uiengine.barrels.FlipYTransition;
import com.milarix.uiengine.barrels.FoldTransition;
import com.milarix.uiengine.barrels.PageFoldTransition;
import com.milarix.uiengine.barrels.PageTurnTransition;
import com.milarix.uiengine.barrels.SlideTransition;
import com.milarix.uiengine.barrels.SphereBarrelTransition;
import com.milarix.uiengine.barrels.SwingTransition;
import com.milarix.uiengine.barrels.TransitionTable;
import com.milarix.uiengine.barrels.ZoomTransition;
import com.milarix.uiengine.events.TouchCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.interpolator.QuintOut;
import com.milarix.uiengine.interpolator.Interpolator;
import com.milarix.uiengine.interpolator.InterpolatorFactory;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

import java.util.ArrayList;

/**
 * PageControl manages a collection of pages that are laid out either
 * horizontally or vertically. The pages may be swiped between, and the
 * switch from one page to another is animated with a transition effect.
 */
public class PageControl extends InputView implements TouchCallback {
    /**
     * The time it takes to flip from one page to another
     */
    protected static float defaultDuration = 0.55f;

    protected final float touchSlop;
    protected final float flingThreshold;
    protected ArrayList<Node> pages;

    protected final ArrayList<PageListener> pageListeners = new ArrayList<PageListener>();

    protected BarrelAction transition;
    protected InputView pageContainer;
    protected PageIndicator2 indicator;

    protected int effect; // current pagecontrol effect
    protected float elasticity;

    // Whether to scroll vertically or horizontally.
    protected boolean vertical;


    // Whether moving past the last page should bring us back to the start
    // and vice versa.
    protected boolean looping;

    protected float pageSpacing;

    // The position of the page along the x or y axis, i.e. to the left or top.
    // When set to -1 (default), pages are vertically or horizontally centered.
    protected float fixedY;
    protected float fixedX;

    // All of the ints are -1 when nothing is happening.
    protected int targetPage;
    protected int currentPage;

    protected float startProgress;
    // Keeps track of finger movement during scrolling.
    protected float lastX;
    protected float lastY;
    protected float touchStartX;
    protected float touchStartY;
    protected float totalDx;
    protected float totalDy;

    // The velocity of the drag gesture.
    protected float velocity;

    // True while a touch is being tracked.
    protected boolean touching;

    // True if we initiated the scrolling motion.
    // This is only true when dragging the content view a specific amount
    // and not just when touching it.
    protected boolean dragStarted;

    // True while the pan-scrolling motion is active.
    protected boolean scrolling;

    // True while the scroll animation is running.
    protected boolean animating;

    protected final float density;

    protected com.milarix.uiengine.widgets.scrollable.VelocityTracker velocityTracker;

    protected Interpolator interpolator;

    /**
     * Creates an empty PageControl.
     *
     * @param spacing The spacing of the page (only works for slide effects)
     * @see BarrelAction
     */
    public PageControl(float spacing) {
        initDefaults();

        density = Gdx.graphics.getDensity();
        Context ctx = UIAndroidHelper.getContext();
        ViewConfiguration vc = ViewConfiguration.get(ctx);
        touchSlop = vc.getScaledTouchSlop();
        // Release speed above 100 px/s, scaled by density, counts as a fling.
        flingThreshold = 100.0f * density;
        pages = new ArrayList<Node>(5);
        pageSpacing = spacing;

        fixedY = -1;
        fixedX = -1;

        targetPage = -1;
        currentPage = -1;

        velocityTracker = new com.milarix.uiengine.widgets.scrollable.VelocityTracker();
        interpolator = new QuintOut();
        transition = new BarrelSlideAction(spacing);
        effect = 0;
        elasticity = 0.4f;
        // The constructor starts on effect 0, a slide that uses the given spacing. The QuintOut
        // set above is replaced by the interpolator configured for effect 0.
        transition.applyConfig(TransitionTable.find(effect));
        int id = TransitionTable.find(effect).getInterpolatorId();
        interpolator = InterpolatorFactory.createInterpolator(id);

        pageContainer = createContainer();
        pageContainer.setPosition(0, 0);
        pageContainer.enableTouch();
        addChild(pageContainer);

        enableTouch();
        setOnTouchListener(this);
    }

    /**
     * Creates an empty PageControl.
     */
    public PageControl() {
        this(0);
    }

    public void initDefaults() {
        defaultDuration = 0.55f;
    }

    /**
     * True while we're pan scrolling.
     */
    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * True while we are scrolling to a page by animation.
     * @return
     */
    public boolean isAnimating() {
        return animating;
    }

    /**
     * IsActionStopped basically. By default it is true.
     * @return
     */
    public boolean isTransitionIdle() {
        return transition.isFinished();
    }

    /**
     * Sets the amount of spacing between the pages.
     * @param spacing
     */
    public void setPageSpacing(float spacing) {
        pageSpacing = spacing;

        // Relayout pages and resize the container.
        updateContainerSize();
        layoutPages();
    }

    /**
     * Retrieves page spacing for this control.
     * @return Returns the spacing dimensions as a float value in points.
     */
    public float getPageSpacing() {
        return pageSpacing;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * During a scroll animation, this is the page to which the user is going,
     * otherwise the current page.
     * @return
     */
    public int getTargetPage() {
        // While no animation target is set, this falls back to currentPage.
        return targetPage != -1 ? targetPage : currentPage;
    }

    /**
     * The previous page or -1 if there isn't any.
     * @return
     */
    public int getPreviousPage() {
        // With looping, page 0's previous page is the last page, and -1 is returned only when
        // looping is off.
        int destPage = currentPage - 1;
        if (destPage < 0) {
            if (looping) {
                return pages.size() - 1;
            }
            return -1;
        }

        return destPage;
    }

    /**
     * The next page or -1 if there isn't any.
     * @return
     */
    public int getNextPage() {
        // With looping, the last page's next page is 0. On an empty control this returns 0 when
        // looping, because 0 >= size.
        int destPage = currentPage + 1;
        if (destPage >= pages.size()) {
            if (looping) {
                return 0;
            }
            return -1;
        }

        return destPage;
    }

    public void setFixedY(float value) {
        fixedY = value;
    }

    public float getFixedY() {
        return fixedY;
    }

    /**
     * The number of pages.
     * @return
     */
    public int getPageCount() {
        return pages.size();
    }

    /**
     * Add a listener for this pagecontrol
     * @param listener
     */
    public void addPageListener(PageListener listener) {
        // A listener is registered at most once, so repeated adds do not duplicate notifications.
        if (!pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    /**
     * Remove one of the listeners.
     * @param listener
     */
    public void removePageListener(PageListener listener) {
        if (pageListeners.contains(listener)) {
            pageListeners.remove(listener);
        }
    }

    /**
     * Sets the pages to scroll vertically instead of horizontally.
     * When the pages are scrolled vertically, we vertically center them into
     * the pager's viewport.
     * @param value
     */
    public void setVertical(boolean value) {
        vertical = value;

        // Relayout pages and resize the container.
        updateContainerSize();
        layoutPages();
        setCurrentPage(currentPage);
    }

    public Node getPage(int index) {
        // Indices outside 0 to size-1 return null and do not throw.
        return index >= 0 && index <= pages.size() - 1 ? pages.get(index) : null;
    }

    /**
     * Returns the index of the specific sub page node.
     * @param child The sub page node that will be found in the surfer
     * @return The index of the sub page where it belongs
     */
    public int indexOfPage(Node child) {
        return pages.indexOf(child);
    }

    /**
     * Sets the indicator widget for the surfer.
     * @param indicatorView The indicator widget which presents the index of the selected sub page in the surfer
     */
    public void setIndicator(PageIndicator2 indicatorView) {
        if (indicator != indicatorView) {
            // Remember the indicator view and set its page count
            // and the page nearest to the middle of the viewport.
            indicator = indicatorView;
            if (indicator != null) {
                // A newly attached indicator is seeded with the page nearest the viewport centre,
                // which during a drag may differ from currentPage.
                indicator.onPagesInitialized(pages.size(), getNearestPageIndex());
            }
        }
    }

    /**
     * get the indicator of the pageControl
     * @return
     */
    public PageIndicator2 getIndicator() {
        return indicator;
    }

    public BarrelAction getBarrel() {
        return transition;
    }

    /**
     * Effect -1 means random. It picks from randomEffects when set, otherwise from ids 0 to 14.
     * Any id outside 0 to 29 throws UIException.
     */
    public void setEffect(int effectID) {
        // set mBarrel effect and uses TransitionTable to configure it.
        boolean changed = false;
        int barrelEffectID = effectID;
        if (barrelEffectID == -1) {
            // generate random effect if the barrelEffectID is -1
            if (randomEffects != null) {
                int size = randomEffects.size();
                int probability = (int) Math.floor(Math.random() * size);
                barrelEffectID = randomEffects.get(probability);
            } else {
                int probability = (int) Math.floor(Math.random() * 15);
                barrelEffectID = probability;
            }
            changed = true;
        }

        // Switching to another effect disposes the old transition before a new one is built below.
        if (barrelEffectID != effect) {
            transition.dispose();
            changed = true;
        } else {
            // Effects 0, 12 and 3 are rebuilt even when their id is unchanged, but only if the
            // page spacing changed. Any other same-id call leaves the transition as it is.
            if (barrelEffectID == 0 || barrelEffectID == 12 || barrelEffectID == 3) {
                if (transition.getSpacing() != pageSpacing) {
                    changed = true;
                } else {
                    changed = false;
                }
            }
            // A random request always rebuilds, even if it happened to pick the effect already in
            // use.
            if (effectID == -1) {
                changed = true;
            }
        }

        if (changed) {
            // change the mBarrel type
            switch (barrelEffectID) {
                case 0:
                    transition = new BarrelSlideAction(pageSpacing);
                    break;
                case 1:
                    transition = new FlipYTransition();
                    break;
                case 2:
                    transition = new ArcFlipTransition();
                    break;
                case 3:
                    transition = new BarrelSlideTransition();
                    break;
                case 4:
                    transition = new FlipTransition();
                    break;
                case 5:
                    transition = new PageFoldTransition();
                    break;
                case 6:
                    transition = new BarrelSpinTransition();
                    break;
                case 7:
                    transition = new BarrelFlipCullTransition();
                    break;
                case 8:
                    transition = new FlipTransition2();
                    break;
                case 9:
                    transition = new SlideTransition();
                    break;
                case 10:
                    transition = new BarrelRollFadeTransition();
                    break;
                case 11:
                    transition = new CrystalPageTransition();
                    break;
                case 12:
                    transition = new BarrelTransition();
                    break;
                case 13:
                    transition = new CellCylinderTransition();
                    break;
                case 14:
                    transition = new BarrelCylinderTransition();
                    break;
                case 15:
                    transition = new BarrelRollTransition();
                    break;
                case 16:
                    transition = new FadeTransition();
                    break;
                case 17:
                    transition = new ZoomTransition();
                    break;
                case 18:
                    transition = new SwingTransition();
                    break;
                case 19:
                    transition = new PageTurnTransition();
                    break;
                case 20:
                    transition = new BarrelDiagonalTransition();
                    break;
                case 21:
                    transition = new BarrelPassThroughTransition();
                    break;
                case 22:
                    transition = new BarrelIdleTransition();
                    break;
                case 23:
                    transition = new BarrelScaleTransition();
                    break;
                case 24:
                    transition = new BarrelArcAction();
                    break;
                case 25:
                    transition = new BarrelSlideAction(pageSpacing);
                    break;
                case 26:
                    transition = new Flip3DTransition();
                    break;
                case 27:
                    transition = new ClothSceneTransition();
                    break;
                case 28:
                    transition = new FoldTransition();
                    break;
                case 29:
                    transition = new SphereBarrelTransition();
                    break;
                default:
                    throw new UIException("Effect index should be legitimate");
            }

            Gdx.app.log("UIPagecontrol", "mBarrel type is " + transition.getClass().getSimpleName());
            // configure the mBarrel parameter
            transition.applyConfig(TransitionTable.find(barrelEffectID));
            transition.setSpacing(pageSpacing);

            // set interpolator
            int id = TransitionTable.find(barrelEffectID).getInterpolatorId();
            interpolator = InterpolatorFactory.createInterpolator(id);
            // A random request stores -1, not the id it drew, so the next setEffect(effect) draws
            // again.
            if (effectID != -1) {
                effect = barrelEffectID;
            } else {
                effect = effectID;
            }
        }
    }

    /**
     * get effect id
     * @return
     */
    public int getEffect() {
        return effect;
    }

    /**
     * Whether to scroll continuously.
     * When looping is true, we pretend that the first and last pages are adjacent
     * and we allow scrolling past the last page back to the first page and vice versa.
     * @param value
     */
    public void setLooping(boolean value) {
        looping = value;
    }

    /**
     * True if we are looping.
     * @return
     */
    public boolean isLooping() {
        return looping;
    }

    /**
     * Retrieves center position for the page defined by the given index.
     * @param index The index of the page whose center position is required.
     * @return Returns the center position as a float value in points.
     */
    protected float getPageCenterX(int index) {
        // An index below 0 gives the viewport centre. An index past the end is clamped to the last
        // page. With no pages, the clamp gives -1 and so also returns the centre.
        float mid = getWidth() / 2.0f;
        if (index < 0) {
            return mid;
        }

        if (index >= pages.size()) {
            index = pages.size() - 1;
        }

        float left = mid;
        // Page 0's centre sits at the viewport centre, and each later page adds half the previous
        // width, the spacing, and half its own width. For example, two 720-wide pages with spacing
        // 20 give centres at 360 and 1100.
        for (int i = 0; i <= index; i++) {
            Node page = pages.get(i);
            float half = page.getWidth() / 2.0f;
            if (i > 0) {
                left += pageSpacing + half;
            }

            if (i < index) {
                left += half;
            }
        }

        return left;
    }

    /**
     * Retrieves center position for the page defined by the given index.
     * @param index The index of the page whose center position is required.
     * @return Returns the center position as a float value in points.
     */
    protected float getPageCenterY(int index) {
        float mid = getHeight() / 2.0f;
        if (index < 0) {
            return mid;
        }

        if (index >= pages.size()) {
            index = pages.size() - 1;
        }

        float top = mid;
        for (int i = 0; i <= index; i++) {
            Node page = pages.get(i);
            float half = page.getHeight() / 2.0f;
            if (i > 0) {
                top += pageSpacing + half;
            }

            if (i < index) {
                top += half;
            }
        }

        return top;
    }

    protected float getContentWidth() {
        // The content runs to the last page's centre plus half the viewport. For the two 720-wide
        // pages with spacing 20 this is 1100 + 360 = 1460, which is 2 × 720 + 20.
        return getPageCenterX(pages.size() - 1) + getWidth() / 2.0f;
    }

    protected float getContentHeight() {
        return getPageCenterY(pages.size() - 1) + getHeight() / 2.0f;
    }

    /**
     * Retrieves the last index for the page directly behind the current position of the surfer.
     * @return The last index for the page directly behind the current position of the surfer.
     */
    protected int getPageIndexAtPosition() {
        // Calculate the offset from the center of the container
        // to the transform of the pager scrollview container. The
        // t is 0 when we are centered on page 0 and it is
        // mWidth + mPageSpacing when we are centered on page 1.
        float t = vertical ? getHeight() / 2.0f - pageContainer.getY() :
                getWidth() / 2.0f - pageContainer.getX();

        // Add the distance from the container center to page 0's center.
        // Thus t=0 is aligned with the center of page 0, ignoring
        // spacing.
        float mid = vertical ? getHeight() / 2.0f : getWidth() / 2.0f;

        // Loop over pages starting with page 0 and find the page
        // that is just left of x.
        int N = pages.size();
        // The result is the page whose centre lies just before the current position. It is -1 when
        // the position is at or before page 0's centre, so callers must handle -1.
        for (int i = 0; i < N; i++) {
            // Get the page
            Node page = pages.get(i);

            // mid is the center of this page and our goal is to find
            // the page just left of t.
            if (i > 0) {
                // Add half the spacing between the previous page and
                // this one.
                mid += vertical ? page.getHeight() / 2.0f : page.getWidth() / 2.0f;
                mid += pageSpacing;
            }

            if (t <= mid) {
                return i - 1;
            }

            // Get the width of this page so we can go to the next.
            if (i < N - 1) {
                mid += vertical ? page.getHeight() / 2.0f : page.getWidth() / 2.0f;
            }
        }

        // Past the last page's centre, the last index is returned.
        return pages.size() - 1;
    }

    /**
     * The index of the page that is closest to the middle of the viewport.
     * This accounts for any scrolling and moving that we are doing, so it
     * takes the drag action into consideration.
     * In most cases, mCurrentPage is also the page closest to the middle of
     * the screen.  However, when dragging pages, this may not be true and we
     * want to know the page that is *nearly* in the center.  Basically, this
     * tells you the number of the page where you'd go if you let go right now.
     * @return
     */
    protected int getNearestPageIndex() {
        int nearest = getPageIndexAtPosition();
        int nextIndex = nearest + 1;

        // These are the container offsets that would centre each of the two candidate pages. The
        // page whose offset is closer to the real container position wins. A -1 or past-the-end
        // index is clamped to a valid page.
        float dist1 = vertical ? getHeight() / 2.0f - getPageCenterY(nearest) :
                getWidth() / 2.0f - getPageCenterX(nearest);
        float dist2 = vertical ? getHeight() / 2.0f - getPageCenterY(nextIndex) :
                getWidth() / 2.0f - getPageCenterX(nextIndex);
        float alpha = vertical ? pageContainer.getY() : pageContainer.getX();

        // We may be in between pages.  In that case, use the page with
        // the closest center.
        float opt1 = Math.abs(dist1 - alpha);
        float opt2 = Math.abs(dist2 - alpha);
        if (opt1 < opt2) {
            if (nearest == -1) {
                nearest = 0;
            }
        } else {
            if (nextIndex == pages.size()) {
                nextIndex = pages.size() - 1;
            }
            nearest = nextIndex;
        }

        return nearest;
    }

    private ArrayList<Integer> randomEffects = null;
    public ArrayList<Integer> getRandomEffects() {
        return randomEffects;
    }

    public void setRandomEffects(ArrayList<Integer> value) {
        randomEffects = value;
    }

    /**
     * This is a one-shot helper for switchEffectAndScroll. It records the starting page when the
     * first animation starts. On the first page change it schedules a scroll back to that page. On
     * the second page change it resets and unregisters itself. The active flag alternates between
     * these two phases.
     */
    private PageListenerAdapter pageListener = new PageListenerAdapter() {
        boolean active = true;
        int savedIndex = -1;

        @Override
        public void onAnimationStart(PageControl surfer) {
            if (active) {
                savedIndex = currentPage;
            }
        }

        @Override
        public void onAnimationEnd(PageControl surfer) {

        }

        @Override
        public void onPageChanged(PageControl surfer, final int nowPageIndex) {
            if (active) {
                // The return scroll is scheduled on the timer instead of being started here, so it
                // does not begin while the current animation's own finish step is still running.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        scrollToPageWithDuration(savedIndex, 0.7f);
                    }
                }, 0.0F);
            }

            active = !active;
            if (active) {
                savedIndex = -1;
                removePageListener(pageListener);
            }
        }
    };

    public static class PageChildNode extends InputView {
        @Override
        public boolean isChildVisitable(Node child) {
            boolean result = true;
            boolean special = false;
            // This container must be a direct child of a PageControl, because the parent is cast
            // without a check.
            PageControl pc = (PageControl) getParentNode();
            if (pc.getBarrel() instanceof Flip3DTransition &&
                    child instanceof Flip3DTransition.FlipCoreNode) {
                return result;
            }

            // Effect -1 matches every effect-specific rule, since the random effect actually in
            // use is not stored.
            if (pc.getEffect() == 11 || pc.getEffect() == -1) {
                if (child instanceof CrystalPageTransition.CrystalModel) {
                    return true;
                } else {
                    if (pc.getBarrel() instanceof CrystalPageTransition) {
                        // Nodes carrying this tag are always drawn.
                        if (child.getTag() == 189216842) {
                            return true;
                        }

                        CrystalPageTransition crystal = (CrystalPageTransition) pc.getBarrel();
                        CrystalPageTransition.CrystalModel model = crystal.getCrystalModel();
                        if (model != null && model.getNumberOfRunningActions() > 0) {
                            special = true;
                        }
                    }
                }
            }

            if ((pc.getEffect() == 28 || pc.getEffect() == -1) &&
                    child instanceof FoldTransition.FoldPanel){
                return result;
            }

            if (pc.getEffect() == 27 || pc.getEffect() == -1) {
                special = true;
            }

            if (pc.getEffect() == 29 || pc.getEffect() == -1) {
                special = true;
            }

            // In case we are currently running an action or not at the default scale,
            // we want to draw all of the pages: current and previous/next page.
            int curr = pc.getCurrentPage();
            int index = pc.indexOfPage(child);
            BarrelAction mBarrel = pc.getBarrel();
            if (mBarrel instanceof Flip3DTransition && child instanceof Flip3DTransition.FlipCoreNode) {

            } else {
                // At normal scale, an idle transition draws only the current page. A running
                // transition also draws the neighbour it is moving towards: the previous page when
                // time is 0 or more, the next page when time is negative, with looping wrapping
                // between the first and last page.
                if (pc.getScaleX() == 1.0f && pc.getScaleY() == 1.0f) {
                    if (mBarrel.isFinished() && !special) {
                        if (index != curr) {
                            result = false;
                        }
                    } else {
                        if (mBarrel.getTime() >= 0.0f) {
                            if (pc.isLooping()) {
                                if (index != curr && index != curr - 1 &&
                                        !(curr == 0 && index == pc.getPageCount() - 1)) {
                                    result = false;
                                }
                            } else {
                                if (index != curr && index != curr - 1) {
                                    result = false;
                                }
                            }
                        } else {
                            if (pc.isLooping()) {
                                if (index != curr && index != curr + 1 &&
                                        !(curr == pc.getPageCount() - 1 && index == 0)) {
                                    result = false;
                                }
                            } else {
                                if (index != curr && index != curr + 1) {
                                    result = false;
                                }
                            }
                        }
                    }
                } else {
                    if (!mBarrel.isFinished()) {
                        if (mBarrel.getTime() >= 0.0f) {
                            if (pc.isLooping()) {
                                if (index != curr && index != curr - 1 &&
                                        !(curr == 0 && index == pc.getPageCount() - 1)) {
                                    result = false;
                                }
                            } else {
                                if (index != curr && index != curr - 1) {
                                    result = false;
                                }
                            }
                        } else {
                            if (pc.isLooping()) {
                                if (index != curr && index != curr + 1 &&
                                        !(curr == pc.getPageCount() - 1 && index == 0)) {
                                    result = false;
                                }
                            } else {
                                if (index != curr && index != curr + 1) {
                                    result = false;
                                }
                            }
                        }
                    } else {
                        if (index != curr && index != curr - 1 && index != curr + 1) {
                            result = false;
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * The container holds all of the pages and is resized to fit the
     * combined width/height. <br>
     *
     * Override this to return a customized pagecontrol container.
     */
    protected InputView createContainer() {
        return new PageChildNode();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Clearing the references means any later call that uses pages, the container or the
        // transition will fail.
        if (pages != null) {
            pages.clear();
            pages = null;
        }
        pageContainer = null;
        velocityTracker = null;
        interpolator = null;
        if (transition != null) {
            transition.dispose();
            transition = null;
        }
        indicator = null;
        pageListeners.clear();
    }

    @Override
    public boolean handleTouchDown(InputView sender, TouchEvent event) {
        // Check for manipulation by others touches.
        if (!touching && pages.size() > 0) {
            // Any touch cancels the pending return from a switchEffectAndScroll preview, because
            // that helper listener is removed here.
            removePageListener(pageListener);
            touching = true;

            float x = event.getStageX();
            float y = event.getStageY();

            velocityTracker.start(x, y, Gdx.input.getCurrentEventTime());
            if (animating) {
                // make sure the animation ends cleanly
                finishFling();
                // Grabbing a running animation keeps its progress as the starting point, so the
                // drag continues from where the turn was and does not jump back to 0.
                startProgress = transition.getTime();
            } else {
                startProgress = 0.0f;
                // Reapplying the current effect rebuilds the transition when needed. When the
                // effect is -1, a new random effect is chosen for each gesture.
                setEffect(effect);
            }

            // Clearing targetPage makes getTargetPage report currentPage while the finger controls
            // the scroll.
            targetPage = -1;
            lastX = touchStartX = x;
            lastY = touchStartY = y;
            totalDx = 0.0f;
            totalDy = 0.0f;
            dragStarted = false;
            return true;
        }
        return false;
    }

    @Override
    public void handleTouchDragged(InputView sender, TouchEvent event) {
        if (touching) {
            float x = event.getStageX();
            float y = event.getStageY();

            velocityTracker.update(x, y, Gdx.input.getCurrentEventTime());

            float dx = x - lastX;
            float dy = y - lastY;

            totalDx += dx;
            totalDy += dy;

            // If we haven't started dragging yet, do this now.
            if (!dragStarted) {
                // For vertical scrolling, we always capture it.
                // For horizontal scrolling, we look to make sure the
                // user didn't start dragging at an angle.
                if (vertical) {
                    float offset = Math.abs(totalDy);
                    if (offset > touchSlop) {
                        dragStarted = true;
                    }
                } else {
                    // This is the ratio |dx| / |dy|, compared with tan(30°) ≈ 0.577, so a drag
                    // steeper than 60° from horizontal never starts a horizontal scroll. When
                    // totalDy is 0 the float division gives Infinity, which passes. When both
                    // totals are 0 it gives NaN, which fails the comparison.
                    float angle = Math.abs(totalDx) / Math.abs(totalDy);
                    if (angle >= Math.tan(Math.PI / 6)) {
                        float offset = Math.abs(totalDx);
                        if (offset > touchSlop) {
                            dragStarted = true;
                        }
                    }
                }

                // If we are indeed dragging, then stop passing down the touch.
                if (dragStarted) {
                    scrolling = true;
                    notifyScrollStart();
                    cancelOtherTouchFocus(mTouchListener);
                } else {
                    lastX = x;
                    lastY = y;
                    return;
                }
            }
            boolean notifyPageSwitch = false;
            // fa is the transition's position before this move is applied. Its sign tells which
            // way the running turn is heading, and it is 0 when nothing is running.
            float fa = transition.isFinished() ? 0 : transition.getTime();
            // We are already dragging.
            float d = vertical ? getHeight() + pageSpacing :
                    getWidth() + pageSpacing;

            // Get the new progress which is just the distance we've swiped,
            // divided by the width/height of a page.
            float t = vertical ? totalDy / d + startProgress : totalDx / d + startProgress;
            // A transition with no incoming page means there is no neighbour in this direction (an
            // edge, not looping). The drag is then limited to 0.4 of a page, so it only stretches.
            if (!transition.isFinished() && transition.getInNode() == null) {
                if (t >= 0f)
                    t = Math.min(t, 0.4f);
                else
                    t = Math.max(t, -0.4f);
            }

            // The drag went past a whole page towards the previous page. The previous page becomes
            // current, and the transition restarts between it and the page before it. The excess
            // beyond 1 is carried over and is also written back into totalDx/totalDy, so later
            // moves continue from the new origin.
            if (fa > 0f && t > 1f) {
                // We've passed through (going to the  previous page).
                int nextPageToShow = getPreviousPage();
                Node pageOut;
                if (nextPageToShow != -1) {
                    pageOut = pages.get(nextPageToShow);
                } else {
                    // With no previous page, page 0 is used as the outgoing node, so the
                    // transition always receives a non-null page to move out.
                    pageOut = pages.get(0);
                }
                setCurrentPage(nextPageToShow);
                notifyPageSwitch = true;

                nextPageToShow = getPreviousPage();
                Node pageIn = nextPageToShow != -1 ? pages.get(nextPageToShow) : null;
                // If there is no further page, the carried-over progress is limited to 0.4,
                // matching the stretch limit at an edge.
                t -= 1f;
                if (nextPageToShow == -1){
                    t = Math.min(t, 0.4f);
                }
                transition.finish();
                transition.start(pageOut, pageIn);
                notifyOffsetChanged(vertical ? pageContainer.getY() : pageContainer.getX());
                if (vertical) {
                    totalDy = t * d;
                } else {
                    totalDx = t * d;
                }
                // startProgress is cleared because the carried-over progress is now held in
                // totalDx/totalDy.
                startProgress = 0.0f;
            } else if (fa < 0f && t < -1f) {
                // We've passed through (going to the next page).
                int nextPageToShow = getNextPage();
                Node pageOut = pages.get(nextPageToShow);
                setCurrentPage(nextPageToShow);
                notifyPageSwitch = true;

                nextPageToShow = getNextPage();
                Node pageIn = nextPageToShow != -1 ? pages.get(nextPageToShow) : null;
                t += 1f;
                if (nextPageToShow == -1){
                    t = Math.max(t, -0.4f);
                }
                transition.finish();
                transition.start(pageOut, pageIn);
                notifyOffsetChanged(vertical ? pageContainer.getY() : pageContainer.getX());
                if (vertical) {
                    totalDy = t * d;
                } else {
                    totalDx = t * d;
                }
                startProgress = 0.0f;
            } else {
                // Have we crossed a threshold such that we are now rewinding the animation
                // or are we going back to the original page?
                float update = Math.signum(t);
                // The transition's direction no longer matches the sign of the drag, so the turn
                // is rebuilt towards the page on the side the finger is now heading. A positive t
                // means the previous page.
                if (transition.getDirection() != update) {
                    // We are now starting in the other direction.
                    // Stop the prior movement.
                    if (!transition.isFinished()) {
                        transition.finish();
                    }

                    // Start moving in the new direction.
                    int nextPageToShow;
                    if (t > 0.0f) {
                        nextPageToShow = getPreviousPage();
                    } else {
                        nextPageToShow = getNextPage();
                    }

                    Node pageOut = pages.get(currentPage);
                    Node pageIn = nextPageToShow != -1 ? pages.get(nextPageToShow) : null;

                    transition.start(pageOut, pageIn);
                }
            }

            float offset = vertical ? pageContainer.getY() : pageContainer.getX();
            // Listeners get the container offset plus the drag in pixels, so the reported offset
            // follows the finger even though the container itself does not move.
            notifyOffsetChanged(offset + t * d);
            transition.update(t);
            if (notifyPageSwitch) {
                notifyPageChanged();
            }

            lastX = x;
            lastY = y;
            if (transition.getRock() && transition.getInteractive()) {
                tiltCellsByVelocity(vertical ? velocityTracker.getVelocityY() : velocityTracker.getVelocityX());
            }
        }
    }

    @Override
    public void handleTouchUp(InputView sender, TouchEvent event) {
        if (touching) {
            // A non-zero startProgress means this touch caught a running animation. It must still
            // be resolved to a page even when no drag started.
            if (dragStarted || startProgress != 0.0f) {
                scrolling = false;

                if (dragStarted) {
                    notifyScrollEnd();
                }

                // Check to see if we've swiped far enough
                // to trigger an automatic flip to next/previous page.
                float x = event.getStageX();
                float y = event.getStageY();

                velocityTracker.update(x, y, Gdx.input.getCurrentEventTime());
                velocity = vertical ? velocityTracker.getVelocityY() : velocityTracker.getVelocityX();

                float f = vertical ? getHeight() + pageSpacing :
                        getWidth() + pageSpacing;
                // progress is measured in pixels: the drag plus the progress that was already
                // under way when the touch began. For example, with width 720 and no spacing, f =
                // 720 and the flip barrier is 288 px.
                float progress = vertical ? totalDy + startProgress * f : totalDx + startProgress
                        * f;
                // The movement has to exceed this ratio of the page size to flip.
                float barrierPixels = 0.4f * f;

                boolean farEnoughToFlip = Math.abs(progress) > barrierPixels;
                // flingThreshold is 100 px/s scaled by screen density, for example 200 on a
                // density-2 screen.
                boolean fastEnoughToFlip = Math.abs(velocity) > flingThreshold;

                int whichPage = currentPage;
                if (fastEnoughToFlip || farEnoughToFlip) {
                    if (dragStarted) {
                        boolean goingBackToOriginalPage = false;
                        // If the release velocity points the opposite way to the transition's
                        // progress, the finger turned back, so the page does not change.
                        if (velocity != 0.0f && Math.signum(velocity) != Math.signum(transition.getTime())) {
                            // The user has released the finger at the end of the scroll
                            // and has not paged through to a new page.

                            goingBackToOriginalPage = true;
                        }

                        if (goingBackToOriginalPage) {
                            // The user made a false swipe and decided not to flip.
                            whichPage = currentPage;
                        } else if (velocity > 0 || (velocity == 0.0f && transition.getTime() > 0.0f)) {
                            whichPage = getPreviousPage();
                        } else {
                            whichPage = getNextPage();
                        }
                    } else {
                        // Controlled by touch down event.
                        if (transition.getTime() > 0.0f) {
                            whichPage = getPreviousPage();
                        } else {
                            whichPage = getNextPage();
                        }
                    }

                    // Without looping there is no page past either end. In that case the release
                    // settles back on the current page.
                    if (whichPage == -1)
                    {
                        whichPage = currentPage;
                    }
                }
                // Check to see if we're wrapping around at the last page
                // and going to the first page.
                if (looping && pages.size() == 2) {
                    if (!(transition.getTime() > 0.0f && currentPage == 0) &&
                            !(transition.getTime() < 0.0f && currentPage == 1)
                            || currentPage == whichPage) {
                        scrollToPage(whichPage);
                    } else {
                        wrapToAdjacentPage();
                    }
                } else if (looping && (currentPage != whichPage) &&
                        (currentPage == 0 && whichPage == (pages.size() - 1)
                                || currentPage == (pages.size() - 1) && whichPage == 0)) {
                    wrapToAdjacentPage();
                } else {
                    // Sets the scroll start and end position to the current page.
                    scrollToPage(whichPage);
                }
            }

            // The touch always ends here, whether or not a drag started, so the next touch down is
            // accepted.
            dragStarted = false;
            touching = false;
        }
    }

    @Override
    public void handleTouchCancelled(InputView sender, TouchEvent event) {
        if (touching) {
            finishSwipe();
        }
    }

    /**
     * Adds the specified page at the end of the list.
     * @param page
     */
    public void addPage(Node page) {
        if (page != null) {
            pages.add(page);
            // Pages are added as container children, so their position is set by layoutPages and
            // not by the caller.
            pageContainer.addChild(page);

            updateContainerSize();
            layoutPages();

            if (indicator != null) {
                indicator.onPageAdded(pages.size() - 1);
            }
        }
    }

    /**
     * Adds the specified page at the specified index in the list.
     * @param page
     * @param index
     */
    public void insertPage(Node page, int index) {
        // An index equal to the size appends. Other out-of-range indices or a null page are
        // ignored without error.
        if (page != null && index >= 0 && index <= pages.size()) {
            pages.add(index, page);
            pageContainer.addChild(page);

            updateContainerSize();
            layoutPages();

            if (indicator != null) {
                indicator.onPageAdded(index);
            }
        }
    }

    /**
     * Removes the specified page from the list.
     * @param page
     */
    public void removePage(Node page) {
        if (page != null) {
            int index = pages.indexOf(page);
            if (index >= 0) {
                pages.remove(index);
                pageContainer.removeChild(page, true);

                updateContainerSize();
                layoutPages();

                if (indicator != null) {
                    indicator.onPageRemoved(page, index);
                }
            }
        }
    }

    /**
     * Removes the specified page from the list.
     * @param index The index of the page to remove from the surfer
     */
    public void removePageAt(int index) {
        if (index >= 0 && index <= pages.size() - 1) {
            Node page = pages.get(index);

            pages.remove(index);
            pageContainer.removeChild(page, true);

            updateContainerSize();
            layoutPages();
            if (currentPage >= pages.size()) {
                setCurrentPage(pages.size() - 1);
            }

            if (indicator != null) {
                indicator.onPageRemoved(page, index);
            }
        }
    }

    /**
     * Removes all of the pages from the list.
     * @return
     */
    public ArrayList<Node> removeAllPages() {
        ArrayList<Node> removed = new ArrayList<Node>();
        int N = pages.size();
        for (int i = 0; i < N; i++) {
            Node page = pages.get(i);
            removed.add(page);

            // Each page is removed from the container, but the list of removed pages is returned
            // to the caller.
            pageContainer.removeChild(page, true);
        }

        pages.clear();

        // The indicator gets one clear notification here, not one removal per page.
        if (indicator != null) {
            indicator.onPagesCleared();
        }

        return removed;
    }

    /**
     * Immediately sets the current page.
     * @param whichPage the page to which the user landed
     */
    public void setCurrentPage(int whichPage) {
        // An out-of-range index is ignored and leaves currentPage unchanged. So setVertical with
        // currentPage -1, on an empty control, only relayouts.
        if (whichPage >= 0 && whichPage < pages.size()) {
            currentPage = whichPage;

            // The container is shifted so the chosen page's centre lands on the viewport centre.
            // For example, page 1 centred at 1100 in a 720-wide view gives x = 360 - 1100 = -740.
            float offset = vertical ? getHeight() / 2.0f - getPageCenterY(whichPage) :
                    getWidth() / 2.0f - getPageCenterX(whichPage);
            if (vertical) {
                pageContainer.setY(offset);
            } else {
                pageContainer.setX(offset);
            }
        }
    }

    /**
     * Scrolls to the page using the default animation speed.
     * @param whichPage the page to which to flip
     * @return True if it is going to scroll.
     */
    public boolean scrollToPage(int whichPage) {
        return scrollToPageWithDuration(whichPage, defaultDuration);
    }

    /**
     * Scrolls to the page using the specified duration for the animation.
     * @param whichPage the page to which to flip
     * @param duration The duration of the scroll animation in seconds
     * @return True if it is going to scroll.
     */
    public boolean scrollToPageWithDuration(int whichPage, float duration) {
        return moveToPage(whichPage, true, duration);
    }

    /**
     * Scrolls to the page using the specified duration for the animation.
     * Nothing happens if the specified page is the current page and no transition is running.
     * @param whichPage
     * @param animated
     * @param duration
     * @return True if it is going to scroll.
     */
    public boolean moveToPage(int whichPage, boolean animated, float duration) {
        // Clamp to the number of pages.
        whichPage = Math.max(0, Math.min(whichPage, pages.size() - 1));

        // If the page is already set, no need to animate the move.
        boolean needsToScrollToPage = whichPage != currentPage || !transition.isFinished();
        if (!needsToScrollToPage) {
            return false;
        }

        if (animated) {
            // Set the new target page.
            targetPage = whichPage;
            // Determine the duration of each page turn as a function of how far
            // we have to go, making sure that it is at least one page turn.
            int screenDelta = Math.max(1, Math.abs(targetPage - currentPage));
            // The requested duration covers the whole trip, so each single page turn gets an equal
            // share. For example, 0.55 s over a jump of 3 pages gives each of the three tweens
            // about 0.183 s. The max(1, ...) keeps the divisor at least 1, so returning to the
            // same page still uses the full duration.
            duration = duration / screenDelta;
            // Check to see if we are not moving anywhere.
            boolean scrollTo0 = targetPage == currentPage;

            boolean returningToOriginalPage = scrollTo0;
            // When returning to the same page, the direction comes from the half-done transition:
            // a positive time means it had been moving towards the previous page.
            boolean goingBackwards = returningToOriginalPage ? transition.getTime() > 0.0f :
                    targetPage < currentPage;

            // If no transition is running yet, we first need to prepare one.
            boolean dragging = true;
            // When a drag left a transition running, it is reused and continued from its current
            // time. Otherwise a fresh one is built for the first neighbour in the direction of
            // travel.
            if (transition.isFinished()) {
                dragging = false;

                // Calling setEffect with the current effect rebuilds the transition when the
                // spacing changed, or picks a new random effect when the effect is -1, before the
                // transition is started.
                setEffect(effect);
                Node minusOne = pages.get(currentPage);
                // Here getPreviousPage/getNextPage must not be -1. That holds when targetPage
                // differs from currentPage, or when the looping setting allows the wrap.
                Node plusOne = goingBackwards ? pages.get(getPreviousPage()) :
                        pages.get(getNextPage());
                transition.start(minusOne, plusOne);
            }

            // Any earlier "fling" action is stopped first, so two sequences never drive the same
            // transition at once.
            if (animating) {
                finishFling();
            }

            animating = true;
            notifyAnimationStart();

            Array<Action> animationArray = new Array<Action>();
            // Each tween drives the transition from 0 to +1 (previous page) or -1 (next page).
            // Between tweens, advancePage shifts currentPage by one and restarts the transition,
            // so a jump of n pages is played as n chained turns.
            if (!returningToOriginalPage) {
                if (goingBackwards) {
                    for (int i = currentPage; i > targetPage; --i) {
                        float tweenFrom = 0.0f;
                        if (i == currentPage) {
                            if (transition.getTime() < 0.0f) {
                                // We are now needing to change pages
                                // when in the middle of another page transition.

                                // First we must stop the other animation.
                                float timeToTarget = -transition.getTime() * duration;
                                TweenAction firstPageTween = TweenAction.make(timeToTarget,
                                        "fling", null, transition.getTime(), 0.0f, tweenListener);
                                animationArray.add(firstPageTween);

                                CallFunc tweenDidFinishForPageTransition =
                                        CallFunc.create(prepareBarrel);
                                animationArray.add(tweenDidFinishForPageTransition);
                            } else {
                                tweenFrom = transition.getTime();
                            }
                        }

                        TweenAction tween = TweenAction.make(duration, "fling", null,
                                tweenFrom, 1.0f, tweenListener);
                        animationArray.add(tween);

                        // An advance step sits only between tweens. After the last tween,
                        // finishTween settles on targetPage instead, so no extra page change
                        // happens here.
                        if (i != targetPage + 1) {
                            CallFunc advance = CallFunc.create(advancePage);
                            animationArray.add(advance);
                        }
                    }
                } else { // Moving forwards
                    for (int i = currentPage; i < targetPage; ++i) {
                        float tweenFrom = 0.0f;
                        if (i == currentPage) {
                            if (transition.getTime() > 0.0f) {
                                // We are now needing to change pages
                                // when in the middle of another page transition.

                                // First we must stop the other animation.
                                float timeToTarget =
                                        duration * transition.getTime();
                                TweenAction firstPageTween = TweenAction.make(timeToTarget,
                                        "fling", null, transition.getTime(), 0.0f, tweenListener);
                                animationArray.add(firstPageTween);

                                CallFunc tweenDidFinishForPageTransition =
                                        CallFunc.create(prepareBarrel);
                                animationArray.add(tweenDidFinishForPageTransition);
                            } else {
                                tweenFrom = transition.getTime();
                            }
                        }

                        TweenAction tween = TweenAction.make(duration, "fling", null,
                                tweenFrom, -1.0f, tweenListener);
                        animationArray.add(tween);

                        // As in the backwards loop, an advance runs between tweens but never after
                        // the final one, which finishTween completes.
                        if (i != targetPage - 1) {
                            CallFunc advance = CallFunc.create(advancePage);
                            animationArray.add(advance);
                        }
                    }
                }
            } else {
                // Tween back to the current page.
                TweenAction tween = TweenAction.make(duration, "fling", null,
                        transition.getTime(), 0.0f, tweenListener);
                animationArray.add(tween);
            }

            // This gets executed when the animation finishes.
            CallFunc function = CallFunc.create(finishTween);
            animationArray.add(function);

            // The whole chain is eased as one unit. The interpolator therefore shapes the complete
            // multi-page trip, not each page turn separately.
            Sequence sequence = Sequence.create(animationArray);
            if (interpolator != null) {
                EaseInterpolator action = EaseInterpolator.create(sequence,
                        interpolator);
                action.setName("fling");
                runAction(action);
            } else {
                sequence.setName("fling");
                runAction(sequence);
            }

            if (transition.getRock() && transition.getInteractive()) {
                if (dragging) {
                    rockCellsByVelocity(vertical ? velocityTracker.getVelocityY() :
                            velocityTracker.getVelocityX());
                } else {
                    // When no drag velocity is available, a fixed 800 is used. That is the clamp
                    // limit, so the cells rock by the full 60 degrees: positive when going
                    // backwards, negative otherwise.
                    rockCellsByVelocity(goingBackwards ? 800 : -800);
                }
            }
        } else {
            // A non-animated move stops any fling, then jumps straight to the page. Page listeners
            // are notified only when the page actually changes.
            finishFling();

            // If it is not already there, move the PageControl to the specified page.
            if (transition.isFinished()) {
                setCurrentPage(whichPage);
                notifyOffsetChanged(vertical ? pageContainer.getY() : pageContainer.getX());
                notifyPageChanged();
            } else {
                // For a non-animating scroll, we stop any transition
                // and then put our things in place.

                transition.finish();

                if (whichPage != currentPage) {
                    setCurrentPage(whichPage);
                    notifyOffsetChanged(vertical ? pageContainer.getY() : pageContainer.getX());
                    notifyPageChanged();
                } else {
                    // The page is unchanged, but the stopped transition may have moved things, so
                    // the offset is still reported.
                    notifyOffsetChanged(vertical ? pageContainer.getY() : pageContainer.getX());
                }
            }
        }

        return true;
    }

    /**
     * If the user is currently touching the surfer, this method
     * causes it to stop scrolling.
     */
    public void finishSwipe() {
        if (scrolling) {
            scrolling = false;
            if (dragStarted) {
                notifyScrollEnd();
            }
        }

        finishFling();

        if (!transition.isFinished()) {
            float time = transition.getTime();
            // A turn more than halfway done is treated as having arrived: the neighbour becomes
            // current before the transition stops. At half or less the current page is kept.
            if (Math.abs(time) > 0.5f) {
                int currentPage;
                if (time > 0.0f) {
                    currentPage = getPreviousPage();
                } else {
                    currentPage = getNextPage();
                }
                setCurrentPage(currentPage);
                notifyOffsetChanged(vertical ? pageContainer.getY() : pageContainer.getX());
                notifyPageChanged();
            }

            // stop() is used here, where finish() is used elsewhere. This path runs when a touch
            // is cancelled or a swipe is aborted.
            transition.stop();
        } else {
            // If the current barrel is the crystal transition, let it skip its transition.
            if (transition instanceof CrystalPageTransition) {
                ((CrystalPageTransition) transition).skipTransition();
            }
        }

        if (transition.getRock() && transition.getInteractive()) {
            resetCellTransforms();
        }

        // This resets the touch state even when no touch was active, so finishSwipe can be called
        // from outside at any time.
        dragStarted = false;
        touching = false;
    }

    //
    // Scrolling/animating methods
    //

    /**
     * Wraps from the first to the last, or vice versa.
     */
    protected void wrapToAdjacentPage() {
        animateWrapAround(defaultDuration);
    }

    /**
     * The wrap is a single turn of the transition. From page 0 it tweens to +1 and lands on the
     * last page. From any other page it tweens to -1 and lands on page 0.
     */
    protected void animateWrapAround(float duration) {
        animating = true;
        notifyAnimationStart();

        Array<Action> animationArray = new Array<Action>();
        if (currentPage == 0) {
            // Go backwards.
            targetPage = pages.size() - 1;

            TweenAction firstPageTween = TweenAction.make(duration, "fling", null,
                    transition.getTime(), 1.0f, tweenListener);
            animationArray.add(firstPageTween);
        } else {
            // Go forwards.
            targetPage = 0;

            TweenAction firstPageTween = TweenAction.make(duration, "fling", null,
                    transition.getTime(), -1.0f, tweenListener);
            animationArray.add(firstPageTween);
        }

        // Create a single CallFunc which is executed when the animation finishes.
        CallFunc tweenDidFinishForPageTransition = CallFunc.create(finishTween);
        animationArray.add(tweenDidFinishForPageTransition);

        Sequence sequence = Sequence.create(animationArray);
        if (interpolator != null) {
            EaseInterpolator action = EaseInterpolator.create(sequence,
                    interpolator);
            action.setName("fling");
            runAction(action);
        } else {
            sequence.setName("fling");
            runAction(sequence);
        }

        if (transition.getRock() && transition.getInteractive()) {
            rockCellsByVelocity(vertical ? velocityTracker.getVelocityY() :
                    velocityTracker.getVelocityX());
        }
    }

    protected void tiltCellsByVelocity(final float velocity) {
        // Velocity is clamped to ±800 and mapped linearly to ±60 degrees. For example, 400 gives
        // 30 degrees and 1200 gives 60.
        float direction = velocity > 0.0f ? Math.max(Math.min(velocity, 800), 0) :
                Math.max(Math.min(velocity, 0), -800);
        final float f = 60.0f * direction / 800.0f;

        for (Node unknownPage : pages) {
            if (!(unknownPage instanceof CellLayout3)) {
                continue;
            }

            CellLayout3 page = (CellLayout3) unknownPage;

            int CELLS_X = page.getCountX();
            int CELLS_Y = page.getCountY();
            for (int y = 0; y < CELLS_Y; ++y) {
                for (int x = 0; x < CELLS_X; ++x) {
                    Node cell = page.getCellAt(x, y);
                    if (cell == null || cell.isDisposed()) {
                        continue;
                    }

                    tiltNode(cell, f);
                }
            }
        }
    }

    protected void tiltNode(Node cell, float rockDegree) {
        cell.stopActionByName("rock-flinging");
        // The 3D transform is reset first, so each tilt replaces the previous one and does not add
        // to it.
        cell.getTransformVisual3D().idt();
        // Translating by half the height, rotating, and translating back moves the rotation pivot
        // half the cell height away from the cell's origin.
        cell.translateVisual3D(0.0f, cell.getHeight() / 2.0f, 0.0f);
        cell.rotateZVisual3D(-rockDegree);
        cell.translateVisual3D(0.0f, -cell.getHeight() / 2.0f, 0.0f);
        // The applied angle is kept in the node's user data, replacing whatever was stored there.
        cell.setUserData(rockDegree);
    }

    protected void rockCellsByVelocity(float velocity) {
        float direction = velocity > 0.0f ? Math.max(Math.min(velocity, 800), 0) :
                Math.max(Math.min(velocity, 0), -800);
        final float rockDegree = 60.0f * direction / 800.0f;

        for (Node unknownPage : pages) {
            if (!(unknownPage instanceof CellLayout3)) {
                continue;
            }

            CellLayout3 page = (CellLayout3) unknownPage;

            int CELLS_X = page.getCountX();
            int CELLS_Y = page.getCountY();
            for (int y = 0; y < CELLS_Y; ++y) {
                for (int x = 0; x < CELLS_X; ++x) {
                    Node cell = page.getCellAt(x, y);
                    if (cell == null || cell.isDisposed()) {
                        continue;
                    }

                    rockNode(cell, rockDegree);
                }
            }
        }
    }

    protected void rockNode(Node cell, float rockDegree) {
        // Stop the same action so that we don't pile up.
        cell.stopActionByName("rock-flinging");

        RotateToAction tiltCell = RotateToAction.
                create(0.6f, rockDegree);
        RotateToAction rockBack = RotateToAction.
                create(0.6f, 0);
        Sequence2 sequenceAction = Sequence2.sequence(tiltCell, rockBack);

        // Tilt and return take 0.6 s each, and the pair is eased with an elastic curve using the
        // control's elasticity of 0.4.
        EaseElasticOut action = EaseElasticOut.create(sequenceAction, elasticity);
        action.setName("rock-flinging");
        cell.runAction(action);
    }

    protected void resetCellTransforms() {
        for (Node unknownPage : pages) {
            if (!(unknownPage instanceof CellLayout3)) {
                continue;
            }

            CellLayout3 page = (CellLayout3) unknownPage;

            int CELLS_X = page.getCountX();
            int CELLS_Y = page.getCountY();
            for (int y = 0; y < CELLS_Y; ++y) {
                for (int x = 0; x < CELLS_X; ++x) {
                    Node cell = page.getCellAt(x, y);
                    if (cell == null || cell.isDisposed()) {
                        continue;
                    }

                    resetNodeTransform(cell);
                }
            }
        }
    }

    // 3D matrix Transformation
    protected void resetNodeTransform(Node cell) {
        cell.stopActionByName("rock-flinging");
        // This drops any tilt or rock, whether it was applied directly or left behind by a stopped
        // action.
        cell.disableTransformVisual3D();
    }

    protected void updateContainerSize() {
        // Only the scrolling axis grows with the pages. The other axis keeps the control's own
        // size.
        float w = vertical ? getWidth() : getContentWidth();
        float h = vertical ? getContentHeight() : getHeight();
        pageContainer.setSize(w, h);
    }

    protected void layoutPages() {
        // This places pages with the same centre spacing that getPageCenterX/Y compute, so offsets
        // from those methods line up with the page positions.
        float pos = vertical ? getHeight() / 2.0f : getWidth() / 2.0f;
        int N = pages.size();
        for (int i = 0; i < N; ++i) {
            Node page = pages.get(i);
            float w = page.getWidth();
            float h = page.getHeight();

            if (i > 0) {
                pos += vertical ? h / 2.0f : w / 2.0f;
                pos += pageSpacing;
            }

            float anchorX = page.getAnchorPointX();
            float anchorY = page.getAnchorPointY();
            boolean ignoreAnchor = page.isIgnoreAnchorPointForPosition();

            // We must adjust our location due to the anchor point.
            float cx = 0;
            float cy = 0;
            if (vertical) {
                // -1 means centre on the cross axis. Any other value is used as the page centre's
                // coordinate there.
                cx = fixedX == -1 ? getWidth() / 2.0f : fixedX;
                cy = pos;
            } else {
                cx = pos;
                cy = fixedY == -1 ? getHeight() / 2.0f : fixedY;
            }

            // If we're not ignoring our anchor point, we need to adjust our
            // position.
            if (ignoreAnchor) {
                // When the anchor is ignored, the position is the bottom-left corner, so half the
                // size is subtracted from the centre.
                page.setPosition(cx - w / 2.0f, cy - h / 2.0f);
            } else {
                // The centre is converted to the anchor's location. An anchor of 0.5 leaves it
                // unchanged, and an anchor of 0 moves it back by half the width.
                cx += (anchorX - 0.5f) * w;
                cy += (anchorY - 0.5f) * h;

                page.setPosition(cx, cy);
            }

            pos += vertical ? h / 2.0f : w / 2.0f;
        }
    }

    protected final TweenListener tweenListener = new TweenListener() {
        public void updateTweenAction(float value, String key, Object userObject) {
            if (value == 0) {
                // Without this nudge, a tween value of exactly zero would give the transition no
                // direction at the moment a page boundary is crossed. A tiny value of +0.00001
                // when heading to the lower index, or -0.00001 when heading to the higher index,
                // keeps the sign, and so the direction, it had before.
                if (currentPage == targetPage + 1) {
                    // Handle a discontinuity in our transition at a special point.
                    // This ensures that the transition goes in the correct direction
                    // when we are moving from page 1 to 0.
                    value = 0.00001f;
                } else if (currentPage == targetPage - 1) {
                    value = -0.00001f;
                }
            }

            // Tween updates that arrive after the transition finished only report offsets and do
            // not move the transition.
            if (!transition.isFinished()) {
                transition.update(value);
            }

            float diff = vertical ? getHeight() + pageSpacing
                    : getWidth() + pageSpacing;
            float currentPos = vertical ? pageContainer.getY()
                    : pageContainer.getX();

            // The reported offset is the container position plus the tween value in page pitches.
            // A value of -1 means one full page towards the next page.
            notifyOffsetChanged(currentPos + value * diff);
        }
    };

    protected final Runnable prepareBarrel = new Runnable() {
        @Override
        public void run() {
            // This is called when we are up to where a page changes.
            // We are about to start an tween for the rest of the
            // travel. So get things ready.
            transition.finish();

            Node minusOne = pages.get(currentPage);
            int index;
            if (targetPage < currentPage) {
                index = currentPage - 1;
            } else {
                index = currentPage + 1;
            }
            Node plusOne = pages.get(index);

            transition.start(minusOne, plusOne);
        }
    };

    // This is called between the tweens of a multi-page scroll to advance one page.
    protected final Runnable advancePage = new Runnable() {
        @Override
        public void run() {
            // Despite its name, "forward" is true when the target has a lower index than the
            // current page, so the step moves down by one. The transition is then restarted with
            // the new current page going out and the next page in the same direction coming in.
            final boolean forward = targetPage < currentPage;
            transition.finish();
            setCurrentPage(forward ? currentPage - 1 : currentPage + 1);
            notifyOffsetChanged(vertical ? pageContainer.getY() : pageContainer.getX());
            notifyPageChanged();
            transition.start(pages.get(currentPage),
                    pages.get(forward ? currentPage - 1 : currentPage + 1));
        }
    };

    protected final Runnable finishTween = new Runnable() {
        @Override
        public void run() {
            // The last tween has ended. The page index is committed only after listeners hear the
            // animation end, and targetPage is cleared last, so getTargetPage reports the target
            // until the page is set.
            transition.finish();
            animating = false;
            notifyAnimationEnd();
            setCurrentPage(targetPage);
            notifyOffsetChanged(vertical ? pageContainer.getY() : pageContainer.getX());
            notifyPageChanged();
            targetPage = -1;
        }
    };

    protected void finishFling() {
        // Only an animation this control started is stopped, so calling this while idle sends no
        // end notification.
        if (animating) {
            animating = false;

            stopActionByName("fling");
            notifyAnimationEnd();
        }
    }

    //
    // Notifications
    //

    public static class PageListenerAdapter implements PageListener {
        @Override
        public void onScrollStart(PageControl surfer) {

        }

        @Override
        public void onScrollEnd(PageControl surfer) {

        }

        @Override
        public void onAnimationStart(PageControl surfer) {

        }

        @Override
        public void onAnimationEnd(PageControl surfer) {

        }

        @Override
        public void onOffsetChanged(PageControl surfer, float offset) {

        }

        @Override
        public void onPageChanged(PageControl surfer, int value) {

        }
    }

    protected void notifyScrollStart() {
        for (PageListener listener : pageListeners) {
            listener.onScrollStart(this);
        }
    }

    protected void notifyScrollEnd() {
        for (PageListener listener : pageListeners) {
            listener.onScrollEnd(this);
        }
    }

    protected void notifyAnimationStart() {
        for (PageListener listener : pageListeners) {
            listener.onAnimationStart(this);
        }
    }

    protected void notifyAnimationEnd() {
        for (PageListener listener : pageListeners) {
            listener.onAnimationEnd(this);
        }
    }

    protected void notifyOffsetChanged(float alpha) {
        for (PageListener listener : pageListeners) {
            listener.onOffsetChanged(this, alpha);
        }
    }

    /**
     * The indicator is updated before the listeners, so they see it already showing the new page.
     * The listeners are walked on a copy: one may remove itself (the effect preview does).
     */
    protected void notifyPageChanged() {
        if (indicator != null) {
            indicator.onPageSelected(currentPage);
        }

        for (PageListener listener : new ArrayList<PageListener>(pageListeners)) {
            listener.onPageChanged(this, currentPage);
        }
    }

    /**
     * Switches to the given effect and shows it by scrolling to an adjacent page
     * and, once that page is reached, back to the page we started from.
     * @param barrelID it based on the effect ID
     */
    public void switchEffectAndScroll(int barrelID) {
        // The preview needs a neighbour and an idle transition. If the transition is busy, or
        // there is only one page, nothing happens.
        if (getPageCount() > 1 && transition.isFinished()) {
            if (animating) {
                finishSwipe();
            }

            setEffect(barrelID);
            addPageListener(pageListener);

            // From page 0 the preview goes to page 1. From any other page it goes to the page
            // before, so it never depends on looping.
            if (currentPage == 0) {
                //  scroll right
                scrollToPageWithDuration(currentPage + 1, 0.7f);
            } else {
                //  scroll left
                scrollToPageWithDuration(currentPage - 1, 0.7f);
            }
        }
    }

    /**
     * A simple interface for listening to scrolling events of PageControl.
     */
    public static interface PageListener {
        public void onScrollStart(PageControl surfer);

        public void onScrollEnd(PageControl surfer);

        public void onAnimationStart(PageControl surfer);

        public void onAnimationEnd(PageControl surfer);

        public void onOffsetChanged(PageControl surfer, float alpha);

        public void onPageChanged(PageControl surfer, int value);
    }
}
