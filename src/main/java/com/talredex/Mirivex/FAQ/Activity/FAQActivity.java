/*
 * Shows FAQ questions that expand to reveal their answers, built from a serialized FAQData passed
 * in the launching intent. onCreate reads the module id, submodule id, title and optional
 * category, narrows the questions to that category and picks a header image. setView then hands
 * the questions to FAQListAdapter keyed by position.
 */
package com.talredex.Mirivex.FAQ.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FAQ.FAQListAdapter;
import com.talredex.Mirivex.FAQ.Model.FAQData;
import com.talredex.Mirivex.FAQ.Model.FAQItem;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.LinkedHashMap;

public class FAQActivity extends BaseFrameActivity {
	FAQData data = new FAQData();
	String categoryId;
	ExpandableListView expListView;
	ImageView header;
	private int mId;
	private int smid;
	protected String mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.faq_question_layout);
		mId = getIntent().getExtras().getInt("ModuleID");
		// A missing SubModuleID reads as 0, which means no submodule, so the header falls back to
		// the module id.
		smid = getIntent().getExtras().getInt("SubModuleID",0);
		
		String title = getIntent().getStringExtra("Title");

		if (title == null) {
			setActivityTitle("FAQ");
		} else {
			setActivityTitle(title);
		}
		
		expListView = (ExpandableListView) findViewById(R.id.faq_questions_listview);
		FAQData data = (FAQData) getIntent().getExtras().getSerializable("questions");
		categoryId = getIntent().getExtras().getString("category", null);
		// With no category extra every question is shown; otherwise only questions whose category
		// id matches, ignoring case, are copied into a fresh FAQData.
		if (TextUtils.isEmpty(categoryId)) {
			this.data = data;
		} else {
			this.data = new FAQData();
			for (FAQItem page : data.getQuestions()) {
				if (page.getCategoryId().equalsIgnoreCase(categoryId)) {
					this.data.getQuestions().add(page);
				}
			}
		}
		mid = String.valueOf(mId);
		Drawable b;
		header = (ImageView) findViewById(R.id.faqheader);

		// Example: module 5 with submodule 3 looks up faqheader_3, and module 5 with submodule 0
		// looks up faqheader_5. The FAQ module itself or a non-positive id uses plain faqheader,
		// and a null drawable hides the header.
		if ((mId != ActivityPicker.FAQ) && (mId > 0)) {
			if (smid > 0) {
				b = Utils.getCustomDrawable(context, "faqheader_" + smid);
			} else {
				b = Utils.getCustomDrawable(context, "faqheader_" + mid);
			}
		} else {
				b = Utils.getCustomDrawable(context, "faqheader");
		}
		if (b != null) {
			header.setVisibility(View.VISIBLE);
			header.setImageDrawable(b);
		} else  {
			header.setVisibility(View.GONE);
		}
		
		setView();
	}

	private void setView() {
		// Keys run 0, 1, 2 in question order because the adapter looks items up by group position.
		LinkedHashMap<Integer, FAQItem> nameList = new LinkedHashMap<Integer, FAQItem>();
		int index = 0;
		for (FAQItem page : data.getQuestions()) {
			nameList.put(index, page);
			index++;
		}
		FAQListAdapter adapter = new FAQListAdapter(context, nameList);
		expListView.setAdapter(adapter);
	}
}
