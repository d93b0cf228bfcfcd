/*
 * Callbacks for a calendar feed load: metadata, events and categories on success, a separate call
 * for an empty feed, or an error message.
 */
package com.talredex.Mirivex.Calendar;

import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Model.Event;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;

import java.util.ArrayList;
import java.util.List;

public interface CalendarFeedRetreivedListener {
    void onDataRetreived(EventMetadata metadata, List<Event> events, ArrayList<Category> categories);
    void onFeedEmpty();
    void onError(String message);
}
