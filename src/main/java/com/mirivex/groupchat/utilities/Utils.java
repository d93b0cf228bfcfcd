/*
 * Collects Android helpers for a group-chat app: dp/sp to pixel conversion, network type
 * detection, and saving and loading Parcelable data by marshalling a Parcel to a file. It also
 * builds URL-encoded and multipart form strings, inflates a photo grid whose images Glide loads,
 * and wraps a few package-manager calls. The cache calls come in pairs that must match: a single
 * object written with writeParcelable is read back by the Class overload of readFromCache, and a
 * list written with writeTypedList by the Creator overload. The methods share no mutable state,
 * only constants.
 */
package com.mirivex.groupchat.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.ui.activities.photo.PhotoViewPagerActivity;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Class which contains all utilility methods
 */
public class Utils {
	public static final int		PAGE_SIZE						= 25;
	public static final int		DOWNLOAD_RETRY_COUNT			= 2;
	private static final String	TAG								= "Utils";
	public static final String	DROPBOX							= "com.dropbox.android";
	public static final String	GOOGLE_DRIVE					= "com.google.android.apps.docs";
	/**
	 * 1000*60*60*2 = 7,200,000 ms (2 hours); the WiFi value is 600,000 ms (10 minutes), and both
	 * tour values are 86,400,000 ms (24 hours), which still fits in int arithmetic.
	 */
	public static final long	RADIO_ELAPSED_TIME				= 1000 * 60 * 60 * 2;
	public static final long	WIFI_ELAPSED_TIME				= 1000 * 60 * 10;
	public static final long	RADIO_ELAPSED_TIME_TOUR			= 1000 * 60 * 60 * 24;
	public static final long	WIFI_ELAPSED_TIME_TOUR			= 1000 * 60 * 60 * 24;

