/*
 * Renders one weather station's current readings and its day-by-day forecast into a scrolling
 * screen. newInstance packs a Station and a list of DayForecast into the fragment arguments, and
 * onCreate unpacks them into fields. onCreateView inflates the layout and fills the header text
 * and sky icon from the station. It then appends either one forecast row per day, through
 * setForecastWeatherInfo, or a single placeholder message. Readings sent as "-" or as empty
 * strings are shown as the not-available string resource, and calcImageId maps numeric sky code
 * strings to bundled drawables.
 */
package com.talredex.Mirivex.Weather.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.Weather.Adapter.ForeCastAdapter;
import com.talredex.Mirivex.Weather.Model.DayForecast;
import com.talredex.Mirivex.Weather.Model.Station;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends Fragment {
    /**
     * Bundled sky icons in code order: calcImageId reads element skyCode - 65, so the 52 entries
     * line up with codes 65 through 116, and element 0 is the fallback for any code outside that
     * range.
     */
    int[] imageIDs = {
            R.drawable.wx_65, R.drawable.wx_66, R.drawable.wx_67, R.drawable.wx_68, R.drawable.wx_69,
            R.drawable.wx_70, R.drawable.wx_71, R.drawable.wx_72, R.drawable.wx_73, R.drawable.wx_74,
            R.drawable.wx_75, R.drawable.wx_76, R.drawable.wx_77, R.drawable.wx_78, R.drawable.wx_79,
            R.drawable.wx_80, R.drawable.wx_81, R.drawable.wx_82, R.drawable.wx_83, R.drawable.wx_84,
            R.drawable.wx_85, R.drawable.wx_86, R.drawable.wx_87, R.drawable.wx_88, R.drawable.wx_89,
            R.drawable.wx_90, R.drawable.wx_91, R.drawable.wx_92, R.drawable.wx_93, R.drawable.wx_98,
            R.drawable.wx_99, R.drawable.wx_94, R.drawable.wx_95, R.drawable.wx_96, R.drawable.wx_97,
            R.drawable.wx_100, R.drawable.wx_101, R.drawable.wx_102, R.drawable.wx_103, R.drawable.wx_104,
            R.drawable.wx_105, R.drawable.wx_106, R.drawable.wx_107, R.drawable.wx_108, R.drawable.wx_109,
            R.drawable.wx_110, R.drawable.wx_111, R.drawable.wx_112, R.drawable.wx_113, R.drawable.wx_114,
            R.drawable.wx_115, R.drawable.wx_116};
    /**
     * Both come from the arguments bundle written by newInstance under the keys "station" and
     * "forecast", and onCreateView reads them.
     */
    private Station station;
    private ArrayList<DayForecast> forecast;
    /**
     * Container that receives either the forecast rows or the no-forecast message.
     */
    private LinearLayout layout_2;
    private RelativeLayout headerLayout;
    /**
     * Shows whichever of wind chill, heat index or dewpoint fits the temperature, and indexLabel
     * names which one it is. In onCreateView a local String also named heatIndex shadows this
     * field, so the view is reached there as this.heatIndex.
     */
    private TextView heatIndex;
    private TextView indexLabel;
    private TextView humidity;
    private TextView windspeed;
    private TextView country_name;
    private TextView temperature;
    private ImageView sun;
    private TextView sunRise;
    private TextView sunSet;
    private final static String DEGREES = "°";
    /**
     * Creates a fragment that shows the given station's conditions and its forecast.
     */
    public static WeatherFragment newInstance(Station location1,
                                              ArrayList<DayForecast> location2) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putParcelable("station", location1);
        args.putParcelableArrayList("forecast", location2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // The casts are needed because Bundle.get returns Object; the types match what
         // newInstance stored.
         station = (Station) getArguments().get("station");
         forecast = (ArrayList<DayForecast>) getArguments().get("forecast");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        String drawableName = "";
        // Inflate the layout resource that'll be returned
        ScrollView view = (ScrollView) inflater.inflate(R.layout.weather_weather_main,
                container, false);
        headerLayout = (RelativeLayout) view.findViewById(R.id.weather_main_headerlayout);
        // Kept hidden while the header fields are filled, then made visible again just before the
        // view is returned.
        headerLayout.setVisibility(View.INVISIBLE);
        layout_2 = (LinearLayout) view.findViewById(R.id.weather_main_layout);
        heatIndex= (TextView) view.findViewById(R.id.weather_main_heat_index);
        indexLabel = (TextView) view.findViewById(R.id.weather_main_index);
        humidity= (TextView) view.findViewById(R.id.weather_main_humidity_value);
        windspeed= (TextView) view.findViewById(R.id.weather_main_windspeed_text);
        temperature= (TextView) view.findViewById(R.id.weather_main_temp);
        country_name= (TextView) view.findViewById(R.id.weather_main_count_name);
        sun = (ImageView) view.findViewById(R.id.weather_main_sun_icon);
        sunRise = (TextView) view.findViewById(R.id.weather_main_rise_value);
        sunSet = (TextView) view.findViewById(R.id.weather_main_set_value);
        // With accessibility on, the header's child views are handed to Utils.enableFocusToItems.
        if(ApplicationController.isAccessibilityEnabled()){
            Utils.enableFocusToItems((ViewGroup)view.findViewById(R.id.weather_main_headerlayout));
        }

        String windChill = station.getWindChill();
        String heatIndex = station.getHeatIndex();
        String dewpoint = station.getDewpoint();

        try {
            // A non-numeric temperature, such as "-", throws here and jumps to the catch block.
            // That block marks both temperature and index as not available under the dewpoint
            // label.
            int temp = Integer.parseInt(station.getTemperature());
            // Picks the derived value by integer temperature: 50 or below shows wind chill, 80 or
            // above shows heat index, and anything between, e.g. 65, shows dewpoint.
            if(temp <= 50)
            {
                // Each branch treats "-" and the empty string as missing, and otherwise appends
                // the degree sign, e.g. "28" becomes "28°".
                if(!windChill.equalsIgnoreCase("-") && !windChill.equalsIgnoreCase(""))
                {
                    this.heatIndex.setText(windChill + DEGREES);
                }
                else
                {
                    this.heatIndex.setText(R.string.notavailable);
                }
                indexLabel.setText(R.string.windchill);
            }
            else if(temp >= 80)
            {
                if(!heatIndex.equalsIgnoreCase("-") && !heatIndex.equalsIgnoreCase(""))
                {
                    this.heatIndex.setText(heatIndex + DEGREES);
                }
                else
                {
                    this.heatIndex.setText(R.string.notavailable);
                }
                indexLabel.setText(R.string.heatindex);
            }
            else
            {
                if(!dewpoint.equalsIgnoreCase("-") && !dewpoint.equalsIgnoreCase(""))
                {
                    this.heatIndex.setText(dewpoint + DEGREES);
                }
                else
                {
                    this.heatIndex.setText(R.string.notavailable);
                }
                indexLabel.setText(R.string.dewpoint);
            }

            // Only the unit letter follows ApplicationController.isCelsius; the parsed number is
            // shown unchanged, e.g. 72 becomes 72°F or 72°C.
            temperature.setText(temp + DEGREES + (ApplicationController.isCelsius ? "C" : "F"));

        } catch (NumberFormatException e) {
            temperature.setText(R.string.notavailable);
            this.heatIndex.setText(R.string.notavailable);
            indexLabel.setText(R.string.dewpoint);
        }

        // Humidity gets a percent sign, e.g. "45" becomes "45%".
        if (station.getRelativeHumidity().equalsIgnoreCase("-") || station.getRelativeHumidity().equalsIgnoreCase(""))
            humidity.setText(R.string.notavailable);
        else
            humidity.setText(station.getRelativeHumidity() + "%");

        // Wind speed always gets the " mph" suffix, whatever the temperature unit.
        if (station.getWindSpeed().equalsIgnoreCase("-") || station.getWindSpeed().equalsIgnoreCase(""))
            windspeed.setText(R.string.notavailable);
        else
            windspeed.setText(station.getWindSpeed() + " " + "mph");
        country_name.setText(station.getCity());

        // with themes on, look for a themed replacement of the sky icon by resource name
        if (ApplicationController.isThemesEnabled)
            drawableName = getResources().getResourceEntryName(calcImageId(station.getSkyImage()));

        // A custom drawable found under that name replaces the bundled icon; when the lookup gives
        // null, the icon comes from calcImageId instead.
        if (Utils.getCustomDrawable(getActivity(), drawableName) != null)
            sun.setBackgroundDrawable(Utils.getCustomDrawable(getActivity(), drawableName));
        else
            sun.setBackgroundResource(calcImageId(station.getSkyImage()));

        // Sunrise and sunset come from the first forecast day only. With an empty list they show
        // "--", and a centred black message is appended in place of the rows.
        if (forecast.size() > 0) {
            sunRise.setText(forecast.get(0).getSunRise());

            sunSet.setText(forecast.get(0).getSunSet());
            setForecastWeatherInfo(forecast);
        } else {
            sunRise.setText("--");
            sunSet.setText("--");
            TextView textView = new TextView(getActivity());
            textView.setText("No Forecast Available");
            textView.setTextColor(getActivity().getResources().getColor(R.color.black));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            layout_2.addView(textView);
        }

        headerLayout.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Uses ForeCastAdapter only as a row factory. Each index is asked for a view with null
     * convertView and null parent, and the result is appended to layout_2 in list order, so every
     * day becomes a plain child of the scrolling layout.
     */
    private void setForecastWeatherInfo(List<DayForecast> forecastData) {
        ListAdapter adapter = new ForeCastAdapter(getActivity(), R.layout.weather_weather_row, forecastData);
        View view;
        for (int index = 0; index < adapter.getCount(); index++) {
            view = adapter.getView(index, null, null);
            layout_2.addView(view);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Turns a sky code string into a drawable id by subtracting 65 and indexing imageIDs. For
     * example, "70" gives index 5 and wx_70. "120" gives 55, which is out of range and resets to
     * 0, as does "40" (negative) or an unparsable string, so the index always stays inside the
     * array.
     */
    private int calcImageId(String skyImageString) {
        int index = 0;

        try {
            int skyImage = Integer.parseInt(skyImageString);
            // sky image codes start at 65
            index = skyImage - 65;
            if (index < 0 || index >= imageIDs.length)
                index = 0;
            Log.d("Weather", "Index: " + index + " (from " + skyImage + ")");
        } catch (NumberFormatException e) {
            // unparsable code falls back to the first icon
        }

        return imageIDs[index];
    }
}
