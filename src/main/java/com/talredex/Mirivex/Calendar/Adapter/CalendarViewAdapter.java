/*
 * Lays out one month as a grid of day buttons for a RecyclerView, marking days with events, the
 * current day and a selected day. The constructor fixes the month from the given date, initCells
 * fills a 6 by 7 cells array through MonthDisplayHelper, and onBindViewHolder maps each position
 * to a cell. A selection is shown by greying the LinearLayout that wraps each button.
 * currentActiveButton tracks which wrapper is grey, and a cell tap passes that cell's date to
 * OnCalendarCellClicked.
 */
package com.talredex.Mirivex.Calendar.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.MonthDisplayHelper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Model.DayEventCount;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Simple Calendar Adapter Converts dayEventCounts into Calendar. First
 * initCells method runs through all the dates that are in the 42 cells of our
 * calendar and find whether we need to mark a particular date or not.
 * onBindViewHolder sets the cells and lets the calendar know which cells to
 * highlight
 *
 */
public class CalendarViewAdapter extends RecyclerView.Adapter<CalendarViewAdapter.RecyclerViewHolder> {

    /**
     * Each button is one seventh of the display width wide. Its fixed pixel height comes from the
     * resolution flags: 120 on XXHigh, and 40 when no flag is set.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private Button button;

        RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
            button.setPadding(0, 0, 0, Utils.dipConverter(button.getContext(),2f));

            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.measure(screenWidth, screenHeight);
            button.setTextSize(12);

            if (ApplicationController.isXXHighResolution) {
                button.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, 120));
            } else if (ApplicationController.isXHighResolution) {
                button.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, 80));
            } else if (ApplicationController.isHighResolution) {
                button.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, 60));
            } else {
                button.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, 40));
            }
        }
    }

    /**
     * One grid slot. Days outside the shown month keep a null date and never get the event mark.
     */
    private class CalendarCell {

        public Date date;
        private boolean isEventsAvaliable;
        public int day;
        private boolean isThisMonth;

        private CalendarCell(int day, boolean isThisMonth) {
            this.day = day;
            this.isThisMonth = isThisMonth;
        }

        private CalendarCell(int day) {
            this.day = day;
            this.isThisMonth = false;
        }

        @Override
        public String toString() {
            return "day: " + day + " date: " + date + " isThisMonth: " + isThisMonth + " isEnvetAvailable: " + isEventsAvaliable;
        }
    }

    private List<DayEventCount> dayEventCounts;
    // One week = 7 - one row 7 columns
    // We need six rows to represent a month
    private CalendarCell cells[][] = new CalendarCell[6][7];
    private MonthDisplayHelper helper;
    private CalendarViewAdapter.OnCalendarCellClicked listener;
    private int screenHeight;
    private int screenWidth;
    private int imageWidth;
    private Calendar calendar = Calendar.getInstance();

    /**
     * The button whose wrapper is grey. Clicks and binds share it so the old highlight can be
     * cleared when the highlight moves.
     */
    private Button currentActiveButton;
    private Date requiredDate;
    private Date today;
    private int currentMonth;
    private int grayColor = Color.parseColor("#EBEBF0");

    /**
     * @param today is the date whose month is shown and whose day is
     *              highlighted
     * @param ds    dates as list, will be used to mark dates with events
     */
    public CalendarViewAdapter(Context context, Date today, List<DayEventCount> ds, OnCalendarCellClicked listener, int month) {
        currentMonth = month;
        // today is read before setTime, so it holds the moment of construction while calendar
        // moves to the given date.
        this.today = calendar.getTime();
        calendar.setTime(today);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The given date at midnight: the 14th at 15:30 becomes the 14th at 00:00:00. Its day of
        // month picks the selected cell.
        requiredDate = calendar.getTime();

        dayEventCounts = ds;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        imageWidth = screenWidth / 7;
        // Weeks start on Sunday, so column 0 is always Sunday.
        helper = new MonthDisplayHelper(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                Calendar.SUNDAY);// can be changed to suite needs

        initCells();
        this.listener = listener;
        currentActiveButton = null;
    }

