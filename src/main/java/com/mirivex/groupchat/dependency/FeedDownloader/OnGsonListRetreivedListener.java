/*
 * Supplies the Parcelable model list and its Creator, and receives the parsed list with its
 * request code.
 */
package com.mirivex.groupchat.dependency.FeedDownloader;

import android.os.Parcelable;

import java.util.ArrayList;

public interface OnGsonListRetreivedListener {
	public ArrayList<? extends Parcelable> getModelList();

	public Parcelable.Creator getModelCreator();

	void onGsonListReceived(ArrayList<?> array, int requestCode);

}
