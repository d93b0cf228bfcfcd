/*
 * Landing screen for the faith-service submodules. When setList receives SubModuleData, entries
 * coded "faith_service_quote" become pages in a swipeable quote flipper, and the other enabled
 * entries fill a RecyclerView list. Tapping an item launches the activity mapped to its code in
 * activites, downloads a PDF, or uses the intent from parseItemClick. Swipes on the flipper go
 * through a GestureDetector backed by QuoteGestures. A boolean resource hides the flipper.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Contact.Activity.ContactFormActivity;
import com.talredex.Mirivex.FaithService.Utils.QuoteGestures;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaithServiceLanding extends AbstractFramedSubModule {
    /**
     * Read from the militaryfaithheader resource; when true the quote flipper is hidden.
     */
    private boolean militaryheader;
    private ViewFlipper quoteFlipper;
    private GestureDetector gesturesListener;
    /**
     * Maps code identifiers to launch targets. The lookup in onItemClickListener is exact and
     * case-sensitive, unlike the case-insensitive matching in getListIcons.
     */
    protected HashMap<String, Class<? extends Activity>> activites = new HashMap<>();
    /**
     * Filled in setList and also passed to the Bible screen as the "quotes" extra; nothing in this
     * class clears it.
     */
    private ArrayList<String> quoteList = new ArrayList<>();
    private RecyclerView faithservice_landing_listlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.faithservice_faithservicelanding_main);
        faithservice_landing_listlayout = (RecyclerView) findViewById(R.id.faithservice_landing_listlayout);
        faithservice_landing_listlayout.setLayoutManager(new LinearLayoutManager(this));
        quoteFlipper = (ViewFlipper) findViewById(R.id.faithservice_quote_quoteflipper);
        // QuoteGestures receives the flipper so it can change pages; touches reach it through
        // fliperTouchListener.
        gesturesListener = new GestureDetector(context, new QuoteGestures(context, quoteFlipper));
        quoteFlipper.setOnTouchListener(fliperTouchListener);
        ThemeManager.changeImageView((ImageView)findViewById(R.id.chaplain_landing_logo_new), "chaplain_landing_logo_new");
        Utils.enableFocus(context, quoteFlipper);

        militaryheader =  getResources().getBoolean(R.bool.militaryfaithheader);
        if (!militaryheader) {
            quoteFlipper.setVisibility(View.VISIBLE);
        } else {
            quoteFlipper.setVisibility(View.GONE);
        }
        setActivities();
    }

    /**
     * Fallback icon for list rows whose submodule has no remote icon. Matching ignores case, and
     * any unknown code, including an empty one, gets the links icon.
     */
    protected Drawable getListIcons(String CodeIdetifier) {
        if (CodeIdetifier.equalsIgnoreCase("admissions_find")) {
            return Utils.getDrawable(context, null, R.drawable.faithservice_prayer);
        } else if (CodeIdetifier.equalsIgnoreCase("faith_service_saint")) {
            return Utils.getDrawable(context, null, R.drawable.faithservice_saint);
        } else if (CodeIdetifier.equalsIgnoreCase("faith_service_daily_readings")) {
            return Utils.getDrawable(context, null, R.drawable.faithservice_readings);
        } else if (CodeIdetifier.equalsIgnoreCase("faith_service_the_bible")) {
            return Utils.getDrawable(context, null, R.drawable.faithservice_bible);
        } else if (CodeIdetifier.equalsIgnoreCase("faith_service_mass_schedule")) {
            return Utils.getDrawable(context, null, R.drawable.faithservice_mass);
        } else if (CodeIdetifier.equalsIgnoreCase("faith_service_contact_campus_ministries")) {
            return Utils.getDrawable(context, null, R.drawable.faithservice_contact);
        } else if (CodeIdetifier.equalsIgnoreCase("faith_service_resources")) {
            return Utils.getDrawable(context, null, R.drawable.faithservice_resources);
        } else if (CodeIdetifier.equalsIgnoreCase("faith_service_video")) {
            return Utils.getDrawable(context, null, R.drawable.videos_icon);
        } else {
            return Utils.getDrawable(context, null, R.drawable.faithservice_links);
        }
    }

    protected void setActivities() {
        ApplicationController controller = ((ApplicationController) getApplication());
        // Each entry passes the code and a default class to getCustomClasses, and the returned
        // class is what is stored. Both contact-form codes default to ContactFormActivity.
        activites.put("faith_service_prayers", controller.getCustomClasses("faith_service_prayers", FaithPrayer.class));
        activites.put("faith_service_saint", controller.getCustomClasses("faith_service_saint", FaithSaintLanding.class));
        activites.put("faith_service_daily_readings", controller.getCustomClasses("faith_service_daily_readings", DailyReadings.class));
        activites.put("faith_service_the_bible", controller.getCustomClasses("faith_service_the_bible", FaithBible.class));
        activites.put("faith_service_mass_schedule", controller.getCustomClasses("faith_service_mass_schedule", FaithSchedule.class));
        activites.put("faith_service_contact_campus_ministries", controller.getCustomClasses("faith_service_contact_campus_ministries", FaithContactList.class));
        activites.put("admissions_contact_form", controller.getCustomClasses("admissions_contact_form", ContactFormActivity.class));
        activites.put("faith_contact_form", controller.getCustomClasses("faith_contact_form", ContactFormActivity.class));
        activites.put("faith_service_religiousbooks", controller.getCustomClasses("faith_service_religiousbooks", ReligiousBooksActivity.class));
        activites.put("faith_service_bulletins", controller.getCustomClasses("faith_service_bulletins", Bulletins.class));
    }

    @Override
    protected String getDefaultParam() {
        return "35";
    }

    @Override
    protected String getDefaultTitle() {
        return getResources().getString(R.string.faithservice_heading);
    }

    /**
     * Quote entries are collected whether or not they are enabled; other entries are kept only
     * when enabled, in their original order.
     */
    @Override
    protected void setList(SubModuleData subModulesList) {
        List<SubModuleData.SubModule> submodule = new ArrayList<>();
        for (SubModuleData.SubModule subModule : subModulesList.getSubModules()) {
            if (subModule.getCodeIdentifier().equalsIgnoreCase("faith_service_quote")) {
                quoteList.add(subModule.getTitle());
            } else if (subModule.isEnabled()) {
                submodule.add(subModule);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(FaithServiceLanding.this);
        // Pages are rebuilt from the whole quoteList each time, so the flipper shows every quote
        // collected so far.
        quoteFlipper.removeAllViews();
        TextView quote;

            for (String quoteStr : quoteList) {
                quote = (TextView) inflater.inflate(R.layout.faithservice_bible_quote_row, null);
                quote.setText(processQuote(quoteStr));
                // Right gravity sets the block's default alignment; processQuote can add its own
                // alignment span inside the text.
                quote.setGravity(Gravity.RIGHT);
                quoteFlipper.addView(quote);
            }


        // A new adapter replaces any previous one, and the spinner is hidden once the list is set.
        FaithListAdapter listAdapter = new FaithListAdapter(submodule);
        faithservice_landing_listlayout.setAdapter(listAdapter);
        progressBar.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    private class FaithListAdapter extends RecyclerView.Adapter<FaithListAdapter.ItemView> {

        /**
         * Not read anywhere in this class.
         */
        protected boolean isThemesEnabled = false;
        protected List<SubModuleData.SubModule> items;

        private FaithListAdapter(List<SubModuleData.SubModule> items) {
            this.items = items;
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @NonNull
        @Override
        public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faithservice_faithservicelanding_row, parent, false);
            return new ItemView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemView holder, int position) {
            final SubModuleData.SubModule subModule = items.get(position);
            // A non-empty remote icon URL is loaded through Utils.displayImage; otherwise the
            // local icon from getListIcons is used.
            if (!TextUtils.isEmpty(subModule.getIcon()))
                Utils.displayImage(items.get(position).getIcon(), context, holder.icon, null);
            else holder.icon.setImageDrawable(getListIcons(subModule.getCodeIdentifier()));

            holder.title.setText(subModule.getTitle());
            // The position is captured when the row is bound, and the click reads the submodule at
            // that position from items.
            holder.itemView.setOnClickListener(v -> {
                onItemClickListener(position);
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Mapped codes get an intent with the "Title" and "Url" extras, and the Bible also gets
         * the quotes. Unmapped codes either download a PDF and stop, or use parseItemClick's
         * intent, where null means nothing is launched. Every launched intent gets the module and
         * submodule ids and is logged to the tracker.
         */
        private void onItemClickListener(int position) {
            Intent i;
            final SubModuleData.SubModule subModule = items.get(position);
            if (activites.containsKey(subModule.getCodeIdentifier())) {
                i = new Intent(FaithServiceLanding.this, activites.get(subModule.getCodeIdentifier()));
                i.putExtra("Title", subModule.getTitle());
                i.putExtra("Url", subModule.getFeedURL());
                if (subModule.getCodeIdentifier().equalsIgnoreCase("faith_service_the_bible")) {
                    i.putExtra("quotes", quoteList);
                }
            } else {
                // The PDF check runs only for unmapped codes, so a mapped code with a PDF URL
                // still opens its activity.
                if (isPdf(subModule.getFeedURL(), false)) {
                    Utils.downloadPdf(FaithServiceLanding.this.context, subModule.getFeedURL());
                    return;
                }
                i = parseItemClick(subModule);
                if (i == null) return;
            }
            i.putExtra("ModuleID", ActivityPicker.FAITHSERVICE);
            i.putExtra("SubModuleID", subModule.getSubModuleID());
            startActivityForResult(i, 0);
            ApplicationController.sendTrackerEvent("FaithService", "Selected Module", subModule.getTitle(), 0);
        }

        private class ItemView extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView title;

            private ItemView(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.ui_curvedlist_icon);
                title = (TextView) itemView.findViewById(R.id.ui_curvedlist_title);
            }
        }
    }

    /**
     * Converts the HTML quote to styled text and gives the first StyleSpan that getSpans returns
     * (from tags such as <b> or <i>) an opposite-side alignment. In left-to-right text that pushes
     * the styled part, such as an attribution, to the right.
     */
    private CharSequence processQuote(String quoteText) {

        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(quoteText));
        // The trailing space makes spanEnd + 1 below stay within the text even when the styled
        // span ends at the last character.
        builder.append(" ");
        StyleSpan[] styleSpans = builder.getSpans(0, builder.length(), StyleSpan.class);
        if (styleSpans.length >= 1) {
            StyleSpan styleSpan = styleSpans[0];
            int spanStart = builder.getSpanStart(styleSpan);
            int spanEnd = builder.getSpanEnd(styleSpan);
            builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), spanStart, spanEnd + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * The field initializer runs at construction, before onCreate, but gesturesListener is only
     * read at touch time, after onCreate has set it.
     */
    private View.OnTouchListener fliperTouchListener = (v, event) -> gesturesListener.onTouchEvent(event);
}
