package com.talredex.Mirivex.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.mirivex.groupchat.mvp.DataManager;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.BottomBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods of the app: feed urls, theme images, row backgrounds,
 * accessibility focus, files, dates and text. The cache, connection and
 * unit helpers are shared with the group chat utilities.
 */
public class Utils extends com.mirivex.groupchat.utilities.Utils {

	private static final String TAG = "Mirivex_Utils";
	/**
	 * Shared preferences file and key names: changing them loses the values already stored.
	 */
	private static final String PREFS = "u360prefs";
	private static final String RES_MOD_TIME = "resModTime";

	// ======================= feed urls =======================

	/**
	 * @return baseFeedUrl + feed_version + "/" + feed + "?a=1&i=instance&v=coreVersion"
	 */
	public static String buildFeedUrl(Context context, int feedRes) {
		Resources res = context.getResources();
		return feedUrl(res, res.getString(R.string.baseFeedUrl) + res.getString(R.string.feed_version), feedRes);
	}

	private static String feedUrl(Resources res, String versionedBase, int feedRes) {
		String feed = res.getString(feedRes);
		// "&" when the feed resource already carries a query, else "?".
		return versionedBase + "/" + feed + (feed.contains("?") ? "&" : "?") + "a=1&i="
				+ res.getString(R.string.instanceName) + "&v=" + res.getString(R.string.coreVersion);
	}

	public static String buildFeedUrl(Context context, int feedRes, List<? extends NameValuePair> params) {
		String url = buildFeedUrl(context, feedRes);
		if (params == null || params.isEmpty())
			return url;
		// The trailing "&" lets the parameters follow the fixed ones.
		return buildFeedUrl(url + "&", params);
	}

