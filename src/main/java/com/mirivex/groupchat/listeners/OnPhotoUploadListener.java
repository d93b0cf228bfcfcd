/*
 * Single-method callback that passes an uploaded photo's image URL string to its implementer.
 */
package com.mirivex.groupchat.listeners;

public interface OnPhotoUploadListener {
    public void onPhotoUpload(String imageUrl);
}
