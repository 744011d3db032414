/*
 * A TextView that can copy its own visibility onto its parent.
 */
package com.valdenia.family.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * 菜单项：文字配图标（布局里用 drawableTop 等给图标）。
 * setVisibilitys() 在 setVisibility 之后调用，把同样的可见性交给只装着它一个的外层格子。
 */
public class TextViewPlus extends TextView {

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVisibilitys() {
		ViewParent parent = getParent();
		// Only a parent that holds this view alone is changed, so a container with other children
		// is never hidden along with it; any other parent is left as it is.
		if (parent instanceof ViewGroup && ((ViewGroup) parent).getChildCount() == 1) {
			((ViewGroup) parent).setVisibility(getVisibility());
		}
	}
}
