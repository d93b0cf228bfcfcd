/*
 * Shows one company's name, description and logo from strings passed in the fragment arguments,
 * without any network call. onCreateView reads the arguments and keeps the content hidden, and
 * onResume fills the views once the inherited client is set.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

public class CompanyDetailFragment extends BaseFragment{
	public static final String COMPANY_ID="CompanyId";
	public static final String COMPANY_NAME="CompanyName";
	public static final String COMPANY_DESC="CompanyDesc";
	public static final String COMPANY_LOGO="CompanyLogo";

	private ScrollView scroller;
	private TextView cmpName;
	private TextView description;
	private ImageView cmpLogo;
	private String cmpId;
	private String cmpyName;
	private String cmpDesc;
	private String strcmpLogo;
	
	private Context context;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.linkedin_cmp_detail_main, container, false);
        cmpId = getArguments().getString(COMPANY_ID);
        cmpyName = getArguments().getString(COMPANY_NAME);
        cmpDesc=getArguments().getString(COMPANY_DESC);
        strcmpLogo=getArguments().getString(COMPANY_LOGO);
        
        scroller = (ScrollView) view.findViewById(R.id.scroller);
        cmpName = (TextView) view.findViewById(R.id.cmpName);
        description = (TextView) view.findViewById(R.id.description);
        cmpLogo=(ImageView) view.findViewById(R.id.cmpLogo);
        // Kept hidden until processConnect fills the text, so empty views are never shown.
        scroller.setVisibility(View.INVISIBLE);
        context=getActivity();
        return view;
    }
	public void onResume() {
	    super.onResume();
	    // Without a client the content stays invisible, even though the data comes only from the
	    // arguments.
	    if (client != null) {
	        processConnect();
	    }
	}
	
	 protected void processConnect() {
		 showProgress(true);
		 scroller.setVisibility(View.VISIBLE);
		 cmpName.setText(cmpyName);
		 description.setText(cmpDesc);
		 // A missing logo URL leaves the image view as the layout defines it.
		 if(strcmpLogo!=null)
		 {
			 cmpLogo.setTag(strcmpLogo);
			 Utils.displayImage(strcmpLogo, context, cmpLogo, null);
		 }
	showProgress(false);
	
	 }
	 
}
