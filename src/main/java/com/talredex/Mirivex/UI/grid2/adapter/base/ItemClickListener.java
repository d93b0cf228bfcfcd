/*
 * Callback that receives the clicked item, its adapter position and its view.
 */
package com.talredex.Mirivex.UI.grid2.adapter.base;

import android.view.View;

public interface ItemClickListener<T> {
    void onClick(T item, int position, View view);
}
