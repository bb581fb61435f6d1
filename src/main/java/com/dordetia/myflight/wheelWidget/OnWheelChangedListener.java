package com.dordetia.myflight.wheelWidget;

/**
 * wheel滚动监听器
 */
public interface OnWheelChangedListener
{
	/**
	 * 当滚动时调用对应的
	 * 
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
