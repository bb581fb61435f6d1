/*
 * Passes an integer event code from a popup to its owner, such as CategoriesPopupView's 2.
 */
package com.dordetia.myflight.ShopDine.popu;

public interface PopupViewCallBack {
    void notifyView(int i);
}