	/**
	 * applyDimension multiplies by the screen density and the cast truncates, so 10.5dp at density
	 * 1.5 gives 15.75, returned as 15.
	 */
	public static int dipConverter(Context context, float dip) {
		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
				.getDisplayMetrics());
		return pixel;
	}

	/**
	 * Uses the scaled density, so the result also follows the user's font-size setting.
	 */
	public static int spConverter(Context context, float sp) {
		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources()
				.getDisplayMetrics());
		return pixel;
	}

	/**
	 * Hides the first view and shows the second; an id that is not found gives null, which the
	 * private overload skips, and the result is always true.
	 */
	public static boolean setTopBarStyle(Activity activity, int id1, int id2) {
		ImageView imgToHide1 = (ImageView) activity.findViewById(id1);
		ImageView imgToHide2 = (ImageView) activity.findViewById(id2);
		return setTopBarStyle(activity, imgToHide1, imgToHide2);

	}

	private static boolean setTopBarStyle(Activity activity, ImageView img1, ImageView img2) {
		if (img1 != null)
			img1.setVisibility(View.GONE);
		if (img2 != null)
			img2.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * The three codes returned by getConnectionStatus.
	 */
	public static final int	CONNECTION_WIFI	= 1, CONNECTION_RADIO = 2, CONNECTION_NONE = 3;

	/**
	 * Only a connected WiFi or mobile network counts; any other type, or a network that is not
	 * connected, reports CONNECTION_NONE.
	 */
	public static int getConnectionStatus(Context cx) {
		NetworkInfo activeNetwork = ((ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();

		if (activeNetwork == null) {
			return CONNECTION_NONE;
		}
		int activeConnection = activeNetwork.getType();

		if (activeConnection == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected())
			return CONNECTION_WIFI;

		if (activeConnection == ConnectivityManager.TYPE_MOBILE && activeNetwork.isConnected()) {
			return CONNECTION_RADIO;
		}
		return CONNECTION_NONE;
	}

	// writing to cache
	public static void writeToCache(String PATH, List<? extends Parcelable> parcelableList, String filename) {
		File file = new File(PATH, filename);

		// A failure here is only logged; the write below still runs.
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		try {
			OutputStream os = new FileOutputStream(file);

			Parcel parcel = Parcel.obtain();
			// writeTypedList stores the count and then each element without its class name, so
			// reading it back needs the element's Creator.
			parcel.writeTypedList(parcelableList);

			os.write(parcel.marshall());
			os.flush();
			os.close();

			parcel.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("utils", "write to cache multiple module list");
	}

	/**
	 * An existing file is deleted and recreated first; if the delete fails, the FileOutputStream
	 * below still truncates it.
	 */
	public static void writeToCache(String PATH, Parcelable parcelable, String filename) {
		File file = new File(PATH, filename);

		try {
			if (!file.exists())
				file.createNewFile();
			else {
				if (file.delete()) // else delete file.
					file.createNewFile();
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			OutputStream os = new FileOutputStream(file);

			Parcel parcel = Parcel.obtain();
			// writeParcelable stores the class name ahead of the data, so the reader needs only a
			// class loader, not a Creator.
			parcel.writeParcelable(parcelable, 0); 

			os.write(parcel.marshall());
			os.flush();
			os.close();

			parcel.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("utils", "write to cache multiple module");
	}

	// method to read data from the cache
	public static Parcelable readFromCache(String PATH, String filename, Class c) {

		// Returns null when the file is missing or any step throws. The whole file is read into
		// one array sized from file.length() by a single read call.
		File file = new File(PATH, filename);

		if (!file.exists())
			return null;

		Parcel parcel = Parcel.obtain();

		byte[] array = new byte[(int) file.length()];

		try {
			InputStream is = new FileInputStream(file);

			is.read(array);

			parcel.unmarshall(array, 0, array.length);
			parcel.setDataPosition(0);

			// c only supplies the class loader; the concrete type comes from the class name stored
			// in the data.
			Parcelable p = parcel.readParcelable(c.getClassLoader());

			is.close();
			parcel.recycle();

			return p;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Unlike the single-object reader, there is no exists check: a missing file makes
	 * FileInputStream throw, and the catch returns null. readTypedList overwrites the caller's
	 * list so that it ends with exactly the stored elements, and that same list is returned.
	 */
	public static List<? extends Parcelable> readFromCache(String PATH, String filename,
			List<? extends Parcelable> parcelableList, Parcelable.Creator CREATOR) {

		File file = new File(PATH, filename);

		Parcel parcel = Parcel.obtain();

		byte[] array = new byte[(int) file.length()];

		try {
			InputStream is = new FileInputStream(file);

			is.read(array);

			parcel.unmarshall(array, 0, array.length);
			parcel.setDataPosition(0);
			parcel.readTypedList(parcelableList, CREATOR);

			is.close();
			parcel.recycle();

			return parcelableList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true whenever the file existed, whether or not delete succeeded.
	 */
	public static boolean deleteCache(String PATH, String filename) {
		File file = new File(PATH, filename);

		if (file.exists()) { 
			file.delete();
			return true;
		}

		return false;

	}

	/**
	 * Each pair with a non-null value becomes one part followed by the boundary line. For example,
	 * name "a", value "1" and boundary "XY" give the header, a blank line, "1", then "--XY". The
	 * caller must write the opening boundary. A null list gives "".
	 */
	public static String encodePostBody(List<? extends NameValuePair> parameters, String boundary) {
		if (parameters == null)
			return "";
		StringBuilder sb = new StringBuilder();

		for (NameValuePair parameter : parameters) {
			if ((parameter.getValue()) == null)
				continue;
			sb.append("Content-Disposition: form-data; name=\"" + parameter.getName() + "\"\r\n\r\n" + parameter.getValue()
					+ "\r\n--" + boundary + "\r\n");
		}
		return sb.toString();
	}

	/**
	 * Every pair, including the last, ends with '&', so two pairs give "a=1&b=2&". A null list,
	 * name or value throws NullPointerException.
	 */
	public static String encodePostBody(List<? extends NameValuePair> parameters) {
		StringBuilder sb = new StringBuilder();

		for (NameValuePair parameter : parameters) {
			try {
				sb.append(strictEncoder(parameter.getName(), "UTF-8") + "=" + strictEncoder(parameter.getValue(), "UTF-8") + "&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * URLEncoder turns spaces into '+' and encodes a literal '+' as %2B, so the '+' replacement
	 * touches only spaces: "a b*" becomes "a+b*", then "a%20b%2A".
	 */
	public static String strictEncoder(String value, String encode) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, encode).replace("*", "%2A").replace("~", "%7E").replace("+", "%20");
	}

	/**
	 * The domain is copied unencoded and must already end in its query separator. Pairs are joined
	 * by '&' with none trailing, so domain "D?" with (q,"a b") and (n,"2") gives "D?q=a%20b&n=2".
	 */
	public static String buildFeedUrl(String domain, List<? extends NameValuePair> urlValues) {
		StringBuilder content = new StringBuilder(domain);
		int count = 0, total = urlValues.size();
		for (NameValuePair i : urlValues) {
			try {
				content.append(strictEncoder(i.getName(), "UTF-8")).append("=").append(strictEncoder(i.getValue(), "UTF-8"));
				count++;
				if (count < total)
					content.append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Log.d("Mirivex_Utils", "buildFeedURL:" + content);
		return content.toString();
	}

	/**
	 * Returns the drawable unchanged; no resizing happens.
	 */
	public static Drawable resizeToXXhdpi(Context context, Drawable image) {
		return image;
	}

	public static Drawable resizeToXXhdpi(Context context, int drawableId) {
		return context.getResources().getDrawable(drawableId);
	}

	/**
	 * Returns null for a null or empty list. One and two photos share the two-image layout, and
	 * five or more use the five-image layout showing only the first five. Taps open
	 * PhotoViewPagerActivity only when groupMember is non-null.
	 */
	public static View getImageGrid(final Activity activity, final List<Photos> photosList, final GroupMember groupMember) {
		if (photosList == null || photosList.size() == 0)
			return null;

		View view = LayoutInflater.from(activity).inflate(R.layout.stagged_grid_image_layout, null);

		final int size = photosList.size();
		ImageView mImageView = null;
		View mLayout = null;
		switch (size) {
		case 1:
			// For one photo, the container's children are replaced by a fresh ImageView with
			// wrap-content width and a fixed height, fit-centered so its aspect ratio is kept.
			mLayout = view.findViewById(R.id.layout_two_images); // For one
																	// Image we
																	// will be
																	// using 2
																	// layout
																	// containing
																	// image views
			mImageView = new ImageView(activity);
			((LinearLayout) mLayout).removeAllViews();
			((LinearLayout) mLayout).addView(mImageView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Constants.imageHeight);
			params.gravity = Gravity.LEFT;
			mImageView.setLayoutParams(params);
			mImageView.setAdjustViewBounds(true);
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			break;
		case 2:
			mLayout = view.findViewById(R.id.layout_two_images);
			break;
		case 3:
			mLayout = view.findViewById(R.id.layout_three_images);
			break;
		case 4:
			mLayout = view.findViewById(R.id.layout_four_images);
			break;
		default:
			mLayout = view.findViewById(R.id.layout_five_images);
			break;
		}
		// Only the selected container is made visible here.
		mLayout.setVisibility(View.VISIBLE); 
		for (int i = 0; i < photosList.size() && i < 5; i++) {

			final String url = photosList.get(i).getImage();

			ImageView imageView = null;
			boolean centerCrop = false;
			if (photosList.size() == 1) {
				imageView = mImageView;
			} else {
				// Each layout variant must define ImageViews with ids image_1 up to its photo
				// count, since they are found by name.
				imageView = (ImageView) mLayout.findViewById(activity.getResources().getIdentifier("image_" + (i + 1), "id",
						activity.getPackageName()));
				// Only a pair of photos is center-cropped; three or more keep the layout's scale
				// type.
				if (photosList.size() == 2) {
					centerCrop = true;
					 
				}
			}
			loadGridImage(imageView, url, centerCrop);
			if (groupMember != null) {
			 
				// The loop index is copied into a final local so the anonymous listener can
				// capture it.
				final int pos = i;
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), PhotoViewPagerActivity.class);
						intent.putExtra(	"isDeleteEnabled", false);
						intent.putExtra(	"key_group_members", groupMember);
						intent.putExtra("id", groupMember.getGroupId().toString());
						intent.putExtra("position", pos);
						// photosList must be an ArrayList, or this cast throws ClassCastException
						// on tap; the viewer gets the whole list plus the tapped index.
						intent.putParcelableArrayListExtra("key_photo_list", (ArrayList<? extends Parcelable>) photosList);
						v.getContext().startActivity(intent);
					}
				});
			}

		}
		return view;
	}

	/**
	 * Both listener callbacks return false, so Glide still shows the image or the error drawable
	 * itself. Center-crop is applied only once the image is ready, so the placeholder keeps its
	 * own scale type. SOURCE caches the original downloaded data, and any exception is only
	 * logged.
	 */
	public static void loadGridImage(final ImageView imageView, String url, final boolean centerCrop) {
		try {

			Glide.with(imageView.getContext()).load(url).placeholder(R.drawable.default_image_landscape)
					.error(R.drawable.default_image_landscape).listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
								boolean isFromMemoryCache, boolean isFirstResource) {
							if (centerCrop)
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							return false;
						}
					}).diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An instance method, unlike the rest; returns true only when the package exists and is
	 * enabled, and false when it is not found.
	 */
	public boolean isAppInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return pm.getApplicationInfo(packageName, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void listAllInstalledApps(Context context) {
		PackageManager personPackageManager = context.getPackageManager();
		List<ApplicationInfo> listOfInstalledApps;
		listOfInstalledApps = personPackageManager.getInstalledApplications(0);
		ArrayList<String> stringInstalledApps = new ArrayList<String>();
		for (ApplicationInfo ai : listOfInstalledApps) {
			stringInstalledApps.add((String) personPackageManager.getApplicationLabel(ai));
		}

	}

	/**
	 * The package must have a launchable activity for the intent lookup to return one.
	 */
	public static void launchInstalledApp(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		Intent launchInstalledAppIntent = packageManager.getLaunchIntentForPackage(packageName);
		context.startActivity(launchInstalledAppIntent);
	}

	/**
	 * Joins the elements with commas and no trailing comma: ["a","b"] gives "a,b"; a null or empty
	 * array gives "". An element containing a comma will not split back the same way.
	 */
	public static String convertArrayToString(String[] array) {
		String str = "";
		if (array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				str = str + array[i];

				// Do not append comma at the end of last element
				if (i < array.length - 1) {
					str = str + ",";
				}
			}
		}
		return str;
	}

	/**
	 * Returns null for null or empty input, so an empty array round-trips to null. split drops
	 * trailing empty strings: "a,b," gives ["a","b"].
	 */
	public static String[] convertStringToArray(String str) {
		if (!TextUtils.isEmpty(str))
			return str.split(",");
		else
			return null;
	}
}
