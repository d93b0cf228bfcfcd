/*
 * Receives a parsed list per request code and supplies a Parcelable model list and its creator.
 */
package com.talredex.Mirivex.FeedDownloader;

import android.os.Parcelable;

import java.util.ArrayList;

public interface OnGsonListRetreivedListener {
	public void onGsonListReceived(ArrayList<?> objectList, int requestCode);
	public ArrayList<? extends Parcelable> getModelList();
	public Parcelable.Creator getModelCreator();
}
