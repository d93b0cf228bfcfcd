/*
 * Single-method callback that receives a user id and a button id, both as strings.
 */
package com.mirivex.groupchat.listeners;

public interface OnMemberRoleChangeListener {
    void onButtonClicked(String UserId,String btnId);
}
