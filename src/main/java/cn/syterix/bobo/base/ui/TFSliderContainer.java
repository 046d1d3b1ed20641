/*
 * Slides a front TFSliderView sideways over a background RelativeLayout with ViewDragHelper,
 * revealing the background while both views are scaled and faded by how far the front has moved.
 * Children are found by position after inflation: index 0 is the background and the front view
 * follows it, with a shadow ImageView inserted between them when shadows are on. A drag on either
 * child updates mDragLeft through the helper callback, which clamps it to 0..mSlidRange, lays the
 * views out again and calls dispatchDragEvent. Releases and the open and close methods settle the
 * front view through computeScroll. getStatus derives Open, Close or Drag from mDragLeft, and
 * transitions are reported to the SliderDragListener.
 */
package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.syterix.bobo.R;

import com.nineoldandroids.view.ViewHelper;

/**
 * Container that drags its front view with ViewDragHelper,
 * scaling the background view and an optional shadow while sliding.
 */
public class TFSliderContainer extends FrameLayout {
    private ViewDragHelper mDragHelper;

    /**
     * sliderView distance to the left and the width to move
     */
    private int mDragLeft;
    /**
     * Background width and height, captured in onSizeChanged and used for every manual layout
     * below.
     */
    private int mScreenWidth;
    /**
     * Furthest left offset of the front view, 65% of the background width.
     */
    private int mSlidRange;
    private int mScreenHeight;

    /**
     * the status:Open/Close/Drag
     */
    private Status status = Status.Close;

    /**
     * whether showShadow or not
     */
    private boolean isShowShadow = true;
    private ImageView mImgShadow;

    /**
     * view for the drag
     * mSliderBackgroundView - view for the background
     * mSliderFontView - view for the font
     */
    private TFSliderView mSliderFontView;
    private RelativeLayout mSliderBackgroundView;

    private GestureDetectorCompat gestureDetector;

    private Context context;

    /**
     * Listener for the Drag
     */
    public static interface SliderDragListener {
        /**
         * Receives mDragLeft / mSlidRange, which runs from 0 when closed to 1 when fully open.
         */
        void onDrag(float percent);

        void onOpen();

        void onClose();
    }

    private SliderDragListener mDragListener;

    public void setDragListener(SliderDragListener dragListener) {
        this.mDragListener = dragListener;
    }

    public TFSliderContainer(Context context) {
        this(context, null);
    }

    /**
     * The context field is set here, and onFinishInflate uses it to build the shadow view.
     */
    public TFSliderContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public TFSliderContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        gestureDetector = new GestureDetectorCompat(context, new YScrollDetector());

        mDragHelper = ViewDragHelper.create(this, mDragHelperCallback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isShowShadow) {
            mImgShadow = new ImageView(context);
            mImgShadow.setImageResource(R.drawable.shadow);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Inserted at index 1 so the shadow draws above the background and below the front
            // view, which moves to index 2.
            addView(mImgShadow, 1, lp);
        }

        mSliderBackgroundView = (RelativeLayout) getChildAt(0);
        mSliderFontView = (TFSliderView) getChildAt(isShowShadow ? 2 : 1);
        mSliderFontView.setDragLayout(this);

