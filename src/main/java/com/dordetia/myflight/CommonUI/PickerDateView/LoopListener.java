package com.dordetia.myflight.CommonUI.PickerDateView;

/**
 * Listener notified when an item of the loop view is selected.
 */
public interface LoopListener {
	
	/**
	 * Item select.
	 *
	 * @param item the item
	 */
	void onItemSelect(int item);

}
