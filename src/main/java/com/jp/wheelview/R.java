package com.jp.wheelview;

public final class R {
	public static final class styleable {
		/**
		 * 滚轮选择器
		 * 
		 * normalTextColor 默认文字颜色
		 * normalTextSize 默认文字大小
		 * selectedTextColor 选中文字颜色
		 * selectedTextSize 选中文字大小
		 * unitHight 每格高度
		 * itemNumber 显示几个格子
		 * lineColor 中间线颜色
		 * lineHeight 中间线高度
		 * maskHight 遮罩高度
		 * noEmpty 是否没有空白项
		 * isEnable 是否可用
		 */
		public static final int[] WheelView = { 0x7f01015c, 0x7f01015d,
				0x7f01015e, 0x7f01015f, 0x7f010160, 0x7f010161, 0x7f010162,
				0x7f010163, 0x7f010164, 0x7f010165, 0x7f010166 };
		/**
		 * normalTextColor : 默认文字颜色.
		 * 
		 * @attr ref com.jp.wheelview.R.styleable#WheelView_normalTextColor
		 */
		public static final int WheelView_normalTextColor = 0;
		/**
		 * normalTextSize : 默认文字大小.
		 * 
		 * @attr ref com.jp.wheelview.R.styleable#WheelView_normalTextSize
		 */
		public static final int WheelView_normalTextSize = 1;
		/**
		 * selectedTextColor : 选中文字颜色.
		 * 
		 * @attr ref com.jp.wheelview.R.styleable#WheelView_selectedTextColor
		 */
		public static final int WheelView_selectedTextColor = 2;
		/**
		 * selectedTextSize : 选中文字大小.
		 * 
		 * @attr ref com.jp.wheelview.R.styleable#WheelView_selectedTextSize
		 */
		public static final int WheelView_selectedTextSize = 3;
		/**
		 * unitHight : 每格高度.
		 * 
		 * @attr ref com.jp.wheelview.R.styleable#WheelView_unitHight
		 */
		public static final int WheelView_unitHight = 4;
		/**
		 * itemNumber : 显示几个格子.
		 * 
		 * @attr ref com.jp.wheelview.R.styleable#WheelView_itemNumber
		 */
		public static final int WheelView_itemNumber = 5;
		/**
		 * lineColor : 中间线颜色.
		 * 
		 * @attr ref com.jp.wheelview.R.styleable#WheelView_lineColor
		 */
		public static final int WheelView_lineColor = 6;
		/**
		 * lineHeight : 中间线高度.
		 * 
		 * @attr ref com.jp.wheelview.R.styleable#WheelView_lineHeight
		 */
		public static final int WheelView_lineHeight = 7;
		/**
		 * maskHight : 遮罩高度.
		 * 
		 * @attr ref com.jp.wheelview.R.styleable#WheelView_maskHight
		 */
		public static final int WheelView_maskHight = 8;
		/**
		 * noEmpty : 是否没有空白项.
		 * 
		 * @attr ref com.jp.wheelview.R.styleable#WheelView_noEmpty
		 */
		public static final int WheelView_noEmpty = 9;
		/**
		 * isEnable : 是否可用.
		 * 
		 * @attr ref com.jp.wheelview.R.styleable#WheelView_isEnable
		 */
		public static final int WheelView_isEnable = 10;
	}
}
