/*
 * Base for list screens that fetch a feed. onCreate sets up a list that forwards clicks and long
 * clicks, and subclasses supply retreiveFeed, setList and the click handler. The list's scroll
 * state is captured before each click, on pause and in the saved instance bundle, and
 * setListPositon puts it back, so a subclass can restore the position after refilling the list. OK
 * in the no-data dialog calls retreiveFeed again, and onDestroy cancels any running downloadTask.
 */
package com.talredex.Mirivex.Common.Activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

public abstract class BaseRetrieveListActivity extends BaseFrameActivity implements OnFeedRetreivedListener {

    protected DownloadOrRetreiveTask downloadTask;
    protected ListView listView;
    private Bundle savedInstanceState;
    private Parcelable listState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.common_baseretreivelistactivity_main);
        listView = (ListView) findViewById(R.id.common_baseretreivelistactivity_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured before the subclass handler runs, so setListPositon can later return to
                // the scroll position at the time of the click.
                listState = listView.onSaveInstanceState();
                onListItemClick(listView, view, position, id);
            }
        });
        
        listView.setNextFocusRightId(R.id.common_baseretreivelistactivity_list);
        setFocusFlowToBB(listView, R.id.common_baseretreivelistactivity_list);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                listState = listView.onSaveInstanceState();
                return onLongItemClick(listView, view, position, id);
            }

        });

        // Every bottom bar layout other than the wheel gets 40 dp of bottom padding, converted to
        // pixels for the device density.
        if (bottomBarType != R.layout.ui_bottombar_wheel) {
            listView.setPadding(0, 0, 0, Utils.dipConverter(context, 40));
        }
        Utils.enableFocusToList(this, listView);
            
        }

        protected abstract void onListItemClick(ListView l, View v, int position, long id);
        protected abstract void retreiveFeed();
        protected abstract void setList();

        /**
         * The default returns false, so long clicks are not consumed unless a subclass overrides
         * this.
         */
        protected boolean onLongItemClick(ListView l, View v, int position, long id) {
            return false;
        }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackButtonPressed(v);
        }
    };

    public void setText(int text) {
	    setActivityTitle(text);
    }
    
    
    public void setText(String text) {
    	setActivityTitle(text);
    }
    
    private View.OnClickListener forwardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onForwardButtonPressed(v);

        }
    };

    @Override
    protected void onBackButtonPressed(View v) {
        // Back finishes the activity. Forward does nothing unless a subclass overrides it.
        finish();
    }

    @Override
    protected void onForwardButtonPressed(View v) {

    }
    
    @Override
    protected void onNoDataDialogOKClicked() {
        retreiveFeed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null)
            downloadTask.cancel(true);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the listViewState key, which onRestoreInstanceState reads back.
        if(listView != null)
            outState.putParcelable("listViewState", listView.onSaveInstanceState());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(listView != null){
            listState = listView.onSaveInstanceState();
        }
    }

    /**
     * Does nothing until some scroll state has been captured or restored.
     */
    protected void setListPositon() {
        if (listView != null && listState != null) {
            listView.onRestoreInstanceState(listState);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Stores the state in listState only; the list moves when a subclass calls setListPositon.
        listState = savedInstanceState.getParcelable("listViewState");
    }
}
