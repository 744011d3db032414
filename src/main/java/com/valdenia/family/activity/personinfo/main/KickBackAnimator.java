/*
 * Animation evaluator that eases from start to end with a short overshoot; evaluate turns the
 * fraction into time and calculate applies the curve.
 */
package com.valdenia.family.activity.personinfo.main;

import android.animation.TypeEvaluator;

/**
 * 回弹动画的估值器：先略微越过终点再回到终点（back ease-out）。
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
	private final float s = 1.70158f;
	float mDuration = 0f;

	public void setDuration(float duration) {
		mDuration = duration;
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		// t / d equals fraction for any nonzero duration, so the duration only decides the zero
		// case.
		float t = mDuration * fraction;
		float b = startValue.floatValue();
		float c = endValue.floatValue() - startValue.floatValue();
		float d = mDuration;
		return calculate(t, b, c, d);
	}

	private Float calculate(float t, float b, float c, float d) {
		// Until setDuration is called the duration is 0, and the end value is returned at once.
		if (d == 0) {
			return b + c;
		}
		// Fraction 0 gives b and fraction 1 gives b + c; in between the value passes the end by
		// about 10% before settling.
		return c * ((t = t / d - 1) * t * ((s + 1) * t + s) + 1) + b;
	}
}
