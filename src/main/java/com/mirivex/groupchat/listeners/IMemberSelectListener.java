/*
 * Callback contract delivering one selected Members item to its implementer.
 */
package com.mirivex.groupchat.listeners;

import com.mirivex.groupchat.mvp.data.Members;

public interface IMemberSelectListener {
    public void itemSelected(Members item);
}
