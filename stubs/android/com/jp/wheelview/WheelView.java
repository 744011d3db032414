// Stand-in replacing the com.jp.wheelview WheelView widget: a vertical wheel picker that draws
// the visible items with the selected one centred, scrolls by touch drag/fling and snaps to an
// item. Styled through com.jp.wheelview.R.styleable.WheelView.
package com.jp.wheelview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * The wheel's position is the selected index plus a pixel offset of that item from the centre.
 * onDraw draws enough rows above and below to fill the height, scaling text size and colour by
 * each row's distance from the centre. Touch moves pass their distance to dragBy, which moves the
 * selection one item each time the offset passes half a row. On release, snap rounds the offset
 * plus a fling allowance to whole rows, picks the target item and animates the offset back to
 * zero. Rows wrap around only when noEmpty is set and there are more items than visible rows.
 */
public class WheelView extends View {
    private final ArrayList<String> data = new ArrayList<String>();
    private int selected;          // index of the centred item
    private float offset;          // how far the centred item sits below the centre, in px
    private int normalColor = 0xFF999999, selectedColor = 0xFF333333, lineColor = 0xFFDDDDDD;
    private float normalSize, selectedSize, unitHeight, lineHeight, maskHeight;
    private int itemNumber = 5;
    private boolean noEmpty;       // wrap around, so no blank rows show beyond the ends
    private boolean touchEnabled = true;
    private boolean mood;          // word labels shown alone: full width, labels shrink to fit
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private VelocityTracker velocity;
    private ValueAnimator snapAnimator;
    private float lastY;
    private final int minFling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalSize = sp(14);
        selectedSize = sp(18);
        unitHeight = dp(40);
        lineHeight = dp(1);
        maskHeight = -1;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView, defStyleAttr, 0);
            try {
                normalColor = a.getColor(R.styleable.WheelView_normalTextColor, normalColor);
                normalSize = a.getDimension(R.styleable.WheelView_normalTextSize, normalSize);
                selectedColor = a.getColor(R.styleable.WheelView_selectedTextColor, selectedColor);
                selectedSize = a.getDimension(R.styleable.WheelView_selectedTextSize, selectedSize);
                unitHeight = a.getDimension(R.styleable.WheelView_unitHight, unitHeight);
                itemNumber = a.getInt(R.styleable.WheelView_itemNumber, itemNumber);
                lineColor = a.getColor(R.styleable.WheelView_lineColor, lineColor);
                lineHeight = a.getDimension(R.styleable.WheelView_lineHeight, lineHeight);
                maskHeight = a.getDimension(R.styleable.WheelView_maskHight, maskHeight);
                noEmpty = a.getBoolean(R.styleable.WheelView_noEmpty, noEmpty);
                touchEnabled = a.getBoolean(R.styleable.WheelView_isEnable, touchEnabled);
            } finally {
                a.recycle();
            }
        }
        if (itemNumber < 1) itemNumber = 1;
        if (unitHeight < 1) unitHeight = dp(40);
        if (maskHeight < 0) maskHeight = unitHeight;
        paint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(lineColor);
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /** Replaces the items; the selection is kept when still in range, otherwise reset to 0. */
    public void setData(ArrayList<String> items) {
        stopAnimation();
        data.clear();
        if (items != null) data.addAll(items);
        if (selected >= data.size()) selected = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    /** Centres item {@code index} (clamped into range). */
    public void setDefault(int index) {
        stopAnimation();
        selected = data.isEmpty() ? 0 : Math.max(0, Math.min(data.size() - 1, index));
        offset = 0;
        invalidate();
    }

    /** Text of the centred item, or "" when there are no items. */
    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    /**
     * Mood mode: the items are words (mood names) on a wheel used alone, so it asks for all the
     * available width; long labels are shrunk to fit in any mode.
     */
    public void isMood(boolean isMood) {
        mood = isMood;
        requestLayout();
        invalidate();
    }

    private boolean cyclic() {
        return noEmpty && data.size() > itemNumber;
    }

    private int wrap(int i) {
        int n = data.size();
        return ((i % n) + n) % n;
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(selectedSize);
        float widest = 0;
        for (String s : data) widest = Math.max(widest, paint.measureText(s));
        int wantW = (int) (widest + dp(16)) + getPaddingLeft() + getPaddingRight();
        int wantH = (int) (unitHeight * itemNumber) + getPaddingTop() + getPaddingBottom();
        int w = resolveSize(wantW, widthMeasureSpec);
        if (mood && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(w, resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = data.size();
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        float avail = Math.max(1f, right - left - dp(4));
        int half = (int) Math.ceil((bottom - top) / unitHeight / 2f) + 1;
        for (int i = -half; i <= half && n > 0; i++) {
            int idx = selected + i;
            if (cyclic()) idx = wrap(idx);
            else if (idx < 0 || idx >= n) continue;   // blank rows beyond the ends
            float y = cy + i * unitHeight + offset;
            float dist = Math.min(1f, Math.abs(y - cy) / unitHeight);
            paint.setTextSize(selectedSize + (normalSize - selectedSize) * dist);
            paint.setColor(dist < 0.5f ? selectedColor : normalColor);
            String text = data.get(idx);
            float textW = paint.measureText(text);
            if (textW > avail) paint.setTextSize(paint.getTextSize() * avail / textW);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, cx, y - (fm.ascent + fm.descent) / 2f, paint);
        }
        if (lineHeight > 0) {   // lines bounding the selected row
            float t = cy - unitHeight / 2f, b = cy + unitHeight / 2f;
            canvas.drawRect(left, t - lineHeight, right, t, linePaint);
            canvas.drawRect(left, b, right, b + lineHeight, linePaint);
        }
        if (maskHeight > 0) {   // translucent masks fade the top and bottom rows
            paint.setColor(0x99FFFFFF);
            canvas.drawRect(left, top, right, Math.min(cy - unitHeight / 2f, top + maskHeight), paint);
            canvas.drawRect(left, Math.max(cy + unitHeight / 2f, bottom - maskHeight), right, bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled() || data.isEmpty()) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) velocity.clear();
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (snapAnimator != null) {   // catch the wheel where it is
                    snapAnimator.cancel();
                    snapAnimator = null;
                }
                lastY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragBy(event.getY() - lastY);
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragBy(event.getY() - lastY);
                velocity.computeCurrentVelocity(1000);
                float vy = velocity.getYVelocity();
                releaseTracker();
                snap(Math.abs(vy) >= minFling ? vy * 0.15f : 0f);
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseTracker();
                snap(0f);
                return true;
            default:
                return true;
        }
    }

    /** Moves the content down by dy px, changing the selection whenever an item passes the centre. */
    private void dragBy(float dy) {
        int n = data.size();
        offset += dy;
        while (offset > unitHeight / 2f && (cyclic() || selected > 0)) {
            selected = cyclic() ? wrap(selected - 1) : selected - 1;
            offset -= unitHeight;
        }
        while (offset < -unitHeight / 2f && (cyclic() || selected < n - 1)) {
            selected = cyclic() ? wrap(selected + 1) : selected + 1;
            offset += unitHeight;
        }
        if (!cyclic()) offset = Math.max(-unitHeight / 2f, Math.min(unitHeight / 2f, offset));
    }

    /** Selects the item nearest to where a fling of {@code extra} px would stop and animates to it. */
    private void snap(float extra) {
        int n = data.size();
        int steps = Math.round((offset + extra) / unitHeight);   // > 0: towards lower indexes
        int target = cyclic() ? wrap(selected - steps) : Math.max(0, Math.min(n - 1, selected - steps));
        int moved = cyclic() ? steps : selected - target;
        float start = offset - moved * unitHeight;   // where the target item is drawn right now
        selected = target;
        offset = start;
        if (Math.abs(start) < 0.5f) {
            offset = 0;
            invalidate();
            return;
        }
        snapAnimator = ValueAnimator.ofFloat(start, 0f);
        snapAnimator.setDuration((long) Math.min(600, 120 + Math.abs(start) / unitHeight * 60));
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        snapAnimator.start();
    }

    private void stopAnimation() {
        if (snapAnimator != null) {
            snapAnimator.cancel();
            snapAnimator = null;
        }
        offset = 0;
    }

    private void releaseTracker() {
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        releaseTracker();
        super.onDetachedFromWindow();
    }
}
