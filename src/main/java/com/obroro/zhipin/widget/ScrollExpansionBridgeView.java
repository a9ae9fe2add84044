/*
 * Lets a vertical drag change a height held by a ScrollBridge, instead of scrolling the first
 * child, and animates that height to its minimum or maximum when the finger lifts. While a child
 * and bridge exist, dispatchTouchEvent sees each event before the children and runs a small state
 * machine over mTouchMode. Once a drag passes the slop, it either leaves the rest of the gesture
 * to the children or cancels their touch and feeds each move into setDelegateHeight. Each height
 * change goes to the bridge and then to requestLayout, so onMeasure and onLayout re-read
 * getCurrHeight and push the first child up by the height above the minimum. fling, open and close
 * share the single mScrollAnim, and a touch that arrives while it runs stops it.
 */
package com.obroro.zhipin.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * A ScrollExpansionBridgeView watches vertical drag gestures and hands them to a {@link ScrollBridge},
 * which changes an expandable height between its minimum and maximum. The first child is laid out
 * shifted up by the expanded amount; when no gesture is taken over, touches go to the children as usual.
 */

public class ScrollExpansionBridgeView extends ViewGroup {
    /**
     * mTouchMode values: OP_NONE waits for the slop; STATE_BRIDGE leaves the whole gesture to the
     * children; STATE_STOP_BRIDGE means this view consumes moves and changes the height;
     * STATE_BRIDGING gives moves back to the children after the height hit its minimum, and takes
     * over again at the edges tested in ACTION_MOVE.
     */
    private static final int OP_NONE = 0;
    private static final int STATE_BRIDGE = 1;
    private static final int STATE_BRIDGING = 2;
    private static final int STATE_STOP_BRIDGE = 3;

    ScrollBridge mBridge;
    TimeInterpolator mInterpolator;
    private int mActivePointerId = -1;

    private int mLastMotionX;
    private int mLastMotionY;
    /**
     * The y the children were last shown when an upward take-over began; ACTION_UP moves their
     * touch back to it before cancelling.
     */
    private int mSubLastMotionY;
    int mTouchMode;
    int mTouchSlop;
    int mMinimumVelocity;
    int mMaximumVelocity;
    VelocityTracker mVelocityTracker;
    /**
     * The one height animation, shared by fling, open, close and the touch path.
     */
    private ValueAnimator mScrollAnim;

    public ScrollExpansionBridgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Eased start and end for the 300 ms height animations in fling.
        mInterpolator = new AccelerateDecelerateInterpolator(context, attrs);

        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Paging slop is larger than the plain touch slop, so a drag must travel further before
        // its direction is judged.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        // Both are in pixels per second; ACTION_UP uses them to cap the release speed and as the
        // threshold for a fling.
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a child or a bridge there is no height to drive, so events pass straight through
        // and no tracker is obtained.
        if (getChildCount() == 0 || mBridge == null) {
            return super.dispatchTouchEvent(ev);
        }

        // Each event is recorded here, and ACTION_DOWN resets the tracker and records itself
        // again, so the velocity read on ACTION_UP covers only the current gesture.
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                mLastMotionX = x;
                mLastMotionY = y;
                mActivePointerId = ev.getPointerId(0);
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(ev);
                mTouchMode = OP_NONE;

