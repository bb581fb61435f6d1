/*
 * Adds delete and read actions to the library's item-click callback, each receiving the item.
 */
package com.dordetia.myflight.Home.callback;

import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;

public interface HomePersonalClickCallback<T> extends BaseItemClickCallback<T> {
    void onDelClick(T data);
    void onReadClick(T data);
}
