/*
 * Shows the details of one job posting, taking the job id and logo URL from the fragment
 * arguments. Each resume with a client starts a background task that loads the job, the user's job
 * bookmarks and, when the job carries a company id, that company's description. Each background
 * task stores its results in fields and then posts a message to the handler. The handler fills the
 * views or toggles the bookmark button with a toast, then calls showProgress(false). The bookmark
 * button swaps between a bookmark listener and an unbookmark listener, each running its own task,
 * and onDestroy cancels any task still running.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Time;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.linkedinapi.client.enumeration.CompanyField;
import com.google.code.linkedinapi.client.enumeration.JobField;
import com.google.code.linkedinapi.schema.Company;
import com.google.code.linkedinapi.schema.Industry;
import com.google.code.linkedinapi.schema.Job;
import com.google.code.linkedinapi.schema.JobBookmark;
import com.google.code.linkedinapi.schema.JobFunction;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Activity.LinkedInLanding;
import com.talredex.Mirivex.Utils.Utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JobDetailsFragment extends BaseFragment {
	private static final String TAG = "LinkedInJobs";
	
	/**
	 * Read from the "JobId" argument; used for the fetch, for the bookmark match and for both
	 * bookmark calls.
	 */
	private String jobid;
	/**
	 * Read from the "Logo" argument; when null, updateJobDetail shows a default drawable instead
	 * of loading an image.
	 */
	private String logoString;
	/**
	 * Set to true by the retrieve task when any bookmark matches jobid; updateJobDetail reads it
	 * to choose the button's label and listener.
	 */
	private boolean isJobBookmarked = false;
	
	private View view;
	
	/**
	 * Written by the retrieve task on its background thread, and read on the main thread only
	 * after the handler gets MSG_RETRIEVE_JOB.
	 */
	private Job job;
	private List<JobBookmark> jobBookmarks;
	
	private TextView jobTitle;
	private TextView jobCompanyInfo;
	private TextView joblocation;
	private TextView jobDescription;
	private TextView jobSkills;
	private TextView jobExperience;
	private TextView jobFunctions;
	private TextView jobIndustries;
	private TextView jobPosting;
	private TextView jobType;
	private TextView jobId;
	private TextView jobCompanyDescription;
	
	private TextView bookmarkButton;
	
	private Company company;
	
	private ImageView logo;
	
	private JobRetrieveTask jobretrieveTask;
	private JobUnbookmarkTask jobUnbookmarkTask;
	private JobBookmarkTask jobBookmarkTask;
	
	private ScrollView scroller;
	
	/**
	 * Codes the handler switches on; each task's onPostExecute sends exactly one of them.
	 */
	private static final int MSG_RETRIEVE_JOB = 0;
	private static final int MSG_BOOKMARK_JOB = 1;
	private static final int MSG_UNBOOKMARK_JOB = 2;
	
	private Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.linkedin_jobdetails_main, container, false);
		
		jobid = getArguments().getString("JobId");
		logoString = getArguments().getString("Logo");
		
		bookmarkButton = (TextView)view.findViewById(R.id.jobSaveButton);
		
		scroller = (ScrollView)view.findViewById(R.id.scroller);
		// Kept hidden until updateJobDetail runs, so the empty placeholder views are never shown.
		scroller.setVisibility(View.INVISIBLE);
		
		jobTitle = (TextView)view.findViewById(R.id.linkedin_job_detail_row_jobTitle);
		jobCompanyInfo = (TextView)view.findViewById(R.id.linkedin_job_detail_row_jobCompany);
		joblocation = (TextView)view.findViewById(R.id.linkedin_job_detail_row_jobLocation);
		jobDescription = (TextView)view.findViewById(R.id.jobDescription);
		jobSkills = (TextView)view.findViewById(R.id.jobSkills);
		jobCompanyDescription = (TextView)view.findViewById(R.id.jobCompanyDescription);
		jobPosting = (TextView)view.findViewById(R.id.jobPosting);
		jobExperience = (TextView)view.findViewById(R.id.jobExperience);
		jobType = (TextView)view.findViewById(R.id.jobType);
		jobFunctions = (TextView)view.findViewById(R.id.jobFunctions);
		jobIndustries = (TextView)view.findViewById(R.id.jobIndustries);
		jobId = (TextView)view.findViewById(R.id.jobId);
		logo = (ImageView)view.findViewById(R.id.linkedin_job_detail_cover_image);
		
		context = (Context)this.getActivity();
		
		// All three tasks are created here so that onDestroy and the start guards can query their
		// status without null checks, even if a task never ran.
		jobretrieveTask = new JobRetrieveTask();
		jobUnbookmarkTask = new JobUnbookmarkTask();
		jobBookmarkTask = new JobBookmarkTask();
		
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Without a client no fetch starts, and the scroller stays invisible.
		if(client != null) {
			processConnect();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Only a task in the RUNNING state is cancelled; a cancelled AsyncTask does not call
		// onPostExecute, so no message reaches the handler after destroy.
		if(jobretrieveTask.isRunning()) {
			jobretrieveTask.cancel(true);
		}
		
		if(jobUnbookmarkTask.isRunning()) {
			jobUnbookmarkTask.cancel(true);
		}
		
		if(jobBookmarkTask.isRunning()) {
			jobBookmarkTask.cancel(true);
		}
		
	}
	
	protected void processConnect() {
        showProgress(true);
		
		// An AsyncTask instance can be executed only once, so a new one is built each time. The
		// condition is false only while the current task is RUNNING, so repeated resumes never
		// start a second fetch alongside it.
		if(!jobretrieveTask.isRunning() || jobretrieveTask.getStatus().equals(AsyncTask.Status.FINISHED) || jobretrieveTask.isCancelled()) {
			jobretrieveTask = new JobRetrieveTask();
			jobretrieveTask.execute();
		}
	}
	
	private void setBookmarkButton(boolean isBookmarked) {
		// getActivity() returns null once the fragment is detached; the button is left unchanged
		// in that case.
		if((LinkedInLanding)this.getActivity() != null) {
			if(isBookmarked) {
				bookmarkButton.setText(((LinkedInLanding)this.getActivity()).getString(R.string.linkedInUnbookmarkLabel));
				bookmarkButton.setOnClickListener(unbookMarkListener);
			} else {
				bookmarkButton.setText(((LinkedInLanding)this.getActivity()).getString(R.string.linkedInBookmarkLabel));
				bookmarkButton.setOnClickListener(bookMarkListener);
			}
		}
	}
	
	public void updateJobDetail() {
		scroller.setVisibility(View.VISIBLE);
		Log.d(TAG, "Job found: " + job.toString());
		
		if (logoString != null) {
			logo.setTag(logoString);
			Utils.displayImage(logoString, context, logo, new Utils.ImageConfig() {
				@Override
				public int getWidth() {
					// Converts 60 dp to pixels for the current screen; at density 2.0 this gives
					// 120.
					return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, context.getResources().getDisplayMetrics());
				}

				@Override
				public int getHeight() {
					return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, context.getResources().getDisplayMetrics());
				}

				@Override
				public boolean isFixAspect() {
					return false;
				}
				
			});
		} else {
			logo.setBackgroundResource(R.drawable.defaultface);
		}
		
		jobTitle.setText(job.getPosition().getTitle());
		jobCompanyInfo.setText(job.getCompany().getName());
		joblocation.setText(job.getLocationDescription());
		jobDescription.setText(Html.fromHtml(job.getDescription()));
		// Skills text comes back as HTML; when it is null, both the text and its header are
		// hidden.
		if(job.getSkillsAndExperience() == null) {
			jobSkills.setVisibility(View.GONE);
			view.findViewById(R.id.skillsHeader).setVisibility(View.GONE);
		} else {
			jobSkills.setText(Html.fromHtml(job.getSkillsAndExperience()));
			Linkify.addLinks(jobSkills, Linkify.ALL);
		}
		// company stays null when the job has no company id, so the company section is hidden.
		if(company != null && company.getDescription() != null) {
			jobCompanyDescription.setText(company.getDescription());
		} else {
			jobCompanyDescription.setVisibility(View.GONE);
			view.findViewById(R.id.companyHeader).setVisibility(View.GONE);
		}
		
		Time postingTime = new Time();
		postingTime.set(job.getPostingTimestamp());
		// Renders the posting timestamp as the full month name, the day and the four-digit year.
		jobPosting.setText(postingTime.format("%B %e, %Y"));
		
		// Only a null name hides the row; the job type object itself is dereferenced
		// unconditionally.
		if(job.getPosition().getJobType().getName() == null) {
			view.findViewById(R.id.jobRowType).setVisibility(View.GONE);
		} else {
			jobType.setText(job.getPosition().getJobType().getName());
		}
		if(job.getPosition().getExperienceLevel().getName() == null) {
			view.findViewById(R.id.jobRowExperience).setVisibility(View.GONE);
		} else {
			jobExperience.setText(job.getPosition().getExperienceLevel().getName());
		}
		
		
		List<JobFunction> functions = job.getPosition().getJobFunctions().getJobFunctionList();
		if(functions.isEmpty()) {
			view.findViewById(R.id.jobRowFunctions).setVisibility(View.GONE);
		} else {
			StringBuilder sb = new StringBuilder();
			// Joins the names with ", ", so functions "Sales" and "Marketing" become "Sales,
			// Marketing".
			for(int i = 0; i < functions.size(); i++) {
				if(i > 0) {
					sb.append(", ");
				}
				sb.append(functions.get(i).getName());
			}
			
			jobFunctions.setText(sb.toString());
		}
		
		// Uses the same comma-joining as the functions row.
		List<Industry> industries = job.getPosition().getIndustries().getIndustryList();
		if(industries.isEmpty()) {
			view.findViewById(R.id.jobRowIndustries).setVisibility(View.GONE);
		} else {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < industries.size(); i++) {
				if(i > 0) {
					sb.append(", ");
				}
				sb.append(industries.get(i).getName());
			}
			
			jobIndustries.setText(sb.toString());
		}
		
		jobId.setText(job.getId());
	
		setBookmarkButton(isJobBookmarked);
		
	}
	
	/**
	 * Every message ends in showProgress(false), including codes that match no branch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_RETRIEVE_JOB) {
				updateJobDetail();
			} else if(msg.what == MSG_BOOKMARK_JOB) {
				setBookmarkButton(true);
				Toast.makeText(JobDetailsFragment.this.getActivity(), JobDetailsFragment.this.getString(R.string.linkedInBookmarkMessage), Toast.LENGTH_LONG).show();
			} else if(msg.what == MSG_UNBOOKMARK_JOB){
				setBookmarkButton(false);
				Toast.makeText(JobDetailsFragment.this.getActivity(), JobDetailsFragment.this.getString(R.string.linkedInUnbookmarkMessage), Toast.LENGTH_LONG).show();
			}
			
			showProgress(false);
		}
	};
	
	private class JobRetrieveTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Only these job fields are requested, and updateJobDetail reads no other job fields.
			final Set<JobField> jobFields = new HashSet<JobField>();
			Collections.addAll(jobFields, JobField.ID, JobField.POSITION, JobField.POSITION_TITLE
					, JobField.DESCRIPTION, JobField.POSTING_TIMESTAMP, JobField.COMPANY_NAME
					, JobField.COMPANY_ID, JobField.LOCATION_DESCRIPTION, JobField.POSITION_INDUSTRIES
					, JobField.POSITION_JOB_FUNCTIONS, JobField.POSITION_JOB_TYPE, JobField.POSITION_EXPERIENCE_LEVEL
					, JobField.SKILLS_AND_EXPERIENCE);
			job = client.getJobById(jobid, jobFields);
			
			jobBookmarks = client.getJobBookmarks().getJobBookmarkList();
			// The loop checks every bookmark and does not stop at a match. Matching ignores case,
			// so "Ab12" matches jobid "ab12".
			for(JobBookmark jobBookmark : jobBookmarks) {
				if(jobBookmark.getJob().getId().equalsIgnoreCase(jobid)) {
					isJobBookmarked = true;
				}
			}
			
			// Only the company description is requested. The lookup is skipped when the job has no
			// company id.
			final Set<CompanyField> companyFields = new HashSet<CompanyField>();
			Collections.addAll(companyFields, CompanyField.DESCRIPTION);	
			if(job.getCompany().getId() != null) {
				company = client.getCompanyById(job.getCompany().getId(), companyFields);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Routes completion through the handler, so all view updates happen in handleMessage.
			handler.sendEmptyMessage(MSG_RETRIEVE_JOB);
		}
		
		/**
		 * PENDING and FINISHED both count as not running; only a task that has started and not yet
		 * completed returns true.
		 */
		public boolean isRunning() {
			return this.getStatus().equals(Status.RUNNING);
		}
	}
	
	private class JobUnbookmarkTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// When this completes, MSG_UNBOOKMARK_JOB makes the handler switch the button back to
			// bookmarking.
			client.unbookmarkJob(jobid);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			handler.sendEmptyMessage(MSG_UNBOOKMARK_JOB);
		}
		
		public boolean isRunning() {
			return this.getStatus().equals(Status.RUNNING);
		}
	}
	
	private class JobBookmarkTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			client.bookmarkJob(jobid);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			handler.sendEmptyMessage(MSG_BOOKMARK_JOB);
		}
		
		public boolean isRunning() {
			return this.getStatus().equals(Status.RUNNING);
		}
	}
	
	/**
	 * setBookmarkButton attaches this listener while the job is not bookmarked. After a successful
	 * call, the handler swaps in unbookMarkListener.
	 */
	private View.OnClickListener bookMarkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showProgress(true);
			
			// Follows the same start rule as processConnect: a fresh task runs unless the current
			// one is RUNNING. The progress indicator is still shown while a task is already
			// running, and that task's completion clears it.
			if(!jobBookmarkTask.isRunning() || jobBookmarkTask.getStatus().equals(AsyncTask.Status.FINISHED) || jobBookmarkTask.isCancelled()) {
				jobBookmarkTask = new JobBookmarkTask();
				jobBookmarkTask.execute();
			}
		}
	};
	
	/**
	 * Mirrors bookMarkListener. Its task ends in MSG_UNBOOKMARK_JOB, which restores
	 * bookMarkListener.
	 */
	private View.OnClickListener unbookMarkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showProgress(true);		
			if(!jobUnbookmarkTask.isRunning() || jobUnbookmarkTask.getStatus().equals(AsyncTask.Status.FINISHED) || jobUnbookmarkTask.isCancelled()) {
				jobUnbookmarkTask = new JobUnbookmarkTask();
				jobUnbookmarkTask.execute();
			}
		}
	};
	
}
