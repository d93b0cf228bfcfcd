/*
 * Lets a component accept an item click listener typed to its items.
 */
package com.talredex.Mirivex.UI.grid2.adapter.base;

public interface ClickableItemTarget<T> {
    void setItemClickListener(ItemClickListener<T> clickListener);
}
