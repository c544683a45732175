/*
 * An ImageView that can size one side from the other by a ratio, and that holds a mark object
 * stored as a keyed view tag. After the normal measure pass, onMeasure replaces the height with
 * width × ratio or the width with height × ratio, depending on the mode. The mode and ratio come
 * from XML attributes or from the setters. On detach the mark becomes the string
 * "onDetachedFromWindow", so a caller holding an earlier mark finds isMarkChanged true.
 */
package org.brisarex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import common.melratix.R;

public class AutoCancelImageView extends ImageView {
    /**
     * Using a resource id as the key keeps the mark apart from the plain setTag slot and from
     * other keyed tags.
     */
    private static final int KEY = R.id.key;

    private RatiosMode mRatiosMode;

    private float mRatios;

    public static enum RatiosMode {
        NONE(0), WITH_WIDTH(1), WITH_HEIGHT(2);
        final int mNativeInt;

        private RatiosMode(int ni) {
            mNativeInt = ni;
        }
    }

    /**
     * Indexed by the ratiosMode attribute's integer: 0 is NONE, 1 is WITH_WIDTH and 2 is
     * WITH_HEIGHT, which matches each constant's mNativeInt.
     */
    private static final RatiosMode[] sRatiosModeArray = new RatiosMode[] {
        RatiosMode.NONE, RatiosMode.WITH_WIDTH, RatiosMode.WITH_HEIGHT,
    };

    public AutoCancelImageView(Context context) {
        super(context);
        initAutoCancelImageView();
    }

    public AutoCancelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoCancelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAutoCancelImageView();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoCancelImageView,
                defStyleAttr, 0);
        // -1 means the attribute is absent, so the NONE default set by init stays.
        final int rmIndex = typedArray.getInt(R.styleable.AutoCancelImageView_ratiosMode, -1);
        if (rmIndex >= 0) {
            setRatiosMode(sRatiosModeArray[rmIndex]);
        }
        // A negative ratio, including the default -1, leaves the ratio unset, and onMeasure then
        // keeps the measured size.
        final float ratios = typedArray.getFloat(R.styleable.AutoCancelImageView_ratios, -1.0f);
        if (ratios >= 0.0f) {
            setRatios(ratios);
        }
        typedArray.recycle();
    }

    private void initAutoCancelImageView() {
        mRatiosMode = RatiosMode.NONE;
        mRatios = -1.0f;
    }

    public void setRatiosMode(RatiosMode ratiosMode) {
        mRatiosMode = ratiosMode;
    }

    public void setRatios(float ratios) {
        mRatios = ratios;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth(), measuredHeight = getMeasuredHeight();
        switch (mRatiosMode) {
            case WITH_WIDTH: {
                if (mRatios >= 0) {
                    // Example: width 300 with ratio 0.5 gives height 150. intValue truncates, so
                    // 201 × 0.75 = 150.75 becomes 150.
                    measuredHeight = Float.valueOf(measuredWidth * mRatios).intValue();
                }
            }
                break;
            case WITH_HEIGHT: {
                if (mRatios >= 0) {
                    measuredWidth = Float.valueOf(measuredHeight * mRatios).intValue();
                }
            }
                break;
            case NONE:
            default: {

            }
                break;
        }
        // Applies the adjusted pair; with NONE, or a negative ratio, the size from super passes
        // through unchanged.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setMark("onDetachedFromWindow");
    }

    public void setMark(Object mark) {
        setTag(KEY, mark);
    }

    public Object getMark() {
        return getTag(KEY);
    }

    public boolean isMarkChanged(Object mark) {
        // True when the stored mark differs, including when no mark is stored; passing a null mark
        // throws NullPointerException.
        return !mark.equals(getMark());
    }

}
