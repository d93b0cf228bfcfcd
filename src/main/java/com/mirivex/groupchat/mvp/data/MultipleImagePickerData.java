/*
 * Pairs a path String with a selection flag that starts false, and is Serializable.
 */
package com.mirivex.groupchat.mvp.data;

import java.io.Serializable;

public class MultipleImagePickerData implements Serializable {

	public String sdcardPath;

	public boolean isSeleted = false;

	public MultipleImagePickerData() { }

}