                // A touch during an animation stops it where it is and starts in
                // STATE_STOP_BRIDGE, so this DOWN is kept from the children and the next moves
                // change the height without any slop check.
                if (animIsRunning()) {
                    mScrollAnim.removeAllUpdateListeners();
                    mScrollAnim.cancel();
                    mScrollAnim = null;
                    mTouchMode = STATE_STOP_BRIDGE;
                }
                break;
            }
            // The new finger becomes the tracked one, and the last position moves to it so the
            // next dy is measured from that finger and does not jump.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                final int x = (int) ev.getX(index);
                final int y = (int) ev.getY(index);
                mLastMotionX = x;
                mLastMotionY = y;
                mActivePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                // -1 when the tracked pointer is missing from this event; the move then only
                // reaches the final check at the end of the method.
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {
                    break;
                }
                final int x = (int) ev.getX(pointerIndex);
                final int y = (int) ev.getY(pointerIndex);
                int dx = x - mLastMotionX;//positive means moving right
                int dy = y - mLastMotionY;//positive means moving down

                if (mTouchMode == OP_NONE && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    // A horizontal gesture, or one the height does not take, goes to the children
                    // for the rest of the touch.
                    mTouchMode = STATE_BRIDGE;
                    // Only a mostly vertical drag can take over, and a tie counts as horizontal. A
                    // take-over sends the children this event moved back by dy, so they see no
                    // movement, then the same event as ACTION_CANCEL, ending their touch.
                    if (Math.abs(dx) < Math.abs(dy)) {
                        if (dy > 0) {//down
                            // A downward drag is taken only if it began at or above getHeight()
                            // minus the maximum height; for example, with a view height of 1000
                            // and a maximum of 400, it must start at y 600 or less.
                            if (mLastMotionY <= getHeight() - mBridge.getMaxHeight()) {
                                mTouchMode = STATE_STOP_BRIDGE;//stop bridge
                                ev.offsetLocation(0, -dy);
                                super.dispatchTouchEvent(ev);
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                super.dispatchTouchEvent(ev);//make view in touch state to  touch state cancel
                            }
                        } else {//up
                            // An upward drag is taken only while the height is at or under its
                            // minimum; otherwise the children keep it.
                            if (mBridge.getCurrHeight() <= mBridge.getMinHeight()) {
                                mTouchMode = STATE_STOP_BRIDGE;//stop bridge
                                ev.offsetLocation(0, -dy);
                                super.dispatchTouchEvent(ev);
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                super.dispatchTouchEvent(ev);//make view in touch state to  touch state cancel
                                mSubLastMotionY = y - dy;
                            } else {
                                mTouchMode = STATE_BRIDGE;
                            }
                        }
                    }
                }
                // The children own this gesture until it ends; the event reaches them at the end
                // of the method.
                if (mTouchMode == STATE_BRIDGE) {//in bridge state
                    mLastMotionX = x;
                    mLastMotionY = y;
                    break;
                } else if (mTouchMode == STATE_BRIDGING) {
                    if (dy > 0) {
                        if (!mBridge.canScrollVertically(-1)) {
                            mTouchMode = STATE_STOP_BRIDGE;
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(ev);//make view in touch state to  touch state cancel
                        }
                    } else {//dy<=0
                        if (mBridge.getCurrHeight() <= mBridge.getMinHeight()) {
                            mTouchMode = STATE_STOP_BRIDGE;
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(ev);//make view in touch state to  touch state cancel
                        }
                    }
                }
                if (mTouchMode == STATE_STOP_BRIDGE) {
                    mLastMotionX = x;
                    mLastMotionY = y;
                    // Dragging down shrinks the height and dragging up grows it; for example, a
                    // current height of 300 with dy 40 gives 260.
                    int height = mBridge.getCurrHeight() - dy;
                    // Below the minimum, the height is pinned there and moves go back to the
                    // children. Above the maximum, it is pinned there and the slop check restarts
                    // from this position.
                    if (height < mBridge.getMinHeight()) {
                        setDelegateHeight(mBridge.getMinHeight());
                        mTouchMode = STATE_BRIDGING;
                    } else if (height > (mBridge.getMaxHeight())) {
                        setDelegateHeight(mBridge.getMaxHeight());
                        mTouchMode = OP_NONE;
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        super.dispatchTouchEvent(ev);//when delegateViewHeight=maxHeight,reset downEvent.avoid when height decrease to minHeight scrollView is also in touch state;
                    } else {
                        setDelegateHeight(height);
                    }
                    // Consumed moves never reach the children.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                // Only a consumed gesture resets here; the cancel still goes on to the children,
                // because the mode is now OP_NONE.
                if (mTouchMode == STATE_STOP_BRIDGE) {
                    mActivePointerId = -1;
                    mTouchMode = OP_NONE;
                    recycleVelocityTracker();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchMode == STATE_STOP_BRIDGE) {
                    VelocityTracker velocityTracker = mVelocityTracker;
                    // Pixels per second, capped at the maximum. A positive speed means downward,
                    // which shrinks the height, so a fast downward release closes to the minimum
                    // and a fast upward one opens to the maximum.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    final int initialVelocity = (int) velocityTracker.getYVelocity(mActivePointerId);
                    if (Math.abs(initialVelocity) > mMinimumVelocity) {
                        if (initialVelocity > 0) {
                            fling(mBridge.getMinHeight());
                        } else {
                            fling(mBridge.getMaxHeight());
                        }
                    } else {
                        // A slow release settles on whichever bound is closer.
                        toNearbyView();
                    }

                    // move the child's touch back to where bridging started, then cancel it
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    if (pointerIndex != -1) {
                        int y = (int) ev.getY(pointerIndex);
                        ev.offsetLocation(0, mSubLastMotionY - y);
                    } else {
                        ev.offsetLocation(0, mSubLastMotionY - ev.getY());
                    }
                    ev.setAction(MotionEvent.ACTION_MOVE);
                    super.dispatchTouchEvent(ev);
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    // The gesture ends here, so the tracker is released and the next gesture
                    // obtains a fresh one.
                    recycleVelocityTracker();
                    mActivePointerId = -1;
                    mTouchMode = OP_NONE;
                    return true;
                }
                // Any other release just resets the mode and reaches the children as usual.
                mTouchMode = OP_NONE;
                break;
        }

        // This is reached by the DOWN that stopped an animation, which is kept from the children.
        if (mTouchMode == STATE_STOP_BRIDGE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void toNearbyView() {
        // Opens when the height is further from the minimum than from the maximum: with a minimum
        // of 100, a maximum of 500 and a current height of 320, 220 exceeds 180, so it opens. An
        // exact middle closes.
        if (mBridge.getCurrHeight() - mBridge.getMinHeight() > mBridge.getMaxHeight() - mBridge.getCurrHeight()) {
            fling(mBridge.getMaxHeight());
        } else {
            fling(mBridge.getMinHeight());
        }
    }

    private void fling(int dstHeight) {
        // A running animation is cancelled first, so an older one stops writing the height before
        // the new one starts.
        if (mScrollAnim != null && mScrollAnim.isRunning()) {
            mScrollAnim.cancel();
        }
        // Starts from the current height, and each frame writes through setDelegateHeight, which
        // triggers a relayout. If the target equals the current height, the animation runs but
        // keeps the height constant.
        mScrollAnim = ValueAnimator.ofInt(mBridge.getCurrHeight(), dstHeight);
        mScrollAnim.setInterpolator(mInterpolator);
        mScrollAnim.setDuration(300);

        mScrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                setDelegateHeight(height);
            }
        });
        mScrollAnim.start();
    }

    /**
     * False when no animation was started or the last one was dropped.
     */
    private boolean animIsRunning() {
        if (mScrollAnim == null) {
            return false;
        }
        return mScrollAnim.isRunning();
    }

    /**
     * Unlike the touch path, this keeps the animator and its listener; it only stops further
     * height changes.
     */
    private void cancelAnim() {
        if (mScrollAnim != null && mScrollAnim.isRunning()) {
            mScrollAnim.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view's own size is set first, because the first child's height is derived from
        // getMeasuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() == 0) {
            return;
        }

        if (mBridge != null) {
            View scrollView = getChildAt(0);
            // The first child is made taller by the height above the minimum: a view of 1000 with
            // a minimum of 100 and a current height of 300 gives an exact 1200. The parent's width
            // spec is passed through unchanged.
            int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() + mBridge.getCurrHeight() - mBridge.getMinHeight(), MeasureSpec.EXACTLY);
            scrollView.measure(widthMeasureSpec, heightSpec);
        } else {
            measureChild(getChildAt(0), widthMeasureSpec, heightMeasureSpec);
        }

        final int count = getChildCount();
        // The other children get the normal specs and are overlaid from the top-left in onLayout.
        for (int i = 1; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }

        View scrollView = getChildAt(0);
        if (mBridge != null) {
            // Shifting up by the same offset used in onMeasure keeps the first child's bottom on
            // this view's bottom; with an offset of 200 and a child height of 1200, it spans -200
            // to 1000.
            int offsetHeight = mBridge.getCurrHeight() - mBridge.getMinHeight();
            scrollView.layout(0, -offsetHeight, scrollView.getMeasuredWidth(), scrollView.getMeasuredHeight() - offsetHeight);
        } else {
            scrollView.layout(0, 0, scrollView.getMeasuredWidth(), scrollView.getMeasuredHeight());
        }

        final int count = getChildCount();
        for (int i = 1; i < count; i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Reusing the tracker clears the samples left from the previous gesture.
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            // Returned to the pool and cleared, so the next event obtains a new tracker.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Index of the lifted pointer, decoded from the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {// This was our active pointer going up. Choose a new active pointer and adjust accordingly.
            // A POINTER_UP leaves another finger down, so the other of the first two indices is
            // taken. The tracker is cleared so the lifted finger's samples do not enter the
            // velocity.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = (int) ev.getX(newPointerIndex);
            mLastMotionY = (int) ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    //-------------------------PUBLIC------------------------------

    public void setBridge(ScrollBridge bridge) {
        // Relayout, because measuring and layout read this bridge's heights.
        mBridge = bridge;
        requestLayout();
    }

    private void setDelegateHeight(int height) {
        // The bridge holds the height, and requestLayout makes onMeasure and onLayout move the
        // first child to match.
        mBridge.setHeight(height);
        requestLayout();
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        if (mBridge == null) {
            return;
        }
        // Nothing happens when the height is already fully open. The instant path cancels a
        // running animation first so that it cannot overwrite the jump.
        if (mBridge.getMaxHeight() == mBridge.getCurrHeight()) {
            return;
        }
        if (smooth) {
            fling(mBridge.getMaxHeight());
        } else {
            cancelAnim();
            setDelegateHeight(mBridge.getMaxHeight());
        }
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        if (mBridge == null) {
            return;
        }
        // Mirrors open: nothing happens at the minimum, and the instant path stops any animation
        // before jumping.
        if (mBridge.getMinHeight() == mBridge.getCurrHeight()) {
            return;
        }
        if (smooth) {
            fling(mBridge.getMinHeight());
        } else {
            cancelAnim();
            setDelegateHeight(mBridge.getMinHeight());
        }
    }

    public boolean isClose() {
        if (mBridge == null) {
            return false;
        }
        // Also false when no bridge is set; only an exact match with the minimum counts.
        return mBridge.getMinHeight() == mBridge.getCurrHeight();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mScrollAnim != null && mScrollAnim.isRunning()) {
            // end() jumps the animation to its target and reports that value to the update
            // listener, so the height lands on the bound before the reference is dropped.
            mScrollAnim.end();
            mScrollAnim = null;
        }
    }

    /**
     * Supplies the height this view drives; this view calls requestLayout itself after each
     * setHeight. canScrollVertically is asked with -1 during a downward drag, to learn whether the
     * content can still scroll up.
     */
    public interface ScrollBridge {
        boolean canScrollVertically(int direction);

        int getMinHeight();

        int getMaxHeight();

        int getCurrHeight();

        void setHeight(int height);
    }
}
