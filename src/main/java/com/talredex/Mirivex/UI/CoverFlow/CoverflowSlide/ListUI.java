/*
 * A list fragment that shows modules through a row adapter supplied by a CoverflowSlideMainScreen
 * parent. A tap passes the module at the tapped position back to that parent and sets the
 * controller's in-slide flag. The items list and the adapter rows must stay index-aligned. When
 * the no-argument constructor is used, the parent, adapter and items stay null until their setters
 * are called, and that must happen before the activity is created or a row is tapped.
 */
package com.talredex.Mirivex.UI.CoverFlow.CoverflowSlide;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.UI.CoverFlow.CoverflowSlide.CoverflowSlideMainScreen.ListRowAdapter;

import java.util.ArrayList;

public class ListUI extends ListFragment {

	private CoverflowSlideMainScreen parentFragment;
	private ListRowAdapter rowAdapter;
	ArrayList<Module> items;

	public ListUI(){

	}

	/**
	 * Takes the collaborators directly. A fragment that the system re-creates goes through the
	 * no-argument constructor, so these fields are then filled only by the setters.
	 */
	@SuppressLint("ValidFragment")
	public ListUI(CoverflowSlideMainScreen parentFragment, ArrayList<Module> items, ListRowAdapter rowAdapter) {
		this.items = items;
		this.parentFragment = parentFragment;
		this.rowAdapter = rowAdapter;
	}
	
	public void setMainFragment(CoverflowSlideMainScreen object){
		this.parentFragment = object;
	}

	public void setRowAdapter(ListRowAdapter object){
		this.rowAdapter = object;
	}

	public void setItems(ArrayList<Module> object){
		this.items = object;		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(rowAdapter);
		// A zero cache-colour hint makes the scroll cache transparent, so the list background
		// stays visible while scrolling.
		getListView().setCacheColorHint(0);
	}
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position is used as an index into items, which assumes the adapter shows the same
		// list in the same order.
		parentFragment.onItemClick(items.get(position));
		ApplicationController.setInSlideUI(true);
	}
}
