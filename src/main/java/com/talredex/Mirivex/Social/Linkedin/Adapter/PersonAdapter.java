/*
 * Binds LinkedIn Person search results to rows of linkedin_search_row and lets the list be
 * narrowed by name. The adapter keeps the full list passed in and a separate filtered copy.
 * getCount, getItem and getView all read the filtered copy, so the list shows whatever
 * PersonFilter last published. Filtering goes through getFilter: performFiltering builds a new
 * list from the full list, and publishResults swaps it in and notifies the list view. Each row
 * shows a name, a headline, a connection-degree label and a photo.
 */
package com.talredex.Mirivex.Social.Linkedin.Adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.code.linkedinapi.schema.Person;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PersonAdapter extends ArrayAdapter<Person> implements Filterable{

    private Context context;
    private List<Person> personList;
    /**
     * Held while the full list is copied during an empty-prefix filter.
     */
    private final Object mLock = new Object();
    /**
     * Starts as a copy of personList, so every person is shown until a filter result replaces it.
     */
    private ArrayList<Person> filteredPersons;
    private PersonFilter filter;
    /**
     * Layout resource id of the chosen bottom bar, compared with ui_bottombar_wheel in getView to
     * decide on extra padding for the last row.
     */
    private int bottomBarType;
    
    public PersonAdapter(Context context, List<Person> personList) {
        super(context, R.layout.linkedin_search_row, personList);
        this.context = context;
        this.personList = personList;

        this.filteredPersons = new ArrayList<Person>(this.personList);
        bottomBarType = ApplicationController.getBottomBarLayout(Utils.getUIChoice(context));
    }

    @Override
    public int getCount() {
        return filteredPersons.size();
    }

    @Override
    public Person getItem(int position) {
        return filteredPersons.get(position);
    }

    public int getFilteredItemsCount(){
        return filteredPersons.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.linkedin_search_row, null);
        }

        // Unless the wheel bottom bar is in use, the last row gets 40 density-scaled pixels of
        // bottom padding, e.g. 80 px at density 2.0. Every other row is reset to 0 because a
        // recycled view may still carry that padding.
        if(bottomBarType != R.layout.ui_bottombar_wheel){
            if(position == getCount()-1){
                convertView.setPadding(0, 0, 0, (int)(ApplicationController.density * 40));
            }
            else{
                convertView.setPadding(0, 0, 0, 0);
            }
        }

          TextView searchName   = (TextView) convertView.findViewById(R.id.linkedin_search_name);
          TextView headline     = (TextView) convertView.findViewById(R.id.linkedin_search_headline);
          TextView distance     = (TextView) convertView.findViewById(R.id.linkedin_search_distance);
          ImageView imageView    = (ImageView) convertView.findViewById(R.id.linkedin_search_image);


          String name=null;
          String designation = null;

          Person personrow = getItem(position);
          name = personrow.getFirstName() +" "+ personrow.getLastName();
          designation = personrow.getHeadline();
          String pictureurl = personrow.getPictureUrl();
          // A null headline is replaced with an empty string before it is set.
          if (designation==null){
              designation="";
          }
          Long distanceVar = personrow.getDistance();


          searchName.setText(name);
          headline.setText(designation);
          // Maps the network distance to a label: 0 becomes You, 1 to 3 become 1st, 2nd and 3rd,
          // and 100 becomes Group. Any other value, or null, leaves the label empty on a
          // transparent background.
          if (distanceVar!= null) {

	          if(distanceVar == 1){
	        	  distance.setText("1st");
	          }
	          else if(distanceVar == 2){
	        	  distance.setText("2nd");
	          }
	          else if(distanceVar == 3){
	        	  distance.setText("3rd");
	          }
	          else if(distanceVar == (long)0)
	          {
	        	   distance.setText("You");
	          }
	          else if(distanceVar == 100)
	          {
	        	   distance.setText("Group");
	          }
	          else{
	        	  distance.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		          distance.setText("");
	          }
	          
          }
          else
          {
         		 distance.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                  distance.setText("");
          }
          // The URL goes into the image view's tag before the load starts, so the view records
          // which picture it is bound to. The requested size is 60dp each way, e.g. 120 px at
          // density 2.0, and isFixAspect returns false.
          if(imageView != null && pictureurl != null){
        	  imageView.setTag(pictureurl);
              Utils.displayImage(pictureurl,getContext(), imageView, new Utils.ImageConfig() {
        		  @Override
        		  public int getWidth() {
        			  return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
        		  }
        		  @Override
        		  public int getHeight() {
        			  return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
        		  }
        		  @Override
        		  public boolean isFixAspect() {
        			  return false;
        		  }
        	  });
          
          }
		else
        {
        	imageView.setTag(null);
        	imageView.setImageDrawable(null);
        	imageView.setBackgroundResource(R.drawable.defaultface);
        }

         // The row's tag carries the bound Person, read from the filtered list.
         convertView.setTag(getItem(position));
         return convertView;
    }

    @Override
    public Filter getFilter() {
        super.getFilter();
        // One PersonFilter is created lazily and reused for every later call.
        if (filter == null)
            filter = new PersonFilter();

        return filter;
    }

    private class PersonFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();
            ArrayList<Person> array = new ArrayList<Person>();

            // A null or empty prefix copies the full list back, which undoes any earlier
            // narrowing.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    array.addAll(personList);
                }
            } else {
                // Otherwise a person matches when the lower-cased query appears anywhere in "first
                // last". For example, "ann" matches Joanne Smith, and a query that contains a
                // space can span both names, as "e s" does.
                String searchStr = prefix.toString().toLowerCase();
                // Iterate through the Person option list
                for (Person person : personList) {
                	String pName = person.getFirstName().toLowerCase() + " " + person.getLastName().toLowerCase();
                    if (pName.contains(searchStr)) {
                    	array.add(person);
                    }
                }
            }
            results.values = array;
            results.count = array.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Runs on the UI thread and replaces the filtered list wholesale; filtering never
            // changes the full list.
            filteredPersons = (ArrayList< Person>) results.values;
            notifyDataSetChanged();
        }
    }
}
