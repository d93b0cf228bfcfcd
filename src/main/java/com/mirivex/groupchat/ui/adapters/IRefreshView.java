/*
 * Declares two refresh callbacks, one plain and one taking a group id.
 */
package com.mirivex.groupchat.ui.adapters;

public interface IRefreshView {
    public void initRefresh();
    public void onRefresh(String groupId, boolean isServerRequestPerform);
}
