/*
 * Single-method callback that reports a popup selection as an integer position.
 */
package com.mirivex.groupchat.listeners;

public interface PopupSelectionListener	{
    public void onPopupSelected(int position);
}
