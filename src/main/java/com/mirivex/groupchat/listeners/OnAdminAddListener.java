/*
 * Single-method callback that receives the Members entry an add click targets.
 */
package com.mirivex.groupchat.listeners;

import com.mirivex.groupchat.mvp.data.Members;

public interface OnAdminAddListener {

    void onAddClick(Members members);
}