	/**
	 * params must not be null; the parameters come out in the map's iteration order.
	 */
	public static String buildFeedUrl(Context context, int feedRes, Map<String, String> params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet())
			list.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		return buildFeedUrl(context, feedRes, list);
	}

	/**
	 * url of the private login / groups service (https, on the groups server), ready for more parameters
	 */
	public static String buildU360Url(Context context, int feedRes) {
		Resources res = context.getResources();
		// Ends in "&" so callers can append parameters directly.
		return feedUrl(res, res.getString(R.string.baseGroupsFeedUrl) + res.getString(R.string.groupsfeedVersion), feedRes)
				+ "&";
	}

	/**
	 * @return the time (seconds) the module's feed was last downloaded
	 */
	public static String getLastModifiedTime(String module) {
		// Stored in milliseconds, returned in whole seconds: 12345 gives "12". A module never
		// downloaded gives "0".
		long millis = ApplicationController.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getLong(module + "_lastUpdatedTime", 0);
		return String.valueOf(millis / 1000);
	}

	/**
	 * @return the stamp of the theme images last downloaded, "0" if none
	 */
	public static String readModTime(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(RES_MOD_TIME, "0");
	}

	public static void writeModTime(Context context, String modTime) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(RES_MOD_TIME, modTime).apply();
	}

	public static boolean isSDCardAccessible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	// ======================= main screen =======================

	/**
	 * @return the name of the main screen style in use (primary or secondary)
	 */
	public static String getUIChoice(Context context) {
		String ui = ApplicationController.isInPrimaryUI() ? ApplicationController.primaryUI
				: ApplicationController.secondaryUI;
		if (TextUtils.isEmpty(ui))
			ui = context.getResources().getString(R.string.primary_ui);
		return ui;
	}

	/**
	 * @return the intent that opens the main screen of the primary or secondary
	 *         style; the grid screen when the style has no screen
	 */
	public static Intent switchMainScreen(ApplicationController controller, Context context, boolean isPrimary) {
		String ui = isPrimary ? ApplicationController.primaryUI : ApplicationController.secondaryUI;
		if (TextUtils.isEmpty(ui))
			ui = context.getResources().getString(R.string.primary_ui);
		// A style without a registered screen falls back to grid2.
		Class<? extends Activity> uiClass = controller.getUIClass(ui);
		if (uiClass == null) {
			Log.e(TAG, "No main screen for " + ui);
			uiClass = controller.getUIClass("grid2");
		}
		return new Intent(context, controller.getCustomClasses(ui, uiClass));
	}

	// ======================= theme images =======================

	/**
	 * @return the theme image of that name from
	 *         ImageCacheDir/&lt;imageresolution&gt; (".png" or ".jpg" added when
	 *         the name has no extension), or null when there is none
	 */
	public static Drawable getCustomDrawable(Context context, String name) {
		if (TextUtils.isEmpty(name))
			return null;
		File dir = new File(ApplicationController.ImageCacheDir, ApplicationController.imageresolution);
		File file = new File(dir, name);
		// A name with a dot is used as it is; without one, ".png" is preferred over ".jpg".
		if (name.indexOf('.') < 0) {
			file = new File(dir, name + ".png");
			if (!file.exists())
				file = new File(dir, name + ".jpg");
		}
		if (!file.exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding scales from the folder's density to the screen's: an xhdpi (320) image on a
		// 480dpi screen comes out 1.5 times larger. Unknown folder names count as xhdpi.
		options.inDensity = getFolderDensity(ApplicationController.imageresolution);
		options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null)
			return null;
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * @return the theme image named like the drawable, else the packaged
	 *         drawable (read from the application resources, not the themed
	 *         ones, which come back here)
	 */
	public static Drawable getCustomDrawable(Context context, int drawableId) {
		Resources res = context.getApplicationContext().getResources();
		Drawable drawable = getCustomDrawable(context, res.getResourceEntryName(drawableId));
		if (drawable != null)
			return drawable;
		// getDrawable(int, Theme) needs API 21.
		return res.getDrawable(drawableId, context.getTheme());
	}

	public static Drawable getDrawable(Context context, String name, int defaultDrawableId) {
		Drawable drawable = getCustomDrawable(context, name);
		return drawable != null ? drawable : getCustomDrawable(context, defaultDrawableId);
	}

	private static int getFolderDensity(String folder) {
		if ("ldpi".equals(folder))
			return DisplayMetrics.DENSITY_LOW;
		if ("mdpi".equals(folder))
			return DisplayMetrics.DENSITY_MEDIUM;
		if ("hdpi".equals(folder))
			return DisplayMetrics.DENSITY_HIGH;
		return DisplayMetrics.DENSITY_XHIGH;
	}

	/**
	 * Theme images are decoded for the screen density already, so this only
	 * hands the image back as a bitmap drawable
	 */
	public static BitmapDrawable resizeToXXhdpi(Context context, Drawable image) {
		// null comes back as null, and a bitmap drawable comes back as it is.
		if (image == null || image instanceof BitmapDrawable)
			return (BitmapDrawable) image;
		return new BitmapDrawable(context.getResources(), toBitmap(image));
	}

	public static Drawable resizeToXXhdpi(Context context, int drawableId) {
		return getCustomDrawable(context, drawableId);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		// Intrinsic sizes are -1 for drawables such as colours, so the bitmap is at least 1x1.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap getBitmap(Context context, int drawableId) {
		return toBitmap(getCustomDrawable(context, drawableId));
	}

	/**
	 * @return the image with a white glow around it
	 */
	public static Bitmap highlightImage(BitmapDrawable drawable, Context context) {
		Bitmap src = drawable.getBitmap();
		// A 12dp margin on every side leaves room for the glow; a blur radius of margin/2 + 1
		// keeps it within that margin.
		int margin = dipConverter(context, 12);
		Bitmap out = Bitmap.createBitmap(src.getWidth() + margin * 2, src.getHeight() + margin * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint blur = new Paint();
		blur.setMaskFilter(new BlurMaskFilter(margin / 2f + 1, BlurMaskFilter.Blur.NORMAL));
		int[] offset = new int[2];
		// The blurred alpha mask is larger than src; offset (negative) places it relative to src.
		Bitmap alpha = src.extractAlpha(blur, offset);
		Paint glow = new Paint();
		glow.setColor(Color.WHITE);
		canvas.drawBitmap(alpha, margin + offset[0], margin + offset[1], glow);
		alpha.recycle();
		canvas.drawBitmap(src, margin, margin, null);
		return out;
	}

	/**
	 * @return a tab background in the theme colours of those names
	 */
	public static Drawable getLinkedinTab(Context context, String colorName, String borderColorName) {
		float radius = dipConverter(context, 6);
		GradientDrawable tab = new GradientDrawable();
		tab.setColor(getNamedColor(context, colorName));
		tab.setStroke(dipConverter(context, 1), getNamedColor(context, borderColorName));
		// Radii come in pairs, from top-left clockwise: only the top corners are rounded.
		tab.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
		return tab;
	}

	private static int getNamedColor(Context context, String name) {
		if (ThemeManager.hasCustomColor(name))
			return ThemeManager.getCustomColor(name);
		int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
		// A colour name unknown to both the theme and the resources draws transparent.
		return id != 0 ? context.getResources().getColor(id) : Color.TRANSPARENT;
	}

	public static boolean setTopBarStyle(View view, int id1, int id2) {
		View imgToHide = view.findViewById(id1);
		View imgToShow = view.findViewById(id2);
		if (imgToHide != null)
			imgToHide.setVisibility(View.GONE);
		if (imgToShow != null)
			imgToShow.setVisibility(View.VISIBLE);
		return true;
	}

	// ======================= badges =======================

	public static Drawable addBadgeCountInBitmap(Context context, Drawable drawable, int size, int colorId) {
		return addBadgeCountInBitmap(context, drawable, size, colorId, size, false);
	}

	public static Drawable addBadgeCountInBitmap(Context context, Drawable drawable, int size, int colorId,
			boolean isNotification) {
		return addBadgeCountInBitmap(context, drawable, size, colorId, size, isNotification);
	}

	public static Drawable addBadgeCountInBitmap(Context context, Drawable drawable, int size, int colorId,
			int badgeSize) {
		return addBadgeCountInBitmap(context, drawable, size, colorId, badgeSize, false);
	}

	/**
	 * Draws the unread count (group messages, or notifications) in a circle at
	 * the top right corner of the icon
	 * 
	 * @param size
	 *            text size (dip)
	 * @param badgeSize
	 *            least circle diameter (dip)
	 */
	public static Drawable addBadgeCountInBitmap(Context context, Drawable drawable, int size, int colorId,
			int badgeSize, boolean isNotification) {
		int count = DataManager.getInstance().getInt(isNotification ? "badge_notification_count"
				: "badge_unread_messages", 0);
		if (count <= 0 || drawable == null)
			return drawable;
		// A mutable copy, so the badge never lands on the source bitmap, which may be immutable or
		// shared.
		Bitmap bitmap = toBitmap(drawable).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		// Counts above 99 show as "99+".
		String text = count > 99 ? "99+" : String.valueOf(count);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(size * ApplicationController.density);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

		// The diameter is the largest of badgeSize, 1.6x the text size, and text width plus
		// padding, capped at the icon's smaller side. For example, size 10 at density 2 gives 20px
		// text and at least 32px.
		float diameter = Math.max(badgeSize * ApplicationController.density, textPaint.getTextSize() * 1.6f);
		diameter = Math.max(diameter, textPaint.measureText(text) + textPaint.getTextSize() * 0.6f);
		diameter = Math.min(diameter, Math.min(bitmap.getWidth(), bitmap.getHeight()));
		float radius = diameter / 2;
		float cx = bitmap.getWidth() - radius;
		float cy = radius;

		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(context.getResources().getColor(colorId));
		canvas.drawCircle(cx, cy, radius, circlePaint);
		// ascent is negative, so this shift centres the text vertically on cy.
		canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	// ======================= row backgrounds =======================

	public enum RowType {
		TOPROW, MIDDLEROW, BOTTOMROW, SINGLEROW, RIGHTROW
	}

	/**
	 * @return a list row background: gradient (top to bottom), outline, and
	 *         the corners of its place in the list rounded
	 */
	public static Drawable getGradientRoundRect(RowType rowType, int outlineColor, int radius, int[] gradientColors,
			int strokeWidth) {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
		drawable.setStroke(strokeWidth, outlineColor);
		float r = radius;
		float[] radii;
		switch (rowType) {
		case TOPROW:
			// Radii pairs run from top-left clockwise.
			radii = new float[] { r, r, r, r, 0, 0, 0, 0 };
			break;
		case BOTTOMROW:
			radii = new float[] { 0, 0, 0, 0, r, r, r, r };
			break;
		case SINGLEROW:
			radii = new float[] { r, r, r, r, r, r, r, r };
			break;
		case RIGHTROW:
			radii = new float[] { 0, 0, r, r, r, r, 0, 0 };
			break;
		default:
			// Middle rows have square corners.
			radii = new float[8];
			break;
		}
		drawable.setCornerRadii(radii);
		return drawable;
	}

	/**
	 * Static styling shared by every list; the setters change all rows built afterwards.
	 */
	private static int rowCornerRadii = 0;
	private static int rowBorderColor = Color.TRANSPARENT;
	private static int[] rowGradientColors = { Color.WHITE, Color.WHITE };

	public static void setCornerRadii(int radii) {
		rowCornerRadii = radii;
	}

	public static void setBorderColor(int color) {
		rowBorderColor = color;
	}

	/**
	 * The array is kept as given, so the caller's later changes to it show here.
	 */
	public static void setgradientColor(int[] colors) {
		rowGradientColors = colors;
	}

	public static Drawable getTopRow() {
		return getGradientRoundRect(RowType.TOPROW, rowBorderColor, rowCornerRadii, rowGradientColors, 1);
	}

	public static Drawable getMiddleRow() {
		return getGradientRoundRect(RowType.MIDDLEROW, rowBorderColor, rowCornerRadii, rowGradientColors, 1);
	}

	public static Drawable getBottomRow() {
		return getGradientRoundRect(RowType.BOTTOMROW, rowBorderColor, rowCornerRadii, rowGradientColors, 1);
	}

	public static Drawable getSingleRow() {
		return getGradientRoundRect(RowType.SINGLEROW, rowBorderColor, rowCornerRadii, rowGradientColors, 1);
	}

	// ======================= remote images =======================

	/**
	 * size wanted for a remote image
	 */
	public interface ImageConfig {
		int getWidth();

		int getHeight();

		/** true: keep the whole image inside the size, false: crop to fill it */
		default boolean isFixAspect() {
			return false;
		}
	}

	public static void displayImage(String url, Context context, ImageView imageView, ImageConfig config) {
		DrawableRequestBuilder<String> request = Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL);
		// The size applies only when both sides are positive; otherwise Glide picks the size.
		if (config != null && config.getWidth() > 0 && config.getHeight() > 0) {
			request = request.override(config.getWidth(), config.getHeight());
			request = config.isFixAspect() ? request.fitCenter() : request.centerCrop();
		}
		// callers tag the view with its url; Glide keeps its own request in the tag
		if (imageView.getTag() instanceof Request)
			Glide.clear(imageView);
		// Clears the caller's url tag, so Glide can keep its request in the tag.
		imageView.setTag(null);
		request.into(imageView);
	}

	// ======================= accessibility focus =======================

	public static void enableFocus(Context context, View view) {
		if (ApplicationController.isAccessibilityEnabled())
			view.setFocusable(true);
	}

	/**
	 * @param list
	 *            a ListView, GridView or RecyclerView
	 */
	public static void enableFocusToList(Context context, View list) {
		if (ApplicationController.isAccessibilityEnabled()) {
			list.setFocusable(true);
			if (list instanceof ViewGroup)
				((ViewGroup) list).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
	}

	/** the layout is focused (and read) as one item */
	public static void enableFocusToLayout(Context context, View layout) {
		if (ApplicationController.isAccessibilityEnabled())
			layout.setFocusable(true);
	}

	/** each direct child of the layout gets the focus */
	public static void enableFocusToLayoutItems(ViewGroup layout) {
		if (!ApplicationController.isAccessibilityEnabled())
			return;
		for (int i = 0; i < layout.getChildCount(); i++)
			layout.getChildAt(i).setFocusable(true);
	}

	/** every view inside the layout gets the focus */
	public static void enableFocusToItems(ViewGroup layout) {
		if (!ApplicationController.isAccessibilityEnabled())
			return;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			// Recurses into non-empty groups; an empty group is treated as a leaf.
			if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0)
				enableFocusToItems((ViewGroup) child);
			else
				child.setFocusable(true);
		}
	}

	/**
	 * @param linkFocus
	 *            when true, the focus moves through the views of the ids in
	 *            their order
	 */
	public static void enableFocusToItems(ViewGroup layout, boolean linkFocus, int[] ids) {
		enableFocusToItems(layout);
		if (!linkFocus || !ApplicationController.isAccessibilityEnabled())
			return;
		View root = layout.getRootView();
		for (int i = 0; i < ids.length; i++) {
			View view = root.findViewById(ids[i]);
			if (view == null)
				continue;
			view.setFocusable(true);
			// Links to neighbouring ids even when a neighbour's view was not found.
			if (i > 0) {
				view.setNextFocusUpId(ids[i - 1]);
				view.setNextFocusLeftId(ids[i - 1]);
			}
			if (i < ids.length - 1) {
				view.setNextFocusDownId(ids[i + 1]);
				view.setNextFocusRightId(ids[i + 1]);
			}
		}
	}

	public static void enableFocusToBB(Context context, BottomBar bottomBar) {
		enableFocusToItems(bottomBar);
	}

	// ======================= files =======================

	public enum FileType {
		PDF, ALL
	}

	private static final List<String> DOCUMENT_EXTENSIONS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt",
			"pptx", "pps", "txt", "rtf", "csv", "zip");
	private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

	/**
	 * @return the extension of the file the url points to, lower case and
	 *         without the dot; "" when there is none
	 */
	public static String getFileExtension(String url) {
		if (url == null)
			return "";
		// Only the last path segment counts, so a query is ignored: ".../a.pdf?x=1" gives "pdf",
		// and a path with no dot gives "".
		String name = Uri.parse(url.trim()).getLastPathSegment();
		if (name == null || name.lastIndexOf('.') < 0)
			return "";
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}

	public static boolean isImageExt(String url) {
		return IMAGE_EXTENSIONS.contains(getFileExtension(url));
	}

	private static FileType getExtensionType(String url) {
		String extension = getFileExtension(url);
		if (extension.equals("pdf"))
			return FileType.PDF;
		if (DOCUMENT_EXTENSIONS.contains(extension))
			return FileType.ALL;
		return null;
	}

	/**
	 * @return PDF for a pdf, ALL for another document, null for anything else
	 *         (a web page); asks the server when the extension does not tell
	 */
	public static FileType getContentType(final String url) {
		FileType type = getExtensionType(url);
		// The server is asked only when the extension tells nothing and there is a url.
		if (type != null || TextUtils.isEmpty(url))
			return type;
		final String[] contentType = new String[1];
		Thread probe = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("HEAD");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					contentType[0] = conn.getContentType();
					conn.disconnect();
				} catch (Exception e) {
					Log.d(TAG, "content type of " + url + ": " + e);
				}
			}
		});
		probe.start();
		try {
			// Blocks the caller for up to 11s (5s connect + 5s read, plus slack). A probe still
			// running then leaves the type unknown.
			probe.join(11000);
		} catch (InterruptedException e) {
			return null;
		}
		// No answer gives "" and so null.
		String mime = contentType[0] != null ? contentType[0].toLowerCase(Locale.US) : "";
		if (mime.contains("application/pdf"))
			return FileType.PDF;
		if (mime.startsWith("application/") && !mime.contains("html") && !mime.contains("json")
				&& !mime.contains("xml") && !mime.contains("javascript"))
			return FileType.ALL;
		return null;
	}

	/**
	 * @param remote
	 *            ask the server for the content type when the extension does
	 *            not tell
	 */
	public static boolean isUrlFile(String url, FileType fileType, boolean remote) {
		FileType type = remote ? getContentType(url) : getExtensionType(url);
		// ALL accepts any document type; PDF accepts only a pdf.
		return type != null && (fileType == FileType.ALL || type == fileType);
	}

	/**
	 * Downloads the pdf with a progress dialog, then opens it in a viewer
	 */
	public static void downloadPdf(Context context, String url) {
		// The name comes from the url when it has an extension, else "document.pdf". context must
		// be an Activity.
		String fileName = getFileExtension(url).isEmpty() ? "document.pdf" : Uri.parse(url.trim()).getLastPathSegment();
		File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		dir.mkdirs();
		new DownloadPdfTask((Activity) context, url, new File(dir, fileName).getAbsolutePath()).execute(context);
	}

	/**
	 * @return the stream of the url, after following its redirects (also
	 *         between http and https)
	 */
	public static InputStream getFinalUrlStream(String url) throws IOException {
		// Redirects are followed by hand because HttpURLConnection does not follow them across
		// http and https. There are at most 5 hops.
		for (int redirects = 0; redirects < 5; redirects++) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false);
			int status = conn.getResponseCode();
			if (status < 300 || status >= 400 || conn.getHeaderField("Location") == null)
				return conn.getInputStream();
			// Location is resolved against the current url, so relative redirects work.
			url = new URL(new URL(url), conn.getHeaderField("Location")).toString();
			conn.disconnect();
		}
		throw new IOException("Too many redirects: " + url);
	}

	// ======================= device =======================

	public static boolean isUriIntentAvailable(Context context, String action, Uri uri) {
		return !context.getPackageManager()
				.queryIntentActivities(new Intent(action, uri), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static boolean isPhoneEnabled(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * @return the most recent location any enabled provider knows, or null
	 */
	public static Location getLastKnownLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked; the newest fix by time wins.
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			} catch (SecurityException e) {
				Log.d(TAG, "no location permission for " + provider);
			}
		}
		return best;
	}

	/**
	 * Sets ApplicationController.isSchoolsSaved from the saved schools
	 */
	public static boolean isSchoolConfigured(Context context) {
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		Cursor cursor = db.query(DatabaseHelper.TABLE_SCHOOL_CAMPUS, new String[] { "_id" }, "active=?",
				new String[] { "1" }, null, null, null);
		// Also sets the static flag that other screens read.
		ApplicationController.isSchoolsSaved = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return ApplicationController.isSchoolsSaved;
	}

	public static void showEmailShareDialog(Context context, String subject, String body) {
		Intent email = new Intent(Intent.ACTION_SEND);
		// This type narrows the chooser to mail apps.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(email, "Send email"));
	}

	// ======================= dates =======================

	private static final String[] FEED_DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz",
			"EEE, dd MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy" };

	/**
	 * The first format that parses wins. parse() ignores trailing text, so longer formats must
	 * come before their prefixes (for example, "MM/dd/yyyy" is last).
	 */
	private static Date parseFeedDate(String value) {
		if (value == null)
			return null;
		for (String format : FEED_DATE_FORMATS) {
			try {
				// A new SimpleDateFormat for each attempt, since instances are not thread-safe.
				return new SimpleDateFormat(format, Locale.US).parse(value.trim());
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}

	private static String formatFeedDate(String value, String format) {
		Date date = parseFeedDate(value);
		// A date that matches no format is returned unchanged.
		return date == null ? value : new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	/** a feed date as the day in the device time zone */
	public static String getNewsTimeZoneDate(String pubDate) {
		return formatFeedDate(pubDate, "EEE, MMM dd, yyyy");
	}

	/** a feed date as the time of day in the device time zone */
	public static String getNewsTimeZoneTime(String pubDate) {
		return formatFeedDate(pubDate, "hh:mm a");
	}

	public static String getAthleticsScheduleDate(String eventTime) {
		return formatFeedDate(eventTime, "MMM dd, yyyy");
	}

	/** a UTC time stamp with offset, as a Date (device time zone) */
	public static Date getDeviceTimeZoneDate(String utcTime) {
		return parseFeedDate(utcTime);
	}

	/** an event time ("hh:mm AM") on the given day, as "h:mm AM" */
	public static String getFormattedTime(Date date, String time) {
		if (time == null)
			return null;
		try {
			// Locale.US so "AM"/"PM" parse whatever the device language.
			Date parsed = new SimpleDateFormat("hh:mm aa", Locale.US).parse(time.trim());
			java.util.Calendar day = java.util.Calendar.getInstance();
			day.setTime(date);
			java.util.Calendar clock = java.util.Calendar.getInstance();
			clock.setTime(parsed);
			// Only the hour and minute replace those of date; the day and the seconds stay.
			day.set(java.util.Calendar.HOUR_OF_DAY, clock.get(java.util.Calendar.HOUR_OF_DAY));
			day.set(java.util.Calendar.MINUTE, clock.get(java.util.Calendar.MINUTE));
			return new SimpleDateFormat("h:mm a", Locale.US).format(day.getTime());
		} catch (ParseException e) {
			return time;
		}
	}

	/** how long ago the date was: "5 mins", "2 hrs", "3 days", "1 mon" */
	public static String getDiffTime(String pubDate, SimpleDateFormat sdf) {
		StringBuilder sb = new StringBuilder();
		try {
			long diff = (System.currentTimeMillis() - sdf.parse(pubDate).getTime()) / 1000;
			long minute = diff / 60;
			long hour = minute / 60;
			long day = hour / 24;
			// Months count as 30 days. 7200s gives "2 hrs" and 90000s gives "1 day".
			long mon = day / 30;
			long value;
			if (diff < 60) {
				value = diff;
				sb.append(diff).append(" sec");
			} else if (diff < 3600) {
				value = minute;
				sb.append(minute).append(" min");
			} else if (diff < 86400) {
				value = hour;
				sb.append(hour).append(" hr");
			} else if (diff < 2592000) {
				value = day;
				sb.append(day).append(" day");
			} else {
				value = mon;
				sb.append(mon).append(" mon");
			}
			// Plural only above 1: "1 min" but "2 mins".
			if (value > 1)
				sb.append('s');
		} catch (Exception e) {
			// An unparsable or null date shows "--".
			return "--";
		}
		return sb.toString();
	}

	/**
	 * The first h:mm or hh:mm, with optional seconds.
	 */
	private static final Pattern TIME_TOKEN = Pattern.compile("\\d{1,2}:\\d{2}(:\\d{2})?");

	/** the date part of a feed date ("Tue, 05 Mar 2024 14:00:00 -0500" gives "Tue, 05 Mar 2024") */
	public static String getDateString(String pubDate) {
		Matcher m = TIME_TOKEN.matcher(pubDate);
		return m.find() ? pubDate.substring(0, m.start()).trim() : pubDate.trim();
	}

	/** the time part of a feed date ("14:00:00"), "" when it has none */
	public static String getTimeString(String pubDate) {
		Matcher m = TIME_TOKEN.matcher(pubDate);
		return m.find() ? m.group() : "";
	}

	/** "14:00:00" as "02:00 PM", or "14:00" when isAmpm is false */
	public static String getAmPmTimeString(String time, boolean isAmpm) {
		try {
			// "14:00" is 5 characters; anything longer is read with seconds.
			Date date = new SimpleDateFormat(time.length() > 5 ? "HH:mm:ss" : "HH:mm", Locale.US).parse(time.trim());
			return new SimpleDateFormat(isAmpm ? "hh:mm a" : "HH:mm", Locale.US).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	// ======================= text =======================

	/** html content as a page for a web view, images and tables fitted to the screen */
	public static String getContentString(String html) {
		// Html that is already a full page is left as it is.
		if (html.toLowerCase(Locale.US).contains("<html"))
			return html;
		return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
				+ "<style>img,iframe,table{max-width:100%;height:auto;}</style></head><body>" + html
				+ "</body></html>";
	}

	/** html as plain text */
	public static String getDesString(String html) {
		if (html == null)
			return "";
		return Html.fromHtml(html).toString();
	}

	/** a link from a feed, entities decoded and spaces escaped */
	public static String getWebString(String link) {
		// "a b&amp;c" becomes "a%20b&c".
		return link.trim().replace("&amp;", "&").replace(" ", "%20");
	}

	// ======================= obfuscation =======================

	/**
	 * XOR obfuscation of stored credentials
	 */
	public static class Encryptor {
		private static String xorKey = "";

		public static void setXorKey(String key) {
			xorKey = key;
		}

		private static byte[] xor(byte[] data) {
			// Key bytes repeat: byte i is XORed with key[i % key.length]. Applying xor twice
			// restores the input, which makes decryptString undo encryptString.
			byte[] key = xorKey.getBytes();
			if (key.length == 0)
				return data;
			byte[] out = new byte[data.length];
			for (int i = 0; i < data.length; i++)
				out[i] = (byte) (data[i] ^ key[i % key.length]);
			return out;
		}

		public static String encryptString(String value) {
			return Base64.encodeToString(xor(value.getBytes()), Base64.NO_WRAP);
		}

		public static String decryptString(String value) {
			return new String(xor(Base64.decode(value, Base64.NO_WRAP)));
		}
	}
}