    /**
     * Fills all 42 cells. Days of the shown month get a midnight Date built on calendar, which
     * still holds that month and year. A day is marked when any DayEventCount falls on the same
     * day of month; the month and year of event dates are not compared. Days from nearby months
     * keep only their number.
     */
    private void initCells() {

        for (int i = 0; i < cells.length; i++) {
            int[] dates = helper.getDigitsForRow(i);
            for (int j = 0; j < dates.length; j++) {
                if (helper.isWithinCurrentMonth(i, j)) {
                    cells[i][j] = new CalendarCell(dates[j], true);
                    calendar.set(Calendar.DAY_OF_MONTH, cells[i][j].day);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    cells[i][j].date = calendar.getTime();

                    //find if we need to mark this date or ignore it
                    for (DayEventCount dayEventCount : dayEventCounts) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(dayEventCount.getDate());
                        if (c.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                            cells[i][j].isEventsAvaliable = true;
                            break;
                        }
                    }
                } else {
                    cells[i][j] = new CalendarCell(dates[j]);
                }
            }
        }

    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                 int viewType) {

        // The wrapper is the view that turns grey. The holder finds the button by R.id.button
        // before onBindViewHolder gives the button a new id.
        LinearLayout linearLayout = new LinearLayout(parent.getContext());

        Button button = new Button(parent.getContext());
        button.setId(R.id.button);
        linearLayout.addView(button);

        return new RecyclerViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder,
                                 int position) {
        Button button = holder.button;

        button.setId(R.id.calendar_btn_cell);
        // Row-major mapping, so position 10 is row 1, column 3.
        CalendarCell calendatCell = cells[position / 7][position % 7];
        button.setText(String.valueOf(calendatCell.day));
        button.setTag(calendatCell);

        Timber.d("position: " + position + " cell: " + calendatCell.toString());

        // Days from nearby months are drawn in white.
        button.setTextColor(calendatCell.isThisMonth ? Color.BLACK : Color.WHITE);
        // A click clears the previous highlight, reports the cell's date (null for nearby-month
        // days) and greys this cell's wrapper.
        button.setOnClickListener(view -> {
            CalendarCell tag = (CalendarCell) view.getTag();
            if (currentActiveButton != null) {
                ((View) currentActiveButton.getParent()).setBackgroundColor(Color.TRANSPARENT);
            }
            listener.onCalendarCellClicked(tag.date);
            currentActiveButton = button;
            ((View) currentActiveButton.getParent()).setBackgroundColor(grayColor);
        });

        ((View) button.getParent()).setBackgroundColor(Color.TRANSPARENT);
        // Buttons are recycled, so every bind resets the background. Event days use cell_bg1, and
        // the current day uses current_day1 or current_day depending on whether it has events. The
        // today match compares only day and month. The first today cell bound becomes active if no
        // cell is active yet.
        button.setBackgroundResource(R.drawable.cell_bg);

        if (calendatCell.isEventsAvaliable) {
            button.setBackgroundResource(R.drawable.cell_bg1);
            if (calendatCell.date.getDate() == today.getDate() && calendatCell.date.getMonth() == today.getMonth()) {
                button.setBackgroundResource(R.drawable.current_day1);
                if (currentActiveButton == null) {
                    ((View) button.getParent()).setBackgroundColor(grayColor);
                    currentActiveButton = button;
                }
            }
        } else if (calendatCell.date != null) {
            if (calendatCell.date.getDate() == today.getDate() && calendatCell.date.getMonth() == today.getMonth()) {
                button.setBackgroundResource(R.drawable.current_day);
                if (currentActiveButton == null) {
                    ((View) button.getParent()).setBackgroundColor(grayColor);
                    currentActiveButton = button;
                }
            }
        }

        // The day matching requiredDate takes the highlight last, so it wins over today. Only the
        // day of month is compared, and null dates of nearby months are skipped.
        if (calendatCell.date != null && calendatCell.date.getDate() == requiredDate.getDate()) {
            if (currentActiveButton != null) {
                ((View) currentActiveButton.getParent()).setBackgroundColor(Color.TRANSPARENT);
            }

            ((View) button.getParent()).setBackgroundColor(grayColor);
            currentActiveButton = button;
        }

    }

    @Override
    public int getItemCount() {
        // Shows six rows only when the sixth row starts inside the month. A 31-day month that
        // starts on Friday puts the 31st at row 5, column 0, giving 42 cells; otherwise the grid
        // has 35.
        return cells[5][0].isThisMonth ? 42 : 35;
    }

    /**
     * Receives the Date of a tapped cell.
     */
    public interface OnCalendarCellClicked {
        void onCalendarCellClicked(Date date);
    }
}
