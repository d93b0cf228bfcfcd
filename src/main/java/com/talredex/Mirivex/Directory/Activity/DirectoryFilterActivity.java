/*
 * Lets the user check directory categories and return them to the caller as one string. The
 * category list is downloaded through DownloadOrRetreiveTask into categoryParser, and
 * onFeedRetrevied then shows a dialog or fills the list. Tapping a row toggles its position in the
 * static checkList, which outlives the activity, so checks persist between visits by the same user
 * and module. The back button, labelled "Done", returns the user, module and selected tags via
 * setResult and finishes; the forward button, labelled "Clear", empties the selection.
 */
package com.talredex.Mirivex.Directory.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.Directory.Model.Category;
import com.talredex.Mirivex.Directory.Parser.DirectoryCategoryParser;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DirectoryFilterActivity extends BaseRetrieveListActivity
{
    FilterAdapter adapter;
    protected DirectoryCategoryParser categoryParser = new DirectoryCategoryParser();
    protected String userid;
    int moduleId;
    /**
     * Maps list position to tag name; the TreeMap keeps positions ascending, so returned tags
     * follow list order.
     */
    private static TreeMap<Integer, String> checkList = new TreeMap<Integer, String>();;
    private static String checkOwner; // the user and module whose categories the checked positions belong to
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        userid = getIntent().getExtras().getString("username","");
        setActivityTitle(getIntent().getExtras().getString("Title", getResources().getString(R.string.categories)));
        moduleId = getIntent().getIntExtra("ModuleID", -1);
        // A different user or module resets the checks, e.g. user "u" with module 3 gives the key
        // "u|3", and a missing ModuleID extra gives "u|-1".
        if (!(userid + "|" + moduleId).equals(checkOwner)) {
            checkList.clear();
            checkOwner = userid + "|" + moduleId;
        }
        
        retreiveFeed();
        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setText("Clear");
        backwardTextView.setText("Done");
        backwardTextView.setVisibility(View.VISIBLE);
        
    }
    
    @Override
    protected void onForwardButtonPressed(View v)
    {
        // The cleared selection is also gone for later visits; adapter may still be null if the
        // feed has not arrived yet.
        checkList.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void retreiveFeed()
    {
        // Downloads only while the parser holds no categories, so a list already loaded into this
        // parser is not fetched again.
        if ((categoryParser.getData() == null || categoryParser.getData().isEmpty()))
        {
            progressBar.setVisibility(View.VISIBLE);
            downloadTask = new DownloadOrRetreiveTask(this, "DirectoryCategory", null, getFilterURL(), categoryParser
                    , false, this);
            
            downloadTask.setGzipMode(true);
            
            downloadTask.execute();
        }
    }

    private String getFilterURL()
    {
        List<NameValuePair> nvp = new ArrayList<NameValuePair>();
        nvp.add(new BasicNameValuePair("username", userid));
        // The mid parameter is sent only when a ModuleID extra was given.
        if (moduleId!=-1)
            nvp.add(new BasicNameValuePair("mid", ""+moduleId));
        return Utils.buildFeedUrl(this, R.string.directoryCategoryFeed, nvp);
    }

    @Override
    protected void setList()
    {
        adapter = new FilterAdapter(this, (ArrayList<Category>) categoryParser.getData(), R.layout.links_links_row);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Toggles: a checked position is unchecked, otherwise its tag name is stored under that
        // position.
        if(checkList.containsKey(position))
        {
            checkList.remove(position);
        }
        else
        {
            checkList.put(position, adapter.getItem(position).getTagname());
        }
        
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onBackButtonPressed(View v)
    {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        
        b.putString("username", userid);
        b.putInt("ModuleID", moduleId);
        
        // With no checks the caller still receives a tagname extra, set to an empty string.
        if (!checkList.isEmpty())
        {
            String tag = gettags();
            
            b.putString("tagname",tag);
        
        }else
            b.putString("tagname", "");
              
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);
        finish();   
    }
    
    private String gettags ()
    {
        StringBuilder builder = new StringBuilder();
        
        for(Map.Entry<Integer, String> entry : checkList.entrySet()) 
        {
            builder.append(entry.getValue());
            builder.append("||");
        }
        // Drops the trailing separator, e.g. {0: A, 2: C} builds "A||C||" and returns "A||C"; it
        // is only called with a non-empty map, since an empty builder would make substring(0, -2)
        // throw.
        return builder.toString().substring(0, builder.length()-2);
    }

    @Override
    public void onFeedRetrevied(int statusCode)
    {
        progressBar.setVisibility(View.GONE);
        if (statusCode == 200)
        {
            // A 200 response with no categories shows dialog 0 and leaves the list hidden; any
            // other status shows dialog 1.
            if (categoryParser.getData().isEmpty())
            {
                progressBar.setVisibility(View.GONE);
                showDialog(0);
            }
            else
            {
                setList();
            }
        }
        else
        {
            showDialog(1);
        }
    }
    
    class FilterAdapter extends ArrayAdapter<Category>
    {
        int resourceID;
        FilterAdapter(Context context, ArrayList<Category> objects, int id)
        {
            super(context, id, objects);
            resourceID = id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            if (row == null)
            {
                LayoutInflater vi = (LayoutInflater) getContext().getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                row = vi.inflate(resourceID, null);
            }
            TextView title = (TextView) row.findViewById(R.id.links_row_title);
            Category tag = getItem(position);
            title.setText(tag.getTagname());

            ImageView arrow = (ImageView) row.findViewById(R.id.links_row_arrow);
            
            // The checkmark follows the stored position, so it marks whatever category sits at
            // that index.
            if (checkList.containsKey(position))
            {
                arrow.setImageResource(R.drawable.checkmark); 
            } else
                arrow.setImageDrawable(null);
            
            return getCustomRow(context, row);
        }
    }
}
