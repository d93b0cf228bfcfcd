/*
 * Two no-argument callbacks: one for subscribe clicks, one for share clicks.
 */
package com.mirivex.groupchat.listeners;

public interface OnEventFooterItemClickListener {

    void onSubscribeClick();
    void onShareClick();
}
