/*
 * Shared base for the LinkedIn fragments: it caches the activity's support FragmentManager, drives
 * the landing activity's progress bar, formats post ages and opens link pages. Each of the four
 * click handlers reads a link from SocialRequests.linkedindata, passes it as the Link argument to
 * a new WebViewFragment and swaps that fragment into the content container through
 * replaceFragment. If the link is null or empty, it shows a toast instead. replaceFragment depends
 * on onCreate having run, because onCreate is where the manager is taken from the activity.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Activity.LinkedInLanding;
import com.talredex.Mirivex.Social.Linkedin.LinkedInClient;
import com.talredex.Mirivex.Social.Linkedin.SocialRequests;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BaseFragment extends Fragment{

	protected LinkedInApiClient client = null;
	protected LinkedInClient linkedinClient;
	FragmentManager supportFragmentManager ;
	private JobFragment jobfrag;
	private CompanyFragment companyfrag;
	private JoinFragment joinfrag;
	private ClassmatesFragment clsfrag;
	private WebViewFragment webfrag;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is attached during onCreate, so getActivity is non-null here.
		// replaceFragment uses this field, so it must not be called before onCreate.
		supportFragmentManager = getActivity().getSupportFragmentManager();
		
	}

	protected LinkedInClient getLinkedInClient() {
		return linkedinClient;
	}

	protected void showProgress(boolean showProgress) {
		// getActivity returns null once the fragment is detached, and then the call does nothing.
		// Otherwise the host must be a LinkedInLanding, or the cast throws.
		LinkedInLanding landing = (LinkedInLanding) getActivity();
		if (landing != null){
			landing.setProgressBar(showProgress);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * Uses the same unit rule as the post list: seconds under 60, minutes under 3600, hours under
     * 86400, days under 2592000 (30 days) and months beyond that. Each count is truncated and gets
     * an s when it is above 1, e.g. a post 200,000 s old shows 2 days.
     */
    public String getDiffTime(long  dateObj, SimpleDateFormat dateFormat) {
		StringBuilder sb = new StringBuilder();
		try {
			Calendar currentCalendar = Calendar.getInstance();

			long diff = (currentCalendar.getTimeInMillis() - dateObj) / 1000;
			long secInMilli = diff;
			long minsInMilli = (diff) / 60;
			long hourInMilli = (diff) / (3600);
			long dayInMilli = (diff) / (86400);
			long monthInMilli = (diff) / (2592000);



			if (secInMilli < 60) {
				sb.append(secInMilli).append(" sec");
				if (secInMilli > 1) {
					sb.append('s');
				}
			} else if (secInMilli >= 60 && secInMilli < 3600) {

				sb.append(minsInMilli).append(" min");
				if (minsInMilli > 1) {
					sb.append('s');
				}

			}  else if (secInMilli >= 3600 && secInMilli < 86400) {

				sb.append(hourInMilli).append(" hr");
				if (hourInMilli > 1) {
					sb.append('s');
				}

			}  else if (secInMilli >= 86400 && secInMilli < 2592000) {

				sb.append(dayInMilli).append(" day");
				if (dayInMilli > 1) {
					sb.append('s');
				}

			}  else {

				sb.append(monthInMilli).append(" mon");
				if (monthInMilli > 1) {
					sb.append('s');
				}

			}
		} catch (Exception e) {
			// Any exception yields -- instead of a time.
			return "--";
		}
		return sb.toString();
	}
    /**
     * Opens the job link in a web view. The other three click methods follow the same shape and
     * differ only in which link they read and in the toast text.
     */
    public void jobsClick(){
		if(SocialRequests.linkedindata.getJobLink() != null && !SocialRequests.linkedindata.getJobLink().isEmpty())
		{
			webfrag = new WebViewFragment();
			Bundle b = new Bundle();
			b.putString("Link", SocialRequests.linkedindata.getJobLink());
			webfrag.setArguments(b);
			replaceFragment(webfrag);
		}
		else
		{
			Toast.makeText(getActivity(), "Job details not found", Toast.LENGTH_LONG).show();
		}
	}
	public void companyClick()
	{
		if(SocialRequests.linkedindata.getCompanyLink() != null && !SocialRequests.linkedindata.getCompanyLink().isEmpty())
		{
			webfrag = new WebViewFragment();
			Bundle b = new Bundle();
			b.putString("Link", SocialRequests.linkedindata.getCompanyLink());
			webfrag.setArguments(b);
			replaceFragment(webfrag);
		}
		else
		{
			Toast.makeText(getActivity(), "Company details not found", Toast.LENGTH_LONG).show();
		}

	}
	public void joinClick()
	{
		if(SocialRequests.linkedindata.getJoinLink() != null&& !SocialRequests.linkedindata.getJoinLink().isEmpty())
		{
			webfrag = new WebViewFragment();
			Bundle b = new Bundle();
			b.putString("Link", SocialRequests.linkedindata.getJoinLink());
			webfrag.setArguments(b);
			replaceFragment(webfrag);
		}
		else
		{
			Toast.makeText(getActivity(), "Group details not found", Toast.LENGTH_LONG).show();
		}

	}
	public void classmatesClick()
	{
		if(SocialRequests.linkedindata.getClassmatesLink() != null&& !SocialRequests.linkedindata.getClassmatesLink().isEmpty())
		{
			webfrag = new WebViewFragment();
			Bundle b = new Bundle();
			b.putString("Link", SocialRequests.linkedindata.getClassmatesLink());
			webfrag.setArguments(b);
			replaceFragment(webfrag);
		}
		else
		{
			Toast.makeText(getActivity(), "Classmates details not found", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Passes no tag, so the current back-stack entry is popped and the new fragment is not added
	 * to the back stack.
	 */
	protected void replaceFragment(Fragment fragment) {
		replaceFragment(fragment, null);
	}
	
	/**
	 * With a null tag the top back-stack entry is popped first; popBackStack is queued, so it runs
	 * before this transaction, which is committed after it. With a tag, the replacement joins the
	 * back stack under that name, so Back returns to the previous fragment.
	 */
	protected void replaceFragment(Fragment fragment, String fragmentTag) {
		if (fragmentTag == null) {
			supportFragmentManager.popBackStack();
		}
		FragmentTransaction ft = supportFragmentManager.beginTransaction();
		// All of these fragments share the content_frament container, and each replaces whatever
		// the container currently holds.
		ft.replace(R.id.content_frament, fragment);
		if (fragmentTag != null) {
			ft.addToBackStack(fragmentTag);
		}
		ft.commit();
	}
}
