/*
 * Click callback set on a delegate, receiving the clicked item's position and view.
 */
package com.talredex.Mirivex.UI.grid2.adapter.delegate.base;

import android.view.View;

public interface DelegateClickListener {
    void onClick(int position, View v);
}
