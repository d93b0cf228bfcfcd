/*
 * Fills a view holder's views from one item and its position.
 */
package com.talredex.Mirivex.UI.grid2.adapter.base;

public interface ViewAdapterHolder<T> {
    void setData(T item, int position);
}
