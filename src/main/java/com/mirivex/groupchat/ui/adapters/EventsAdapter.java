/*
 * Feeds a RecyclerView with a mixed list of header, event, subscribe and footer entries, and picks
 * a row layout from the runtime class of each ListItem. getItemViewType maps the item at a
 * position to one of four int codes. onCreateViewHolder inflates the matching layout into a
 * holder, and onBindViewHolder casts the same item back and fills that holder's views. Event rows
 * turn the event's stored display time into month, day and weekday text, and, when showDetails is
 * on, show a result badge, a status label or the venue lines. Taps on the subscribe row's two
 * links go to the listener passed in at construction.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivex.groupchat.listeners.OnEventFooterItemClickListener;
import com.mirivex.groupchat.mvp.data.FooterItem;
import com.mirivex.groupchat.mvp.data.GroupEvents;
import com.mirivex.groupchat.mvp.data.HeaderItem;
import com.mirivex.groupchat.mvp.data.ListItem;
import com.mirivex.groupchat.mvp.data.SubscribeItem;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; all
     * three switch on these same values, so a code added in one must be handled in the others.
     */
    private final int HEADER = 1;
    private final int ITEM = 2;
    private final int FOOTER = 3;
    private final int SUBSCRIBE = 4;

    /**
     * Kept by reference, not copied, so changes the owner makes to this list show up in
     * getItemCount and binding once the RecyclerView is notified.
     */
    private List<ListItem> mListItems;
    /**
     * When false, event rows skip the result and status logic, and the time, venue and on-site
     * lines are hidden instead of filled.
     */
    private boolean showDetails = true;
    /**
     * May be null; both click handlers on the subscribe row check for null before calling it.
     */
    private OnEventFooterItemClickListener onEventFooterItemClickListener;

    /**
     * With this constructor, event details are shown by default.
     */
    public EventsAdapter(List<ListItem> mListItems, OnEventFooterItemClickListener onEventFooterItemClickListener) {
        this.mListItems = mListItems;
        this.onEventFooterItemClickListener = onEventFooterItemClickListener;
        showDetails = true;
    }

    public EventsAdapter(List<ListItem> mListItems, OnEventFooterItemClickListener onEventFooterItemClickListener, boolean showDetails) {
        this.mListItems = mListItems;
        this.onEventFooterItemClickListener = onEventFooterItemClickListener;
        this.showDetails = showDetails;
    }

    /**
     * Inflates one layout per view-type code; any other code falls back to the event row layout,
     * which matches the ITEM default in getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case HEADER:
                view = layoutInflater.inflate(R.layout.header_item, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case ITEM:
                view = layoutInflater.inflate(R.layout.groupchat_events_row, parent, false);
                holder = new ViewHolder(view);
                break;
            case FOOTER:
                view = layoutInflater.inflate(R.layout.footer_item, parent, false);
                holder = new FooterViewHolder(view);
                break;
            case SUBSCRIBE:
                view = layoutInflater.inflate(R.layout.subscribe_item, parent, false);
                holder = new SubscribeViewHolder(view);
                break;
            default:
                view = layoutInflater.inflate(R.layout.groupchat_events_row, parent, false);
                holder = new ViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * The code comes from the item's class, tested in the order HeaderItem, GroupEvents.Event,
     * SubscribeItem, FooterItem; an item of any other class is reported as ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        if (mListItems.get(position) instanceof HeaderItem) {
            return HEADER;
        } else if (mListItems.get(position) instanceof GroupEvents.Event) {
            return ITEM;
        } else if (mListItems.get(position) instanceof SubscribeItem) {
            return SUBSCRIBE;
        } else if (mListItems.get(position) instanceof FooterItem) {
            return FOOTER;
        }
        return ITEM;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    /**
     * Switches on the holder's own view type, which onCreateViewHolder fixed when it built the
     * holder, and casts the item at position to the class that type was derived from; the two must
     * line up or the casts fail.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        switch (holder.getItemViewType()) {
            case HEADER:
                final HeaderItem headerItem = (HeaderItem) mListItems.get(position);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.tvHeader.setText(headerItem.getHeader());
                break;
            case ITEM:
                GroupEvents.Event event = (GroupEvents.Event) mListItems.get(position);
                ViewHolder viewHolder = (ViewHolder) holder;
                // The arrow image is swapped only when the high-resolution flag is set, but the
                // gray tint is applied in every case.
                if (ApplicationController.isXXHighResolution) {
                    viewHolder.ivArrow.setImageResource(R.drawable.arrow);
                }
                viewHolder.ivArrow.setColorFilter(context.getResources().getColor(R.color.group_textview_gray));
                viewHolder.tvTitle.setText(event.getTitle());
                Date displayEventTime;
                // The stored display time must match yyyy-MM-dd HH:mm:ss. Locale.US keeps the
                // parsing and the month and weekday names independent of the device locale.
                String dateTime = event.getDisplayEventTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // Fallback value: if parse throws ParseException, the current moment is kept, so
                // the row shows today's month, day and weekday instead of failing.
                displayEventTime = new Date();
                try {
                    displayEventTime = simpleDateFormat.parse(dateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Month as an upper-cased three-letter abbreviation such as JAN, shown next to the
                // two-digit day of month from the dd pattern below.
                SimpleDateFormat formatterMonth = new SimpleDateFormat("MMM", Locale.US);
                viewHolder.tvMonth.setText(formatterMonth.format(displayEventTime).toUpperCase(Locale.US));

                SimpleDateFormat formatterDate = new SimpleDateFormat("dd", Locale.US);
                viewHolder.tvDate.setText(formatterDate.format(displayEventTime));

                viewHolder.tvTime.setVisibility(View.VISIBLE);
                SimpleDateFormat formatterTime;
                // All-day events (isAllDay equal to "1") show only the weekday name; other events
                // also show the clock time, e.g. "Tuesday, 6:30 PM".
                if (event.getIsAllDay() != null && event.getIsAllDay().equals("1")) {
                    formatterTime = new SimpleDateFormat("EEEE", Locale.US);
                } else {
                    formatterTime = new SimpleDateFormat("EEEE, h:mm aa", Locale.US);
                }
                viewHolder.tvTime.setText(formatterTime.format(displayEventTime));

                if (showDetails) {
                    // When this integer resource equals 1, the result badge is removed entirely
                    // and the event's result code is never read.
                    if (viewHolder.layoutResults.getContext().getResources().getInteger(R.integer.afe) == 1) {
                        viewHolder.layoutResults.setVisibility(View.GONE);
                    } else {
                        // An empty result or "0" makes the badge INVISIBLE further down, which
                        // keeps its space in the row. Codes 1, 2 and 3 map to W, L and T with a
                        // score, and 4 shows the place.
                        if (!TextUtils.isEmpty(event.getEventResult()) && !event.getEventResult().equalsIgnoreCase("0")) {
                            viewHolder.layoutResults.setVisibility(View.VISIBLE);

                            if (event.getEventResult().equalsIgnoreCase("1")) {
                                viewHolder.tvResult.setText("W");
                                // The score reads "us - opponent", e.g. "3" and "1" give "3 - 1",
                                // but only when both sides are non-empty; otherwise the outcome
                                // word is shown.
                                if (!TextUtils.isEmpty(event.getScoreUs()) && !TextUtils.isEmpty(event.getScoreOpponent())) {
                                    viewHolder.tvScore.setText(event.getScoreUs() + " - " + event.getScoreOpponent());
                                } else {
                                    viewHolder.tvScore.setText("Win");
                                }
                                ImageUtils.setBackGround(viewHolder.layoutResults.getContext(), viewHolder.layoutResults, R.color.win, R.color.win, 7);
                            } else if (event.getEventResult().equalsIgnoreCase("2")) {
                                viewHolder.tvResult.setText("L");
                                if (!TextUtils.isEmpty(event.getScoreUs()) && !TextUtils.isEmpty(event.getScoreOpponent())) {
                                    viewHolder.tvScore.setText(event.getScoreUs() + " - " + event.getScoreOpponent());
                                } else {
                                    viewHolder.tvScore.setText("Loss");
                                }
                                ImageUtils.setBackGround(viewHolder.layoutResults.getContext(), viewHolder.layoutResults, R.color.loss, R.color.loss, 7);
                            } else if (event.getEventResult().equalsIgnoreCase("3")) {
                                viewHolder.tvResult.setText("T");
                                if (!TextUtils.isEmpty(event.getScoreUs()) && !TextUtils.isEmpty(event.getScoreOpponent())) {
                                    viewHolder.tvScore.setText(event.getScoreUs() + " - " + event.getScoreOpponent());
                                } else {
                                    viewHolder.tvScore.setText("Tie");
                                }
                                ImageUtils.setBackGround(viewHolder.layoutResults.getContext(), viewHolder.layoutResults, R.color.tie, R.color.tie, 7);
                            } else if (event.getEventResult().equalsIgnoreCase("4")) {
                                // For code 4 the score slot carries the word "Place", and the
                                // badge letter is replaced by the place text only when a place is
                                // given.
                                viewHolder.tvScore.setText("Place");
                                if (!TextUtils.isEmpty(event.getPlace())) {
                                    viewHolder.tvResult.setText(event.getPlace());
                                }
                                ImageUtils.setBackGround(viewHolder.layoutResults.getContext(), viewHolder.layoutResults, R.color.postponed, R.color.postponed, 7);
                            }
                        } else {
                            viewHolder.layoutResults.setVisibility(View.INVISIBLE);
                        }
                    }


                    // Status codes 1, 2 and 3 show a Cancelled, Delayed or Postponed label and
                    // hide both venue lines; an empty status or "0" goes to the venue branch
                    // instead.
                    if (!TextUtils.isEmpty(event.getEventStatus()) && !event.getEventStatus().equalsIgnoreCase("0")) {
                        if (event.getEventStatus().equalsIgnoreCase("1")) {
                            viewHolder.tvStatus.setVisibility(View.VISIBLE);
                            viewHolder.tvVenue.setVisibility(View.GONE);
                            viewHolder.tvOnsite.setVisibility(View.GONE);
                            ImageUtils.setBackGround(viewHolder.tvStatus.getContext(), viewHolder.tvStatus, R.color.cancelled, R.color.cancelled, 5);
                            viewHolder.tvStatus.setText("Cancelled");
                        } else if (event.getEventStatus().equalsIgnoreCase("2")) {
                            viewHolder.tvStatus.setVisibility(View.VISIBLE);
                            viewHolder.tvVenue.setVisibility(View.GONE);
                            viewHolder.tvOnsite.setVisibility(View.GONE);
                            ImageUtils.setBackGround(viewHolder.tvStatus.getContext(), viewHolder.tvStatus, R.color.delayed, R.color.delayed, 5);
                            viewHolder.tvStatus.setText("Delayed");
                        } else if (event.getEventStatus().equalsIgnoreCase("3")) {
                            viewHolder.tvStatus.setVisibility(View.VISIBLE);
                            viewHolder.tvVenue.setVisibility(View.GONE);
                            viewHolder.tvOnsite.setVisibility(View.GONE);
                            ImageUtils.setBackGround(viewHolder.tvStatus.getContext(), viewHolder.tvStatus, R.color.postponed, R.color.postponed, 5);
                            viewHolder.tvStatus.setText("Postponed");
                        }
                    } else {
                        // No status: the label is hidden and the venue and on-site lines are
                        // rebuilt, because a reused holder may still show another event's status.
                        viewHolder.tvStatus.setVisibility(View.GONE);
                        viewHolder.tvVenue.setVisibility(View.VISIBLE);
                        viewHolder.tvOnsite.setVisibility(View.VISIBLE);
                        // The venue is prefixed with "@ "; with a null or empty location, the line
                        // is removed.
                        if (event.getLocation() != null && !event.getLocation().isEmpty()) {
                            viewHolder.tvVenue.setText(("@ " + event.getLocation()));
                            viewHolder.tvVenue.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.tvVenue.setVisibility(View.GONE);
                        }
                        // The on-site text joins the on-site location and the event details with a
                        // comma, e.g. "Field 2" and "Gate B" give "Field 2, Gate B". Either one
                        // alone is shown as is, and with neither the line is hidden.
                        String onSiteLocationString = "";
                        if (event.getOnSiteLocation() != null && !event.getOnSiteLocation().isEmpty()) {
                            onSiteLocationString = event.getOnSiteLocation();
                        }
                        if (event.getEventDetails() != null && !event.getEventDetails().isEmpty()) {
                            onSiteLocationString = onSiteLocationString.length() != 0 ? onSiteLocationString + ", " + event.getEventDetails() : event.getEventDetails();
                        }

                        if (!onSiteLocationString.isEmpty()) {
                            viewHolder.tvOnsite.setText(onSiteLocationString);
                            viewHolder.tvOnsite.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.tvOnsite.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The month, day, title and arrow set above stay visible when details are off.
                    viewHolder.tvTime.setVisibility(View.GONE);
                    viewHolder.tvVenue.setVisibility(View.GONE);
                    viewHolder.tvOnsite.setVisibility(View.GONE);
                }

                // Highlighting runs only when the list holds more than one entry, counting header,
                // footer and subscribe rows. Events accepted by isNewEvent, and all-day events
                // that isAllDayEventOver says are not over, get the hilite color. Other events get
                // a transparent background, so a reused row drops an earlier highlight.
                if (getItemCount() > 1) {
                    if (DateTimeUtils.isNewEvent(event.getGroupId(), event.getCreatedOn(), event.getDisplayEventTime())) {
                        viewHolder.layoutEventItem.setBackgroundColor(ContextCompat.getColor(context, R.color.hilite_comment));
                    } else {
                        if ("1".equalsIgnoreCase(event.getIsAllDay())) {
                            if (!DateTimeUtils.isAllDayEventOver(event.getDisplayEventTime())) {
                                viewHolder.layoutEventItem.setBackgroundColor(ContextCompat.getColor(context, R.color.hilite_comment));
                            } else {
                                viewHolder.layoutEventItem.setBackgroundColor(Color.TRANSPARENT);
                            }
                        } else {
                            viewHolder.layoutEventItem.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
                break;
            case FOOTER:
                FooterItem footerItem = (FooterItem) mListItems.get(position);
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.tvFooter.setText(footerItem.getFooter());
                break;
            case SUBSCRIBE:
                SubscribeItem subscribeItem = (SubscribeItem) mListItems.get(position);
                SubscribeViewHolder subscribeViewHolder = (SubscribeViewHolder) holder;
                subscribeViewHolder.tvSubscribe.setText(subscribeItem.getSubscribe());
                // New click listeners are attached on every bind and replace the ones from the
                // holder's previous use.
                subscribeViewHolder.tvSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onEventFooterItemClickListener != null) {
                            onEventFooterItemClickListener.onSubscribeClick();
                        }
                    }
                });
                subscribeViewHolder.tvShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onEventFooterItemClickListener != null) {
                            onEventFooterItemClickListener.onShareClick();
                        }
                    }
                });
                break;
            default:
                HeaderViewHolder viewHolder1 = (HeaderViewHolder) holder;
                viewHolder1.tvHeader.setText("None");
                break;
        }
    }

    /**
     * Each holder class looks up its views once, in its constructor, so binding only sets values
     * on the stored references.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeader;

        public HeaderViewHolder(View view) {
            super(view);
            tvHeader = view.findViewById(R.id.tv_header);
        }
    }

    class SubscribeViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSubscribe;
        private TextView tvShare;

        public SubscribeViewHolder(View view) {
            super(view);
            tvSubscribe = view.findViewById(R.id.tv_subscribe_events);
            tvShare = view.findViewById(R.id.tv_share);
            // Runs once when the holder is created: if the checkPermissions boolean resource is
            // false, the subscribe link stays hidden for the holder's whole life, and binding
            // never makes it visible.
            if (!view.getContext().getResources().getBoolean(R.bool.checkPermissions)) {
                tvSubscribe.setVisibility(View.GONE);
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFooter;

        public FooterViewHolder(View view) {
            super(view);
            tvFooter = view.findViewById(R.id.tv_footer);
        }
    }

    /**
     * Holder for event rows; onBindViewHolder sets the result color and visibility on
     * layoutResults and the highlight background on layoutEventItem.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivArrow;
        private TextView tvMonth;
        private TextView tvDate;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvVenue;
        private TextView tvOnsite;
        private TextView tvStatus;
        private TextView tvResult;
        private TextView tvScore;
        private LinearLayout layoutResults;
        private LinearLayout layoutEventItem;

        public ViewHolder(View view) {
            super(view);
            ivArrow = view.findViewById(R.id.iv_arrow);
            tvMonth = view.findViewById(R.id.tv_month);
            tvDate = view.findViewById(R.id.tv_date);
            tvTitle = view.findViewById(R.id.tv_title);
            tvTime = view.findViewById(R.id.tv_time);
            tvVenue = view.findViewById(R.id.tv_venue);
            tvOnsite = view.findViewById(R.id.tv_onsite);
            tvStatus = view.findViewById(R.id.tv_status);
            tvResult = view.findViewById(R.id.tv_result);
            tvScore = view.findViewById(R.id.tv_score);
            layoutResults = view.findViewById(R.id.layout_results);
            layoutEventItem = view.findViewById(R.id.layout_event_item);
        }
    }
}
