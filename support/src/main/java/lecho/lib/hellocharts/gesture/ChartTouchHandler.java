/*
 * hellocharts-library 1.5.8 (Apache License 2.0), compiled over the served class with the members
 * that the app's chart list calls: a listener that hears the user's touch go down and move.
 */
package lecho.lib.hellocharts.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.gesture.ChartScroller.ScrollResult;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.renderer.ChartRenderer;
import lecho.lib.hellocharts.view.Chart;

/**
 * Default touch handler for most charts. Handles value touch, scroll, fling and zoom.
 */
public class ChartTouchHandler {
    /** Hears the user's finger go down on the chart and drag it (by the scroll's distance). */
    public interface OnUserTouchMoveListener {
        /**
         * Receives the distances the gesture detector hands to onScroll, which measure the move
         * since the previous scroll event rather than since the finger went down.
         */
        void onMove(float xOffset, float yOffset);

        void onDown();
    }

    protected OnUserTouchMoveListener onUserTouchMoveListener;

    public void setOnUserTouchMoveListener(OnUserTouchMoveListener listener) {
        this.onUserTouchMoveListener = listener;
    }

    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleGestureDetector;
    protected ChartScroller chartScroller;
    protected ChartZoomer chartZoomer;
    protected Chart chart;
    /**
     * Copied from the chart in the constructor; if the chart later swaps its computator or
     * renderer, resetTouchHandler must be called, or touch, scroll and zoom keep working on the
     * old objects.
     */
    protected ChartComputator computator;
    protected ChartRenderer renderer;

    protected boolean isZoomEnabled = true;
    protected boolean isScrollEnabled = true;
    protected boolean isValueTouchEnabled = true;
    /**
     * Off by default, so a tap fires the listener and then clears the touch when the finger lifts.
     * When on, the tapped value stays selected after the lift, and the listener fires only when a
     * different value is picked.
     */
    protected boolean isValueSelectionEnabled = false;

    /**
     * Used only for selection mode to avoid calling listener multiple times for the same selection. Small thing but it
     * is more intuitive this way.
     */
    protected SelectedValue selectionModeOldValue = new SelectedValue();

    /**
     * The value under the latest checkTouch; oldSelectedValue holds the one before it, so
     * checkTouch can tell when a finger has slid from one value onto another.
     */
    protected SelectedValue selectedValue = new SelectedValue();
    protected SelectedValue oldSelectedValue = new SelectedValue();

    /**
     * ViewParent to disallow touch events interception if chart is within scroll container.
     */
    protected ViewParent viewParent;

    /**
     * Type of scroll of container, horizontal or vertical.
     */
    protected ContainerScrollType containerScrollType;

    /**
     * The gesture listeners are inner classes that read this handler's flags at each event, so
     * later setter calls also affect gestures already in progress; the zoomer starts with both
     * axes.
     */
    public ChartTouchHandler(Context context, Chart chart) {
        this.chart = chart;
        this.computator = chart.getChartComputator();
        this.renderer = chart.getChartRenderer();
        gestureDetector = new GestureDetector(context, new ChartGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new ChartScaleGestureListener());
        chartScroller = new ChartScroller(context);
        chartZoomer = new ChartZoomer(context, ZoomType.HORIZONTAL_AND_VERTICAL);
    }

    public void resetTouchHandler() {
        this.computator = chart.getChartComputator();
        this.renderer = chart.getChartRenderer();
    }

    /**
     * Computes scroll and zoom using {@link ChartScroller} and {@link ChartZoomer}. This method returns true if
     * scroll/zoom was computed and chart needs to be invalidated.
     */
    public boolean computeScroll() {
        // The scroller and the zoomer are both stepped on every call, even when the first one
        // already asked for a redraw, so a fling and a zoom animation advance in the same frame; a
        // disabled one is only skipped, not reset.
        boolean needInvalidate = false;
        if (isScrollEnabled && chartScroller.computeScrollOffset(computator)) {
            needInvalidate = true;
        }
        if (isZoomEnabled && chartZoomer.computeZoom(computator)) {
            needInvalidate = true;
        }
        return needInvalidate;
    }

