package com.dordetia.myflight.wheelWidget;

/**
 * wheel点击监听器
 */
public interface OnWheelClickedListener
{
	/**
	 * 当点击条目时调用
	 *
	 * @param wheel
	 * @param itemIndex
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
