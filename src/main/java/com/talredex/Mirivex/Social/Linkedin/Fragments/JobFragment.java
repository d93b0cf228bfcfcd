/*
 * Shows LinkedIn jobs in a searchable list: a keyword search or, with no keyword, job suggestions
 * are fetched in the background, then the company logos for those jobs, and only then is the list
 * built. Both fetches hand off through the handler: message 0 follows the job fetch and starts the
 * logo fetch, and message 1 carries the id-to-logo map that builds the adapter. The fetched jobs
 * and the logo map stay in fields, so onResume can rebuild the list without calling the API again.
 * Typing filters the shown rows locally, the search action or icon starts a new fetch, and tapping
 * a row opens that job's details.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.linkedinapi.client.enumeration.CompanyField;
import com.google.code.linkedinapi.client.enumeration.JobField;
import com.google.code.linkedinapi.client.enumeration.SearchParameter;
import com.google.code.linkedinapi.schema.Company;
import com.google.code.linkedinapi.schema.Job;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Adapter.JobAdapter;
import com.talredex.Mirivex.Utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobFragment extends BaseFragment {

    private static final String TAG = "LinkedInJobs";
    /**
     * Bundle key under which the tapped job's id is handed to the details fragment.
     */
    public static final String JOB_ID = "JobId";
    /**
     * Replaced by each job fetch on the background thread, then read by the handler, the logo
     * fetch and onResume.
     */
    private List<Job> jobList;
	private ListView listView;
    private JobAdapter adapter;
    /**
     * Saved when a row opens the details view; message 1 restores it so the list returns to the
     * same scroll position.
     */
    private Parcelable listState;
    private EditText searchtext;
	private ImageView cancelbutton,searchicon;
	private CompanyLogoRetreiver cmpnyLogoRetriever;
	/**
	 * Last company-id to logo-URL map; together with a non-empty jobList it lets onResume skip
	 * refetching.
	 */
	HashMap<String, String> logoresult;
	private RetrieveJobsTask retrieveJobsTask;
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message message) {
            // Message 0 always comes first for a fetch, because the logo fetch it starts needs
            // jobList; message 1 follows once logos arrive, or comes alone when onResume replays
            // cached data.
            switch (message.what) {
                case 1:
                    Log.d(TAG, "Jobs found: " + jobList.toString());
                    // The adapter is rebuilt only with jobs and an attached activity, but progress
                    // is hidden and search re-enabled either way.
                    if (jobList != null && jobList.size() > 0) {
                    	if(getActivity() != null) {
    					adapter = null;
    					adapter = new JobAdapter(getActivity(), R.layout.linkedin_job_row,
    						R.id.linkedin_job_row_jobTitle, R.id.linkedin_job_row_jobCompany, R.id.linkedin_job_row_jobLocation,
    						R.id.linkedin_job_row_jobpost_time, R.id.linkedin_job_cover_image, jobList,
    						(HashMap<String, String>) message.obj);
    					listView.setAdapter(adapter);
                    	}
                    }
                    listView.setOnItemClickListener(listItemListener);
                    if (listState != null) 
                	listView.onRestoreInstanceState(listState);
                	showProgress(false);
                    searchtext.setEnabled(true);
                    break;
                case 0:
                	// Keeps the spinner and locks the search box while logos load, so no second
                	// fetch starts before the list is built.
                	showProgress(true);
                	searchtext.setEnabled(false);
                	getCompanyLogo(jobList);
                	break;
                default:
            }
        };
    };


    /**
     * Loads jobs into jobList and returns nothing; onPostExecute only signals message 0, and the
     * handler reads jobList itself.
     */
    private class RetrieveJobsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... keywords) {
        	Map<SearchParameter, String> parameters = new HashMap<SearchParameter, String>();
        	String listkeyword =null;
        	// Only the first keyword is used; executing with no arguments leaves listkeyword null,
        	// which picks the suggestions branch below.
        	if(keywords.length >0){
        		listkeyword = keywords[0];
           	 parameters.put(SearchParameter.KEYWORDS, listkeyword);
        	}
            Set<JobField>  Fields = new HashSet<JobField>();
            Collections.addAll(Fields, JobField.ID, JobField.POSITION_TITLE,JobField.DESCRIPTION_SNIPPET,JobField.DESCRIPTION, JobField.COMPANY_ID, JobField.COMPANY_NAME, JobField.LOCATION_DESCRIPTION,JobField.COMPANY,JobField.POSTING_TIMESTAMP);
            if(listkeyword != null) {
            	jobList = client.searchJobs(parameters, Fields).getJobList();
            } else { 
            	jobList = client.getJobSuggestions(Fields).getJobList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            handler.sendEmptyMessage(0);
        }
        
    	/**
    	 * True only while the status is RUNNING; a task created but never executed (PENDING) or a
    	 * FINISHED one gives false.
    	 */
    	public boolean isRunning() {
    		if(getStatus().equals(AsyncTask.Status.RUNNING))
    			return true;
    		return false;
    	}
        
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.linkedin_jobs_main, container, false);
		listView = (ListView) view.findViewById(R.id.linkedin_jobs_list);
		searchtext = (EditText)view.findViewById(R.id.linkedin_landing_searchtext);
		searchicon = (ImageView)view.findViewById(R.id.linkedin_landing_searchicon);
		cancelbutton = (ImageView)view.findViewById(R.id.linkedin_landing_delete);
		Utils.enableFocusToList(getActivity(), listView);
		
		searchtext.setCursorVisible(true);
		searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
		searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action with non-empty text is consumed; returning false leaves
				// other actions to the system.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(searchtext.getText().length() > 0) {
						doSearch();
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		});
		searchtext.addTextChangedListener(new SearchTextWatcher());
		searchicon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(searchtext.getText().length() > 0)
					doSearch();
			}
		});
		cancelbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doClear();
			}
		});
		// These tasks are not executed here; they keep both fields non-null so the isRunning
		// checks in onDestroy and the fetch methods work before any fetch, and each fetch replaces
		// them.
		retrieveJobsTask = new RetrieveJobsTask();
		cmpnyLogoRetriever = new CompanyLogoRetreiver();
		
		return view;	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Nothing is fetched without a client. Cached jobs plus logos replay message 1 with no API
		// call; otherwise a fetch starts from whatever text the box holds.
		if(client != null) {
			if(jobList != null && jobList.size() >0 && logoresult != null) {
					if(!searchtext.getText().toString().isEmpty())
						cancelbutton.setVisibility(View.VISIBLE);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = logoresult;
					handler.sendMessage(msg);
			} else {
				processConnect();
			}
		}
	}
    
	/**
	 * Blank text is not trimmed here; the text watcher rejects whitespace-only input before
	 * calling this.
	 */
	protected void filterString(String string) {
		if(adapter != null) {
			if (!TextUtils.isEmpty(string)) {
				adapter.getFilter().filter(string);
				cancelbutton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void clearFilter() {
		if(adapter != null) {
			// An empty filter string brings back the full list.
			adapter.getFilter().filter("");
			cancelbutton.setVisibility(View.GONE);
		}
	}

    protected void processConnect() {
    	// Empty text passes an empty keyword, which showSuggestedJobs turns into a suggestions
    	// fetch; any other text goes through doSearch.
    	if(searchtext.getText().toString().isEmpty())
    		showSuggestedJobs(searchtext.getText().toString());
    	else {
    		doSearch();
    	}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	showProgress(false);
    	// Cancelling means onPostExecute is not called, so no message reaches this fragment's
    	// handler after it is destroyed.
    	if(retrieveJobsTask.isRunning()){
    		retrieveJobsTask.cancel(true);
    	}
    	if(cmpnyLogoRetriever.isRunning()){
    		cmpnyLogoRetriever.cancel(true);
    	}
    }
    
    private OnItemClickListener listItemListener = new OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	
           Set<CompanyField> compFields = new HashSet<CompanyField>();
           Collections.addAll(compFields, CompanyField.ID,CompanyField.LOGO_URL);
            // Relies on each row view carrying its Job as the tag.
            Job item = (Job) view.getTag();
        	String Cmpnyid = item.getCompany().getId();
        	// the company is read off the main thread, then the job's details open on it
        	new Thread(() -> {
        		// Company stays null when the job has no company id, and the details fragment then
        		// gets a null logo.
        		Company company = null;
        		if(Cmpnyid != null)
        			company = client.getCompanyById(item.getCompany().getId(),compFields);
        		// Copied to an effectively final local so the posted lambda can capture it.
        		Company found = company;
        		handler.post(() -> {
        			Bundle data = new Bundle();
        			data.putString(JOB_ID, item.getId());
        			data.putString("Logo", (found != null && found.getLogoUrl()!= null) ? found.getLogoUrl() : null);
        			JobDetailsFragment jobDetailFragment = new JobDetailsFragment();
        			jobDetailFragment.setArguments(data);
        			replaceFragment(jobDetailFragment, this.getClass().getSimpleName());
        			// Captured here so message 1 can restore the position when the user comes back
        			// to this list.
        			listState = listView.onSaveInstanceState();
        		});
        	}).start();
        }
    };
    
    /**
     * Hides the keyboard and fetches with the current text; callers only reach this with non-empty
     * text.
     */
    protected void doSearch() {
        
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
        cancelbutton.setVisibility(View.VISIBLE);
        showSuggestedJobs(searchtext.getText().toString());
    }
	
	/**
	 * Clears the text and filter, then fetches suggestions; setText also fires the watcher, which
	 * clears the filter a second time.
	 */
	private void doClear() {
		
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
		if(adapter != null) {
			adapter.getFilter().filter("");
		}
		cancelbutton.setVisibility(View.GONE);
		searchtext.setText("");
        showSuggestedJobs(searchtext.getText().toString());
	}
	
    /**
     * With a non-empty keyword this runs a search, with an empty one it fetches suggestions.
     */
    protected void showSuggestedJobs(String keyword) {
    	showProgress(true);
    	if (retrieveJobsTask.isRunning()) {
    		retrieveJobsTask.cancel(true);
    	}
    	// An AsyncTask can be executed only once, so a fresh one is made when the current one is
    	// idle, finished or was just cancelled.
    	if(!retrieveJobsTask.isRunning() || retrieveJobsTask.getStatus().equals(AsyncTask.Status.FINISHED) || retrieveJobsTask.isCancelled()) {
    		retrieveJobsTask = new RetrieveJobsTask();
    	}

		// An empty or null keyword executes with no arguments, which sends the task down its
		// suggestions branch.
		if (TextUtils.isEmpty(keyword)) {
			retrieveJobsTask.execute();
		} else {
			retrieveJobsTask.execute(keyword);
		}

    }
    
	private class SearchTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Whitespace-only text clears the filter instead of filtering by spaces.
			if(s.length() > 0 && s.toString().trim().length() > 0) {
				if (adapter != null) filterString(s.toString());
			} else {
				clearFilter();
			}
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}
	
	/**
	 * Makes one request per company id and returns an id-to-URL map; ids whose request fails or
	 * whose body holds no "http" are left out, so the map may be smaller than the id set or empty.
	 */
	private class CompanyLogoRetreiver extends AsyncTask<HashSet<String>, Void, HashMap<String, String>> {
		HashSet<String> logoidset;

		@Override
		protected HashMap<String, String> doInBackground(HashSet<String>... params) {
			logoidset = params[0];
			HashMap<String, String> urlmap = new HashMap<String, String>();
			for (String id : logoidset) {
				// The request asks for only the logo-url field, as JSON.
				String fetchUrl = "https://api.linkedin.com/v1/companies/" + id + ":(logo-url)?format=json";
				Log.d("Fetch URL", fetchUrl);
				String result = null;
				try {
					// An IOException leaves result null, so this id is skipped below.
					result = read(getLinkedInClient().callApiByUrl(fetchUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.d("Fetch Response", String.valueOf(result));
				if (result != null && result.length() > 2) {
					// the logo URL runs from "http" up to the closing quote and brace of the JSON
					int first = result.indexOf("http");
					// Example: for a 25-character body {"logoUrl": "…"} whose URL starts at index
					// 13, last is 23 and substring(13, 23) holds the ten characters between the
					// quotes.
					int last = result.length() - 2;
					if (first >= 0)
						urlmap.put(id, result.substring(first, last));
				}

			}
			return urlmap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			// Cached before the message is sent, so onResume can rebuild the list from it later.
			logoresult = result;
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		}
		
    	public boolean isRunning() {
    		if(getStatus().equals(AsyncTask.Status.RUNNING))
    			return true;
    		return false;
    	}
	}
	
	private void getCompanyLogo(List<Job> jobs) {
		// The set drops duplicate ids, so several jobs at one company cost one request; jobs
		// without a company id are skipped.
		HashSet<String> ids = new HashSet<String>();
		for (Job job : jobs) {
			String id = job.getCompany().getId();
			if(id != null)
			ids.add(job.getCompany().getId());
		}
		// Same pattern as showSuggestedJobs: stop a fetch in progress and use a fresh task for
		// this job list.
		if (cmpnyLogoRetriever.isRunning()) {
			cmpnyLogoRetriever.cancel(true);
		}
		if (!cmpnyLogoRetriever.isRunning() || cmpnyLogoRetriever.getStatus().equals(AsyncTask.Status.FINISHED) || cmpnyLogoRetriever.isCancelled()) {
			cmpnyLogoRetriever = new CompanyLogoRetreiver();
		}
		cmpnyLogoRetriever.execute(ids);
	}
	
	/**
	 * Joins lines without separators, which is enough for the single JSON object parsed above, and
	 * closes the stream once all lines are read.
	 */
	private static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}
}
