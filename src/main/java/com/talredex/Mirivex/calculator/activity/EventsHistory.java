/*
 * Shows the calculator records saved in CalculatorDB, one row per record with its date and total
 * score. Tapping a row's date opens PFT_Calculator for that record in history mode. When that
 * screen returns RESULT_OK, this activity also returns RESULT_OK, passing back the age and gender
 * of the tapped record, and then finishes. The list is reloaded from the database on each resume.
 */
package com.talredex.Mirivex.calculator.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.calculator.CalculatorDB;
import com.talredex.Mirivex.calculator.model.MyScore;

import java.util.List;

public class EventsHistory extends BaseFrameActivity {

	Context context;
	private Drawable rowArrowIcon;
	RecyclerView recyclerView=null;
	List<MyScore> listData=null;
	/**
	 * Age and gender of the last tapped row. They are set in the click listener and read in
	 * onActivityResult.
	 */
	String age="",gender="";
	CalculatorAdapter adapter=null;

	CalculatorDB db=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.calculator_event_list_activity);
		findViewById(R.id.calc_list_header).setVisibility(View.GONE);
		setActivityTitle("History");
		findViewById(R.id.checkbox_holder).setVisibility(View.GONE);
		context=this;
		recyclerView=(RecyclerView)findViewById(R.id.calc_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		rowArrowIcon = this.getResources().getDrawable(R.drawable.arrow_forward);
		db=new CalculatorDB(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume shows changes made while another screen was open. A null result
		// removes the adapter, while an empty list gives zero rows.
		listData=db.getSavedRecords();
		if(listData!=null) {
			adapter = new CalculatorAdapter();
			recyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			recyclerView.setAdapter(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; any RESULT_OK result sends the stored age and gender back
		// and closes this screen.
		if(resultCode== RESULT_OK) {
			Intent i=new Intent();
			i.putExtra("age",age);
			i.putExtra("gender",gender);
			setResult(RESULT_OK,i);
			finish();
		}
	}

	/**
	 * Reads the outer listData directly. It is installed only when listData is non-null, so
	 * getItemCount never sees null.
	 */
	class CalculatorAdapter extends RecyclerView.Adapter<CalculatorAdapter.ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calc_list_item_row, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			String dated=listData.get(position).getDated();
			double totalScore=listData.get(position).getTotalScore();
			holder.tvComposition.setText(dated);
			holder.tvPoints.setText(totalScore + "");

			// Only row 0 hides its divider.
			if (position == 0) {
				holder.divider.setVisibility(View.GONE);
			}
			holder.tvPoints.setCompoundDrawablesWithIntrinsicBounds(null, null, rowArrowIcon, null);
			// Clears any listener on the points view, since holders are reused between rows.
			holder.tvPoints.setOnClickListener(null);

			holder.tvComposition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context,PFT_Calculator.class);
					// MyScore must be Serializable or Parcelable for this putExtra overload to
					// compile.
					i.putExtra("score",listData.get(position));
					i.putExtra("history",true);
					startActivityForResult(i, 108);
					// These are stored after the activity is started, but still before its result
					// can arrive. The age is converted to text by concatenation.
					age=""+listData.get(position).getAge();
					gender=listData.get(position).getGender();
				}
			});
		}

		@Override
		public int getItemCount() {
			return listData.size();
		}
		class ViewHolder extends RecyclerView.ViewHolder {

			View row;
			View divider;
			TextView tvComposition;
			TextView tvPoints;


			public ViewHolder(View row) {
				super(row);
				this.row = row;
				this.divider = row.findViewById(R.id.last_row_divider);
				this.tvComposition = (TextView) row.findViewById(R.id.tv_calc_item_composition);
				this.tvPoints = (TextView) row.findViewById(R.id.tv_calc_item_points);
			}
		}
	}

}