    /**
     * Handle chart touch event(gestures, clicks). Return true if gesture was handled and chart needs to be
     * invalidated.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        boolean needInvalidate = false;

        // TODO: detectors always return true, use class member needInvalidate instead local variable as workaround.
        // This flag should be computed inside gesture listeners methods to avoid invalidation.
        needInvalidate = gestureDetector.onTouchEvent(event);

        // The detector call sits to the left of the || so it runs on every event; with the
        // operands swapped, a true from the gesture detector would skip it and the scale detector
        // would miss events.
        needInvalidate = scaleGestureDetector.onTouchEvent(event) || needInvalidate;

        if (isZoomEnabled && scaleGestureDetector.isInProgress()) {
            // Special case: if view is inside scroll container and user is scaling disable touch interception by
            // parent.
            disallowParentInterceptTouchEvent();
        }

        if (isValueTouchEnabled) {
            needInvalidate = computeTouch(event) || needInvalidate;
        }

        return needInvalidate;
    }

    /**
     * Handle chart touch event(gestures, clicks). Return true if gesture was handled and chart needs to be
     * invalidated.
     * If viewParent and containerScrollType are not null chart can be scrolled and scaled within horizontal or
     * vertical
     * scroll container like ViewPager.
     */
    public boolean handleTouchEvent(MotionEvent event, ViewParent viewParent,
                                    ContainerScrollType containerScrollType) {
        // Both values are kept for later events as well, so a later call to the one-argument
        // handleTouchEvent still uses this parent and scroll type.
        this.viewParent = viewParent;
        this.containerScrollType = containerScrollType;

        return handleTouchEvent(event);
    }

