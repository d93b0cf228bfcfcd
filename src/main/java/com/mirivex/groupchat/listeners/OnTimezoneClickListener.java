/*
 * Single-method callback that delivers the selected timezone's id string to its implementer.
 */
package com.mirivex.groupchat.listeners;

public interface OnTimezoneClickListener {
    void onItemSelected(String timezoneId);
}
