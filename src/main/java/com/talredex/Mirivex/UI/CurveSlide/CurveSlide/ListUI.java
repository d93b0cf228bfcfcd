/*
 * A list fragment whose adapter and item list are both supplied by the owning
 * CurveSlideUiMainScreen. The setters must be called before onActivityCreated, where the adapter
 * is attached. Clicks look up items by position, so items must line up with the adapter's rows. A
 * click forwards the chosen Module to the owner and then sets the slide-UI flag in
 * ApplicationController.
 */
package com.talredex.Mirivex.UI.CurveSlide.CurveSlide;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Module;

import java.util.ArrayList;

public class ListUI extends ListFragment {

    private com.talredex.Mirivex.UI.CurveSlide.CurveSlide.CurveSlideUiMainScreen parentFragment;
    private CurveSlideUiMainScreen.ListRowAdapter rowAdapter;
    ArrayList<Module> items;



    public void setMainFragment(CurveSlideUiMainScreen owner) {
        parentFragment = owner;
    }

    public void setRowAdapter(CurveSlideUiMainScreen.ListRowAdapter rowAdapter) {
        this.rowAdapter = rowAdapter;
    }

    public void setItems(ArrayList<Module> items) {
        this.items = items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );

        // Until this point a null rowAdapter goes unnoticed; it is attached only here.
        setListAdapter(rowAdapter);


        // transparent cache color hint for the list
        getListView().setCacheColorHint(0);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Indexes items by the clicked position. This requires setItems and setMainFragment to
        // have been called, with the same order as the adapter.
        parentFragment.onItemClick(items.get(position));
        ApplicationController.setInSlideUI(true);
    }

}
