/*
 * Callback contract that hands one selected GroupMember to its implementer.
 */
package com.mirivex.groupchat.listeners;

import com.mirivex.groupchat.mvp.data.GroupMember;

public interface IGroupSelectListener  {
    public void itemSelected(GroupMember groupmember);
}
