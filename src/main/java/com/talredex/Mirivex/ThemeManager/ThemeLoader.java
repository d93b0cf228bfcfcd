/*
 * Receives a parsed theme feed, caches it as JSON and pushes its values into ThemeManager's static
 * color, string, view-style and gradient setters. onGsonReceived drives the flow. On HTTP 200 with
 * a theme present, it writes the cache file, calls setThemeMap and posts FEED_RETREIVAL_COMPLETE
 * to the handler. When the theme is missing, it posts FETCH_THEME to ask for another fetch until
 * MAX_TRIES empty replies have been counted. The handler's owner decides what each message code
 * triggers.
 */
package com.talredex.Mirivex.ThemeManager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.ThemeManager.Themes.CustomTheme;
import com.talredex.Mirivex.ThemeManager.Themes.CustomTheme.CustomColor;
import com.talredex.Mirivex.ThemeManager.Themes.CustomTheme.CustomGradient;
import com.talredex.Mirivex.ThemeManager.Themes.CustomTheme.CustomString;
import com.talredex.Mirivex.ThemeManager.Themes.CustomTheme.ViewStyle;

import java.io.File;
import java.io.FileOutputStream;

public class ThemeLoader implements OnGsonRetreivedListener {

	/**
	 * Limit on empty replies: the first empty reply raises themecounter to 1 and asks for one more
	 * fetch, and the second raises it to 2 and ends the load.
	 */
	private static final int MAX_TRIES = 2;
	private Context context;
	Handler handler;
	private Themes themes;
	/**
	 * Number of empty replies seen so far, compared against MAX_TRIES.
	 */
	private int themecounter;
	private static String TAG = "ThemeLoader";

	protected final static int FEED_RETREIVAL_COMPLETE = 0;
	protected final static int UPDATE_DOTS = 1;
	protected final static int FETCH_THEME = 2;

	public ThemeLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;

	}

	@Override
	public void onGsonReceived(Object simpleClass, int statusCode) {
		if (statusCode == 200) {

			themes = (Themes) simpleClass;
			try {
				Gson gson = new Gson();
				// The Themes object is written as received to theme.txt in the app cache dir. A
				// write error is only printed, and the apply step below still runs.
				String jsonString = gson.toJson(simpleClass);

				String fileName = context.getCacheDir().getAbsolutePath()
						+ File.separatorChar + "theme.txt";
				FileOutputStream fos = new FileOutputStream(new File(fileName));

				fos.write(jsonString.getBytes());
				fos.flush();
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();

			}
			if (themes != null && themes.getThemes() != null) {
				Log.d(TAG,
						"Theme not null themes size "
								+ themes.getThemes().getName());
				setThemeMap(themes.getThemes());
				if (handler != null) {
					handler.sendEmptyMessage(FEED_RETREIVAL_COMPLETE);
				}
			} else {

				// The counter is checked after the increment, so with MAX_TRIES 2 exactly one
				// retry is requested.
				themecounter++;
				if (themecounter < MAX_TRIES) {
					handler.sendEmptyMessage(FETCH_THEME);
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(FEED_RETREIVAL_COMPLETE);
					}
				}
			}

		} else {
			handler.sendEmptyMessage(FEED_RETREIVAL_COMPLETE);
		}

	}

	/**
	 * Resolves color references in place first, so that ThemeManager only receives the final color
	 * values.
	 */
	public static void setThemeMap(CustomTheme customTheme) {

		// two passes resolve colors that refer to other color references
		for (int i = 0; i < 2; i++) {
			updateColorReferences(customTheme);
		}

		Log.d(TAG,
				"theme colors bucket size "
						+ customTheme.getCustomColors().size() + " strings "
						+ customTheme.getCustomStrings().size());
		for (CustomColor col : customTheme.getCustomColors()) {

			ThemeManager.setCustomColor(col.getColorName(), col.getColorValue());

		}

		for (CustomString col : customTheme.getCustomStrings()) {

			ThemeManager.setCustomString(col.getStringName(),
					col.getStringValue());

		}
		for (ViewStyle col : customTheme.getViewStyles()) {

			ThemeManager.setCustomTextStyle(col);

		}

		for (CustomGradient col : customTheme.getCustomGradient()) {

			ThemeManager.setCustomGradient(col.getStringName(),
					col.getStringValue());

		}

	}

	/**
	 * For each color whose value does not start with '#', treats the value as another color's name
	 * and copies that color's current value. An unmatched name is left as is, and when several
	 * colors share the name the last one wins. Example: with A='B', B='C' and C='#fff', one pass
	 * leaves A holding 'C', and the second pass gives '#fff'.
	 */
	private static void updateColorReferences(CustomTheme customTheme) {

		for (CustomColor customColor : customTheme.getCustomColors()) {

			String value = customColor.getColorValue();

			if (!value.startsWith("#")) {

				for (CustomColor subCustomColor : customTheme.getCustomColors()) {

					if (subCustomColor.getColorName().equals(value)) {

						customColor.setColorValue(subCustomColor
								.getColorValue());
					}
				}

			}

		}

	}

}