    /**
     * Disallow parent view from intercepting touch events. Use it for chart that is within some scroll container i.e.
     * ViewPager.
     */
    private void disallowParentInterceptTouchEvent() {
        // Without a parent given through the three-argument handleTouchEvent, this does nothing.
        if (null != viewParent) {
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Allow parent view to intercept touch events if chart cannot be scroll horizontally or vertically according to
     * the
     * current value of {@link #containerScrollType}.
     */
    private void allowParentInterceptTouchEvent(ScrollResult scrollResult) {
        // Gives the gesture back only when the chart has reached its limit along the container's
        // own axis and no pinch is running; in a horizontal pager, canScrollX being false lets the
        // pager take over, while canScrollY being false changes nothing.
        if (null != viewParent) {
            if (ContainerScrollType.HORIZONTAL == containerScrollType && !scrollResult.canScrollX
                    && !scaleGestureDetector.isInProgress()) {
                viewParent.requestDisallowInterceptTouchEvent(false);
            } else if (ContainerScrollType.VERTICAL == containerScrollType && !scrollResult.canScrollY
                    && !scaleGestureDetector.isInProgress()) {
                viewParent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    /**
     * Follows one chart value through a gesture: a down looks for a value under the finger, a move
     * drops it once the finger leaves, an up calls the chart's touch listener, and a cancel drops
     * it. Returns true whenever the touched state changed and the chart must redraw.
     */
    private boolean computeTouch(MotionEvent event) {
        boolean needInvalidate = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean wasTouched = renderer.isTouched();
                boolean isTouched = checkTouch(event.getX(), event.getY());
                // A redraw is due only when the touched state flips. In selection mode, that flip
                // also forgets the remembered selection, so the next lift on a value calls the
                // listener again; when the down leaves the renderer untouched, the listener also
                // hears that the selection is gone.
                if (wasTouched != isTouched) {
                    needInvalidate = true;

                    if (isValueSelectionEnabled) {
                        selectionModeOldValue.clear();
                        if (wasTouched && !renderer.isTouched()) {
                            chart.callTouchListener();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (renderer.isTouched()) {
                    if (checkTouch(event.getX(), event.getY())) {
                        if (isValueSelectionEnabled) {
                            // For selection mode call listener only if selected value changed,
                            // that means that should be
                            // first(selection) click on given value.
                            if (!selectionModeOldValue.equals(selectedValue)) {
                                selectionModeOldValue.set(selectedValue);
                                chart.callTouchListener();
                            }
                        } else {
                            // Outside selection mode, the listener is called while the renderer
                            // still holds the touched value, and only then is the touch cleared.
                            chart.callTouchListener();
                            renderer.clearTouch();
                        }
                    } else {
                        // The finger lifted off the value, or onto another one, so the touch is
                        // dropped without calling the listener.
                        renderer.clearTouch();
                    }
                    needInvalidate = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // If value was touched and now touch point is outside of value area - clear touch and invalidate, user
                // probably moved finger away from given chart value.
                if (renderer.isTouched()) {
                    if (!checkTouch(event.getX(), event.getY())) {
                        renderer.clearTouch();
                        needInvalidate = true;
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                if (renderer.isTouched()) {
                    renderer.clearTouch();
                    needInvalidate = true;
                }
                break;
        }
        return needInvalidate;
    }

    /**
     * Saves the previous selection, then asks the renderer for the value at the point. If the old
     * and new selections are both set but differ, it returns false, so sliding straight from one
     * value onto another counts as leaving the first: a down on point 2 followed by a move onto
     * point 3 returns false, and the move branch clears the touch.
     */
    private boolean checkTouch(float touchX, float touchY) {
        oldSelectedValue.set(selectedValue);
        selectedValue.clear();

        if (renderer.checkTouch(touchX, touchY)) {
            selectedValue.set(renderer.getSelectedValue());
        }

        // Check if selection is still on the same value, if not return false.
        if (oldSelectedValue.isSet() && selectedValue.isSet() && !oldSelectedValue.equals(selectedValue)) {
            return false;
        } else {
            return renderer.isTouched();
        }
    }

    public boolean isZoomEnabled() {
        return isZoomEnabled;
    }

    /**
     * Read at every event and in computeScroll, so turning zoom off mid-gesture stops pinch zoom,
     * double-tap zoom and a running zoom animation at once.
     */
    public void setZoomEnabled(boolean isZoomEnabled) {
        this.isZoomEnabled = isZoomEnabled;

    }

    public boolean isScrollEnabled() {
        return isScrollEnabled;
    }

    public void setScrollEnabled(boolean isScrollEnabled) {
        this.isScrollEnabled = isScrollEnabled;
    }

    public ZoomType getZoomType() {
        return chartZoomer.getZoomType();
    }

    public void setZoomType(ZoomType zoomType) {
        chartZoomer.setZoomType(zoomType);
    }

    public boolean isValueTouchEnabled() {
        return isValueTouchEnabled;
    }

    public void setValueTouchEnabled(boolean isValueTouchEnabled) {
        this.isValueTouchEnabled = isValueTouchEnabled;
    }

    public boolean isValueSelectionEnabled() {
        return isValueSelectionEnabled;
    }

    public void setValueSelectionEnabled(boolean isValueSelectionEnabled) {
        this.isValueSelectionEnabled = isValueSelectionEnabled;
    }

    protected class ChartScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (isZoomEnabled) {
                // Mirrors the detector's factor around 1 before it reaches the zoomer: a factor of
                // 1.25 (fingers spreading) gives 0.75, and a factor of 0.8 gives 1.2.
                float scale = 2.0f - detector.getScaleFactor();
                // An infinite factor from the detector would give an infinite scale, so 1 is
                // passed instead.
                if (Float.isInfinite(scale)) {
                    scale = 1;
                }
                return chartZoomer.scale(computator, detector.getFocusX(), detector.getFocusY(), scale);
            }

            return false;
        }
    }

    protected class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

        protected ScrollResult scrollResult = new ScrollResult();

        @Override
        public boolean onDown(MotionEvent e) {
            if (onUserTouchMoveListener != null) {
                onUserTouchMoveListener.onDown();
            }
            if (isScrollEnabled) {

                // Claims the gesture from a scroll container as soon as the finger lands;
                // allowParentInterceptTouchEvent may hand it back once the chart cannot move any
                // further.
                disallowParentInterceptTouchEvent();

                return chartScroller.startScroll(computator);
            }

            return false;

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isZoomEnabled) {
                return chartZoomer.startZoom(e, computator);
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (onUserTouchMoveListener != null) {
                // Called before the scroll check, so the listener hears about drags even when the
                // chart itself does not move.
                onUserTouchMoveListener.onMove(distanceX, distanceY);
            }
            if (isScrollEnabled) {
                boolean canScroll = chartScroller
                        .scroll(computator, distanceX, distanceY, scrollResult);

                allowParentInterceptTouchEvent(scrollResult);

                return canScroll;
            }

            return false;

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (isScrollEnabled) {
                // Android reports fling velocity in the direction the finger moves but scroll
                // distance opposite to it, so negating the velocity matches the sign used for
                // scrolling; the values are truncated to int.
                return chartScroller.fling((int) -velocityX, (int) -velocityY, computator);
            }

            return false;
        }
    }

}
