/*
 * Supplies the layout, the type match and the data binding for one kind of list row.
 */
package com.zhy.adapter.recyclerview.wrapper;

public interface ItemViewDelegate<T>
{

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T feed, int position);


}
