/*
 * Declares an empty interface that has no methods.
 */
package com.mirivex.groupchat.mvp.data;

public interface ListItem {
}
