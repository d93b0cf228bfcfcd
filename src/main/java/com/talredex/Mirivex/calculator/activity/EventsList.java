/*
 * Shows the score table for one fitness event from CalculatorDB and highlights the row that
 * matches the caller's score, or its age for walk rows. onCreate reads the event, gender, age,
 * score and earlier choices from the launching intent, wires the checkbox and radio listeners, and
 * restores their states. The altitude, walk and radio listeners and onResume call
 * toggleRunTimeWalkTime. That method picks a query from the checkbox combination, stores the rows
 * in the shared listData field and attaches a new CalculatorAdapter, which reads listData,
 * currentScore, age and collon. Both back paths return the exemption, walk and altitude group
 * choices as a RESULT_OK intent and finish.
 */
package com.talredex.Mirivex.calculator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.calculator.CalculatorDB;
import com.talredex.Mirivex.calculator.model.ScoreData;

import java.util.List;

public class EventsList extends BaseFrameActivity {

    RecyclerView recyclerView = null;
    /**
     * Rows shown in the table. toggleRunTimeWalkTime replaces them and CalculatorAdapter reads
     * them at bind time, so an adapter is attached only while this is non-null.
     */
    List<ScoreData> listData = null;
    String eventName,gender,age,descriptionText;
    /**
     * Starts as the intent's "score" value, is then replaced by the first matched row's low bound,
     * and is used to highlight every non-walk row whose inclusive low-high range contains it.
     */
    double currentScore ;
    RadioGroup radioGroup;
    TextView listHeader , tvDescription ,listHeaderScore;
    CheckBox checkBoxExemption, checkBoxWalk,checkBoxAltitude;
    View layoutWalk;
    /**
     * Suffix added after each bound; onCreate sets it to a double quote for Body Comp, and it
     * stays empty for other events.
     */
    String collon="";
    /**
     * Altitude group number parsed from the checked radio button's tag. It defaults to 1 and is
     * returned to the caller only while the altitude box is checked.
     */
    int selectedRadioButton =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.calculator_event_list_activity);

        tvDescription = findViewById(R.id.tv_short_description);
        // With no extras, only the view lookups run. eventName stays null, so
        // toggleRunTimeWalkTime runs no query and the table stays empty.
        Bundle bundle = getIntent().getExtras();

        checkBoxExemption = findViewById(R.id.checkbox_pft_exception);
        checkBoxWalk = findViewById(R.id.checkbox_pft_exception_walk);
        checkBoxAltitude = findViewById(R.id.checkbox_tv_altitude);
        radioGroup = findViewById(R.id.radio_group_altitude_adjustment);

        listHeader = findViewById(R.id.tv_header_title);

        listHeaderScore = findViewById(R.id.tv_header_score);
        layoutWalk = findViewById(R.id.layout_walk);

        recyclerView = findViewById(R.id.calc_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        //Get data through bundle
        if(bundle != null){
            eventName = bundle.getString("event"); //Get Event name
            gender = bundle.getString("gender"); //Get Gender
            age = bundle.getString("age"); //Get Age
            currentScore = bundle.getDouble("score", 0);//Get Score


            CalculatorDB calculatorDB = new CalculatorDB(this); //Initialize DB Helper


            // set Event Name as Header
            setActivityTitle(eventName);
            tvDescription.setVisibility(View.VISIBLE);


            // A non-empty age is also needed later, because the adapter parses it as a double to
            // highlight walk rows.
            if(age == null || age.isEmpty()) { //Check age does not empty
                age = "0"; // placed default age value
            }

            // The score is passed as text built by concatenating a double, so a score of 72 is
            // sent as "72.0".
            List<ScoreData>list = calculatorDB.getEventScore(gender,age,eventName,currentScore+"");

            // Placed dynamic value and hide or show view
            if(eventName.equalsIgnoreCase("Body Comp")){

                descriptionText = getResources().getString(R.string.body_comp_short_description);


            }
            else if(eventName.equalsIgnoreCase("Run Time") ||
                    eventName.equalsIgnoreCase("Walk Time") ){


                checkBoxAltitude.setVisibility(View.VISIBLE);
                // An altitude adjustment and the exemption exclude each other, so checking
                // altitude clears the exemption box. Unchecking it only hides the group options
                // and rebuilds the table.
                checkBoxAltitude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            checkBoxExemption.setChecked(false);
                        }
                        findViewById(R.id.layout_pft_altitude_options).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        toggleRunTimeWalkTime();
                    }
                });

                // A resource flag decides whether the walk alternative and the altitude group
                // restore are offered at all.
                if (getResources().getBoolean(R.bool.showExemptionPFT)) {
                    descriptionText = getResources().getString(R.string.run_time_short_description);

                    layoutWalk.setVisibility(View.VISIBLE);
                    checkBoxWalk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                checkBoxExemption.setChecked(false);
                            }

                            toggleRunTimeWalkTime();
                        }
                    });

                    // The listener is set before the restore, so restoring a true value fires it
                    // and rebuilds the table at once.
                    checkBoxWalk.setChecked(bundle.getBoolean("walk_exemption", false));

                    findViewById(R.id.layout_pft_altitude).setVisibility(View.VISIBLE);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // find which radio button is selected
                            RadioButton radioButton = radioGroup.findViewById(group.getCheckedRadioButtonId());
                            if (radioButton != null) { // nothing may be checked
                                selectedRadioButton = Integer.parseInt(radioButton.getTag().toString());
                                toggleRunTimeWalkTime();
                            }
                        }
                    });


                    // Reads the same "group" key that sendResult writes, where 0 means no altitude
                    // adjustment. Values 1 to 4 check option1 to option4.
                    int selectedOption = getIntent().getIntExtra("group", 0);
                    if (selectedOption > 0) {
                        switch (selectedOption) {
                            case 4:
                                radioGroup.check(R.id.option4);
                                break;
                            case 3:
                                radioGroup.check(R.id.option3);
                                break;
                            case 2:
                                radioGroup.check(R.id.option2);
                                break;
                            case 1:
                                radioGroup.check(R.id.option1);
                                break;
                        }

                        // The radio button is checked before the altitude box so that
                        // selectedRadioButton already holds the restored group when the altitude
                        // listener queries the table.
                        checkBoxAltitude.setChecked(true);
                    }
                }else{
                    descriptionText = getResources().getString(R.string.run_time_short_description);
                }


                // Choosing the exemption clears walk and altitude. Their own listeners then
                // rebuild the table as plain Run Time, and they never re-check this box, so the
                // calls do not loop.
                checkBoxExemption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            checkBoxWalk.setChecked(false);
                            checkBoxAltitude.setChecked(false);
                        }
                    }
                });




            }
            else if(eventName.equalsIgnoreCase("Push-ups")){
                descriptionText = getResources().getString(R.string.push_up_short_description);

            }
            else if(eventName.equalsIgnoreCase("Sit-ups")) {
                descriptionText = getResources().getString(R.string.sit_up_short_description);

            }


            //Getting current user score
            if(list != null){
                // From here on, highlighting compares rows against the first returned row's low
                // bound rather than the raw score that was passed in.
                currentScore = list.get(0).getLow();
            }


            if(eventName.equalsIgnoreCase("Body Comp")){
                collon = "\"";

            }




            // The exemption is restored last, so when it is true its listener clears any walk or
            // altitude state restored above. For events without that listener this only sets the
            // box.
            checkBoxExemption.setChecked(bundle.getBoolean("exemption", false));
            listHeader.setText(eventName);
        }
    }

    /**
     * Checkbox priority: both boxes give the altitude-adjusted Walk Time table, walk alone gives
     * the alternative walk list, altitude alone gives the altitude-corrected Run Time table, and
     * neither gives the original event with group 0. A null result detaches the adapter, because
     * the adapter dereferences listData.
     */
    private void toggleRunTimeWalkTime() {
        // if we have options selected for run time, we need to adjust for this.
        // We need to adjust for altitude, walk time, and for both...
        if(checkBoxAltitude.isChecked() && checkBoxWalk.isChecked()){
            setActivityTitle("Walk Time");
            listHeader.setText("Walk Time");
            listHeaderScore.setText("Age");
            tvDescription.setText(getResources().getString(R.string.run_time_walk_short_description));
            if(eventName != null){
                listData = new CalculatorDB(this).getEventsList("Walk Time",
                        gender,age,selectedRadioButton);
                if(listData !=  null){
                    recyclerView.setAdapter(new CalculatorAdapter());
                } else {
                    recyclerView.setAdapter(null);
                }
            }
        } else if(checkBoxWalk.isChecked()){
            setActivityTitle("Walk Time");
            listHeader.setText("Walk Time");
            listHeaderScore.setText("Age");
            tvDescription.setText(getResources().getString(R.string.run_time_walk_short_description));
            if(eventName != null){
                listData = new CalculatorDB(this).getAlternativeWalkList("Walk Time",
                        gender,age,selectedRadioButton);
                if(listData !=  null){
                    recyclerView.setAdapter(new CalculatorAdapter());
                } else {
                    recyclerView.setAdapter(null);
                }
            }
        } else if(checkBoxAltitude.isChecked()){
            setActivityTitle("Run Time");
            listHeader.setText("Run Time");
            listHeaderScore.setText("Score");
            tvDescription.setText(getResources().getString(R.string.run_time_walk_short_description));
            if(eventName != null){
                listData = new CalculatorDB(this).getEventsWithAltitudeCorrection("Run Time",
                        gender,age,selectedRadioButton);
                if(listData !=  null){
                    recyclerView.setAdapter(new CalculatorAdapter());
                } else {
                    recyclerView.setAdapter(null);
                }
            }
        } else{
            setActivityTitle(eventName);
            listHeader.setText(eventName);
            listHeaderScore.setText("Score");
            tvDescription.setText(descriptionText);
            if(eventName != null){
                listData = new CalculatorDB(this).getEventsList(eventName,
                        gender,age,0);
                if(listData !=  null){
                    recyclerView.setAdapter(new CalculatorAdapter());
                } else {
                    recyclerView.setAdapter(null);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The table is rebuilt on every resume, which is also how it first appears when restoring
        // the checkboxes fires no listener.
        toggleRunTimeWalkTime();
    }

    @Override
    protected void onBackButtonPressed(View v) {
        sendResult();
    }

    /**
     * The reply uses the keys "enabled", "walk_enabled" and "group", whatever the boxes show at
     * that moment.
     */
    private void sendResult() {
        Intent intent = new Intent();
        intent.putExtra("enabled", checkBoxExemption.isChecked());
        intent.putExtra("walk_enabled", checkBoxWalk.isChecked());

        int selectedOption;
        // Sending 0 when altitude is off matches onCreate, which skips the group restore for 0.
        if(checkBoxAltitude.isChecked()){
            selectedOption = selectedRadioButton;
        } else {
            selectedOption = 0;
        }

        intent.putExtra("group", selectedOption);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        sendResult();
    }

    /**
     * Fills each row from listData, using a layout that depends on the row's event name, and
     * highlights the matching row.
     */
    class CalculatorAdapter extends RecyclerView.Adapter<CalculatorAdapter.ViewHolder>{

        @Override
        public CalculatorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calc_list_item_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CalculatorAdapter.ViewHolder holder, int position) {
            double score = listData.get(position).getScore();
            double low = listData.get(position).getLow();
            double high = listData.get(position).getHigh();
            String event = listData.get(position).getEvent();

            // Walk Time rows use age bounds as their range and the walk time as their value.
            if (event.equalsIgnoreCase("Walk Time")) {
                low = listData.get(position).getAgeLow();
                high = listData.get(position).getAgeHigh();
                score = listData.get(position).getWalkTime();
            }

            // For example, low 70.0 and high 74.0 give "70.0 - 74.0", and equal bounds give just
            // "70.0". For Body Comp each bound is followed by a quote.
            String composition = low + collon + (low == high? "" : " - " + high + collon);

            holder.tvPoints.setText(score + "");

            if(event.equalsIgnoreCase("Walk Time")){
                composition.replace(".", ":");
                // For Walk Time the columns swap: the age bounds, truncated to int, go in the
                // points view, so 30.0 to 39.0 reads "30 - 39". The walk time goes in the
                // composition view, so 15.3 reads "15:3".
                composition = ((int)low)+ collon + (low == high? "" : " - " + ((int)high) + collon );
                holder.tvPoints.setText(composition);
                holder.tvComposition.setText(String.valueOf(score).replace(".", ":"));
                // The last row is open-ended and shows only its lower bound, such as "≥60.0".
                if(position == listData.size() -1) {
                    holder.tvPoints.setText("≥" + low);
                }
            } else if(event.equalsIgnoreCase("Run Time")){
                // Run Time ranges show colons, so 9.45 - 10.0 reads "9:45 - 10:0".
                composition = composition.replace(".", ":");
                holder.tvPoints.setText(score + "");
                holder.tvComposition.setText(composition);
                if(position == listData.size() -1) {
                    holder.tvComposition.setText("≥" + low);
                }
            } else {
                holder.tvPoints.setText(score + "");
                holder.tvComposition.setText(composition);

                if(position == listData.size() -1) {
                    holder.tvComposition.setText("≥" + low + collon);
                }
            }

            // Styling is reset on every bind because row views are recycled. Otherwise a highlight
            // or hidden divider from an earlier position would carry over.
            holder.tvPoints.setCompoundDrawables(null, null, null, null);
            ((RelativeLayout.LayoutParams) holder.divider.getLayoutParams()).setMargins(10, 0, 10, 0);
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider.setBackgroundColor(getResources().getColor(R.color.pft_text_gray));
            holder.row.setBackgroundColor(getResources().getColor(R.color.transparent));
            if (event.equalsIgnoreCase("Walk Time")) {
                // Walk rows are highlighted by the caller's age, with both bounds inclusive.
                if (Double.parseDouble(age) >= low && Double.parseDouble(age) <= high) {
                    holder.row.setBackgroundColor(getResources().getColor(R.color.pft_selected_row));
                }
            } else {
                if (currentScore >= low && currentScore <= high) {
                    holder.row.setBackgroundColor(getResources().getColor(R.color.pft_selected_row));
                }
            }

            // The first row has no divider above it.
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return listData.size();
        }

        /**
         * Keeps the row view, divider and both text views so each bind avoids repeated view
         * lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            View row;
            TextView tvPoints;
            TextView  tvComposition;
            View divider;


            public ViewHolder(View itemView) {
                super(itemView);

                this.row = itemView;
                this.divider = itemView.findViewById(R.id.last_row_divider);
                tvComposition = itemView.findViewById(R.id.tv_calc_item_composition);
                tvPoints = itemView.findViewById(R.id.tv_calc_item_points);

            }
        }
    }
}
