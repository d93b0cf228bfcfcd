/*
 * Shows a three-option dialog and reports the chosen option through the PopupSelectionListener
 * passed to getInstance. The listener is held in a plain field rather than in the fragment
 * arguments. onClick dismisses the dialog before calling back.
 */
package com.mirivex.groupchat.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirivex.groupchat.listeners.PopupSelectionListener;
import com.talredex.Mirivex.R;

/**
 * Asks whether to remove the photo, remove its whole message, or cancel; reports the id of the chosen view.
 */
public class DeleteImageFragment extends DialogFragment implements View.OnClickListener {

    /**
     * This field is not in the fragment's arguments, so it is null in a fragment the system
     * re-creates; onClick then only dismisses.
     */
    private PopupSelectionListener listener;

    public static DeleteImageFragment getInstance(PopupSelectionListener listener) {
        DeleteImageFragment fragment = new DeleteImageFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.groupchat_delete_image_popup, container, false);
        view.findViewById(R.id.tv_remove_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_remove_message).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (listener != null) {
            // The id passed is that of the tapped text view: tv_remove_photo, tv_remove_message or
            // tv_cancel.
            listener.onPopupSelected(view.getId());
        }
    }
}
