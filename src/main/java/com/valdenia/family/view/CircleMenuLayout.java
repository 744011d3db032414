/*
 * Lays out one child with id id_circle_menu_item in the middle and spaces every other child evenly
 * on a ring around it, starting at the top and going clockwise. setMenuItemIconsAndTexts inflates
 * one ring item per name and adds it after any children already present. It also sends ring and
 * centre clicks to the single listener. onMeasure makes each child a square sized from the view's
 * shorter side and stores the radius, and onLayout then reads that radius to place the ring items.
 */
package com.valdenia.family.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.util.ImageUtil;

import java.util.ArrayList;

/**
 * 家庭圈：中间是自己（id 为 id_circle_menu_item 的子 View），其余成员均匀排在一圈上。
 * 圈上的每一项用 circle_menu_item 布局；没有头像地址的项（待添加）显示默认图。
 */
public class CircleMenuLayout extends ViewGroup {

	/** 圈上各项的边长占整个控件短边的比例 */
	private static final float ITEM_SIZE = 1 / 4f;
	/** 中间一项的边长占短边的比例 */
	private static final float CENTER_SIZE = 1 / 3f;

	/**
	 * Half the shorter side, set in onMeasure; onLayout reads it, so placing ring items depends on
	 * a measure pass having run first.
	 */
	private int mRadius;
	/**
	 * Replaced by each setMenuItemIconsAndTexts call; ring click handlers look up the user id here
	 * by position at click time, not when the item was built.
	 */
	private ArrayList<String> mItemUserIds = new ArrayList<String>();
	private boolean mSelfIsManager;
	private String mCenterUserId;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos, String userId, Boolean isManagement);

		void itemCenterClick(View view, String userId);
	}

	public CircleMenuLayout(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	/**
	 * @param iconUrls        圈上成员的头像地址，可以比 names 短（待添加的项没有头像）
	 * @param userIds         圈上各项的用户 id（待添加为 "0"）
	 * @param names           圈上各项显示的名字
	 * @param selfIsManager   自己是否是家庭管理员
	 * @param centerUserId    中间（自己）的用户 id
	 * @param managerPosition 圈上管理员的位置，-1 表示没有
	 */
	public void setMenuItemIconsAndTexts(ArrayList<String> iconUrls, ArrayList<String> userIds,
			ArrayList<String> names, boolean selfIsManager, String centerUserId, int managerPosition) {
		mItemUserIds = userIds;
		mSelfIsManager = selfIsManager;
		mCenterUserId = centerUserId;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < names.size(); i++) {
			final int index = i;
			View view = inflater.inflate(R.layout.circle_menu_item, this, false);
			ImageView iv = (ImageView) view.findViewById(R.id.id_circle_menu_item_image);
			TextView tv = (TextView) view.findViewById(R.id.id_circle_menu_item_text);
			ImageView arrow = (ImageView) view.findViewById(R.id.id_arrow1);
			tv.setText(names.get(i));
			// Icons pair with names by index, so when iconUrls is shorter the trailing items get
			// the default head icon; with 3 names and 2 urls, item 2 gets the default.
			if (i < iconUrls.size()) {
				ImageUtil.getImageLoader(iconUrls.get(i), iv);
			} else {
				iv.setImageResource(R.drawable.head_icon);
			}
			// Only the item at managerPosition shows the arrow; -1 matches no index, so then no
			// item shows one.
			arrow.setVisibility(i == managerPosition ? View.VISIBLE : View.GONE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.itemClick(v, index, mItemUserIds.get(index), mSelfIsManager);
					}
				}
			});
			addView(view);
		}
		// The centre view is searched among the children already added, for example from layout
		// XML; if none is found, no centre click is set.
		View center = findViewById(R.id.id_circle_menu_item);
		if (center != null) {
			center.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.itemCenterClick(v, mCenterUserId);
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// An unlimited axis copies the other so the view comes out square; if both are
		// unspecified, both end up equal to the width spec's size.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = width;
		}
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = height;
		}
		setMeasuredDimension(width, height);
		int side = Math.min(width, height);
		mRadius = side / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// A 600 by 800 view has side 600, so the centre is 200 px square and each ring item is
			// 150 px square.
			int size = (int) (side * (child.getId() == R.id.id_circle_menu_item ? CENTER_SIZE : ITEM_SIZE));
			int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
			child.measure(spec, spec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cx = (r - l) / 2;
		int cy = (b - t) / 2;
		int ringCount = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getId() != R.id.id_circle_menu_item) {
				ringCount++;
			}
		}
		// Ring items start at -90 degrees, the top, and advance by 360/n in child order; with 4
		// items they land at the top, right, bottom and left.
		double angle = -90;
		double step = ringCount == 0 ? 0 : 360.0 / ringCount;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (child.getId() == R.id.id_circle_menu_item) {
				child.layout(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
			} else {
				// The item's centre sits half its width inside the rim so the item touches the
				// edge; with radius 300 and 150 px items the distance is 225.
				float distance = mRadius - w / 2f;
				int x = (int) Math.round(cx + distance * Math.cos(Math.toRadians(angle)));
				int y = (int) Math.round(cy + distance * Math.sin(Math.toRadians(angle)));
				child.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
				angle += step;
			}
		}
	}
}
