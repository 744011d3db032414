/*
 * A Scroller that runs every scroll for mDuration, whatever duration it is asked for.
 */
package com.valdenia.family.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller that turns every page in a fixed time, put into a ViewPager by reflection to slow
 * the banner's page turns.
 */
public class FixedSpeedScroller extends Scroller {
    /**
     * Milliseconds per scroll; both startScroll overloads use it, so neither the caller's duration
     * nor the default duration is ever used.
     */
    private int mDuration = 1000;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