        mSliderBackgroundView.setClickable(true);
        mSliderFontView.setClickable(true);
    }

    public ViewGroup getSliderFontView(){
        return mSliderFontView;
    }

    public ViewGroup getSliderBackgroundView(){
        return mSliderBackgroundView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        /**
         * get the view value
         * mScreenWidth - width of the background view
         * mSlidRange - the total distance for the drag
         */
        mScreenWidth = mSliderBackgroundView.getMeasuredWidth();
        mScreenHeight = mSliderBackgroundView.getMeasuredHeight();
        // For example, a background 1080 pixels wide gives a range of 702 pixels.
        mSlidRange = (int) (mScreenWidth * 0.65f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Ignores the bounds given by the parent and places both children from the sizes captured
        // in onSizeChanged.
        mSliderBackgroundView.layout(0, 0, mScreenWidth, mScreenHeight);
        mSliderFontView.layout(mDragLeft, 0, mDragLeft + mScreenWidth, mScreenHeight);    // position the front view
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when the helper wants the gesture and the detector sees a scroll at
        // least as horizontal as vertical; because && short-circuits, the detector only receives
        // events the helper accepted.
        return mDragHelper.shouldInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Exceptions from the helper are printed and swallowed, and the method always returns
        // false.
        try {
            mDragHelper.processTouchEvent(ev);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    private ViewDragHelper.Callback mDragHelperCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child can be captured, including the background and the shadow.
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero horizontal range lets the helper treat sideways movement past the touch
            // slop as a drag of the captured child.
            return mScreenWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Bounds are checked on mDragLeft + dx rather than on the child's own left, which
            // keeps the background, reset to 0, within the range; with mDragLeft 690, dx 20 and
            // range 702, the result becomes 702.
            if (mDragLeft + dx < 0) {
                left = 0;
            } else if (mDragLeft + dx > mSlidRange) {
                left = mSlidRange;
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == mSliderFontView) {
                mDragLeft = left;
            }
            else {
                // The background is laid back at 0 after each move below, so its new left equals
                // the step just taken and is added to mDragLeft; from 100, a 15-pixel drag gives
                // left 15 and mDragLeft 115.
                mDragLeft = mDragLeft + left;
            }

            if (mDragLeft < 0) {
                mDragLeft = 0;
            }
            else if (mDragLeft > mSlidRange) {
                mDragLeft = mSlidRange;
            }

            if (isShowShadow) {
                mImgShadow.layout(mDragLeft, 0, mDragLeft + mScreenWidth, mScreenHeight);
            }

            // A dragged background is pinned back to the origin, and the front view moves to the
            // new offset instead.
            if (changedView == mSliderBackgroundView) {
                mSliderBackgroundView.layout(0, 0, mScreenWidth, mScreenHeight);
                mSliderFontView.layout(mDragLeft, 0, mDragLeft + mScreenWidth, mScreenHeight);
            }
            dispatchDragEvent(mDragLeft);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // A fling decides by its direction; a release at rest is decided by a threshold below.
            if (xvel > 0) {
                open();
            }
            else if (xvel < 0) {
                close();
            }
            else {
                if (releasedChild == mSliderFontView) {
                    // The front view opens past 30% of the range and the background only past 70%;
                    // with range 702 that means beyond 210.6 and 491.4 pixels, and any other child
                    // closes.
                    if (mDragLeft > mSlidRange * 0.3) {
                        open();
                    }
                    else {
                        close();
                    }
                }
                else if (releasedChild == mSliderBackgroundView) {
                    if (mDragLeft > mSlidRange * 0.7) {
                        open();
                    }
                    else {
                        close();
                    }
                }
                else {
                    close();
                }
            }
        }
    };

    /**
     * Animates the views and notifies the drag listener of the new position.
     * @param leftDrag left offset of the front view
     */
    private void dispatchDragEvent(int leftDrag) {
        // Both the animation and the callbacks run only while a listener is set.
        if (null != mDragListener) {
            float percent = leftDrag * 1.0f / mSlidRange;

            animateView(percent);

            mDragListener.onDrag(percent);

            // status still holds the previous state here; getStatus recomputes and stores the new
            // one, so onClose or onOpen fires only on the step that reaches 0 or mSlidRange.
            Status lastStatus = status;
            if (lastStatus != getStatus() && status == Status.Close) {
                mDragListener.onClose();
            }
            else if (lastStatus != getStatus() && status == Status.Open) {
                mDragListener.onOpen();
            }
        }
    }

    private void animateView(float percent) {
        // At percent 0 the front view is at full size and the background is half size, shifted
        // left by width / 2.3 and transparent; at percent 1 the front is at 0.85 and the
        // background is full size, in place and opaque.
        float f1 = 1 - percent * 0.15f;
        ViewHelper.setScaleX(mSliderFontView, f1);
        ViewHelper.setScaleY(mSliderFontView, f1);

        ViewHelper.setTranslationX(mSliderBackgroundView, -mSliderBackgroundView.getWidth() / 2.3f + mSliderBackgroundView.getWidth() / 2.3f * percent);

        ViewHelper.setScaleX(mSliderBackgroundView, 0.5f + 0.5f * percent);
        ViewHelper.setScaleY(mSliderBackgroundView, 0.5f + 0.5f * percent);

        ViewHelper.setAlpha(mSliderBackgroundView, percent);
        if(isShowShadow) {
            // The shadow scale runs from 1.4 by 1.85 when closed to about 1.047 by 1.384 when
            // open.
            ViewHelper.setScaleX(mImgShadow, f1 * (1.4f) * (1 - 0.12f * percent));
            ViewHelper.setScaleY(mImgShadow, f1 * (1.85f) * (1 - 0.12f * percent));
        }
        // This needs a background drawable on the container; the filter fades from black when
        // closed to transparent when open.
        getBackground().setColorFilter(evaluate(percent, Color.BLACK, Color.TRANSPARENT), PorterDuff.Mode.SRC_OVER);

    }

    /**
     * Interpolates each ARGB channel linearly and truncates toward zero; halfway from black to
     * transparent, alpha is 255 + (int)(0.5 * -255) = 128, giving 0x80000000.
     */
    private Integer evaluate(float fraction, Object startValue, Integer endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        return ((startA + (int) (fraction * (endA - startA))) << 24) |
                ((startR + (int) (fraction * (endR - startR))) << 16) |
                ((startG + (int) (fraction * (endG - startG))) << 8) |
                (startB + (int) (fraction * (endB - startB)));
    }

    @Override
    public void computeScroll() {
        // Advances the settle started by smoothSlideViewTo and keeps requesting frames until it
        // finishes.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public static enum Status {
        Drag, Open, Close
    }

    /**
     * Recomputes and stores the state; any offset strictly between 0 and mSlidRange counts as
     * Drag.
     */
    public Status getStatus(){
        if (mDragLeft == 0){
            status = Status.Close;
        }
        else if (mDragLeft == mSlidRange){
            status = Status.Open;
        }
        else{
            status = Status.Drag;
        }
        return status;
    }

    public void open() {
        open(true);
    }

    public void open(boolean isSmooth) {
        if (isSmooth) {
            // smoothSlideViewTo returns true when movement is needed, and the invalidation starts
            // the computeScroll loop.
            if (mDragHelper.smoothSlideViewTo(mSliderFontView, mSlidRange, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
        else {
            // layout immediately without animation
            mDragLeft = mSlidRange;
            mSliderFontView.layout(mSlidRange, 0, mSlidRange + mScreenWidth, mScreenHeight);
            dispatchDragEvent(mSlidRange);
        }
    }

    public void close() {
        close(true);
    }

    public void close(boolean isSmooth) {
        if (isSmooth) {
            if (mDragHelper.smoothSlideViewTo(mSliderFontView, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
        else {
            mDragLeft = 0;
            mSliderFontView.layout(0, 0, mScreenWidth, mScreenHeight);
            dispatchDragEvent(0);
        }
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Reports horizontal scrolling, ties included, as handled, so onInterceptTouchEvent
            // can take over the gesture.
            return Math.abs(distanceY) <= Math.abs(distanceX);
        }
    }
}
