/*
 * Acts as the container's front view. While the container is not closed, it takes every touch away
 * from its children and closes the container when the finger lifts; when the container is closed,
 * it behaves as a plain RelativeLayout. It needs the container reference that TFSliderContainer
 * passes through setDragLayout in onFinishInflate.
 */
package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TFSliderView extends RelativeLayout {
    private TFSliderContainer mSliderContainer;

    boolean mViewTouchMode = false;

    public void setDragLayout(TFSliderContainer dl) {
        this.mSliderContainer = dl;
    }

    public void setTouchMode(boolean b) {
        mViewTouchMode = b;
    }

    public TFSliderView(Context context) {
        super(context);
    }

    public TFSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TFSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mSliderContainer.getStatus() != TFSliderContainer.Status.Close) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes the whole gesture while the container is open or mid-drag, so a tap on the
        // visible part of the front view only closes it.
        if (mSliderContainer.getStatus() != TFSliderContainer.Status.Close) {
            if (event.getAction() == MotionEvent.ACTION_UP){
                mSliderContainer.close();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
