/*
 * Receives the model object of a clicked list item through one callback.
 */
package com.zhy.adapter.recyclerview.wrapper;

public interface BaseItemClickCallback<T>
{
    public void onItemClick(T model);
}
