/*
 * Holds a process-wide theme in static maps (colour names to colour strings, gradient colours,
 * text overrides, drawable names, and per-view ViewStyle entries keyed by a view's resource entry
 * name) and applies it to Android views. The setters fill these maps, and the lookups fall back to
 * the app's own resources when a name is absent. changeTheme walks a view tree, turns each view id
 * into its entry name, and dispatches by view type to helpers that set visibility, background or
 * text colour, text, size, font and drawables from the matching ViewStyle. parseDrawable rebuilds
 * a GradientDrawable from a compiled shape XML, and loadImage fetches remote images with Glide.
 * The maps must be filled before views are themed, because every helper reads them at the moment
 * it is called.
 */
package com.talredex.Mirivex.ThemeManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.Utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class ThemeManager {
	
	/**
	 * Log tag used when getCustomGradient cannot parse a stored value.
	 */
	private static final String TAG = "ThemeManager";
	
	/**
	 * Hash Map for holding values from theme file<br><br>
	 * key-Color Name : Eg:app_bg<br>
	 * value-Color Value : Eg:#FFFFFF
	 */
	private static HashMap<String, String> customColors = new HashMap<String, String>();
	
	/**
	 * Per-view styles keyed by the resource entry name of the view id they target, e.g.
	 * "checklist_row_title" for R.id.checklist_row_title. setCustomTextStyle and the test loaders
	 * write it; every change helper reads it.
	 */
	private static HashMap<String, Themes.CustomTheme.ViewStyle> viewstyles = new HashMap<String, Themes.CustomTheme.ViewStyle>();
	

	/**
	 * Text overrides keyed by string resource entry name, written by setCustomString and read by
	 * both getCustomText overloads.
	 */
	private static HashMap<String, String> customStrings = new HashMap<String, String>();

	/**
	 * customGradient Hash map holds all Gradient colors by name
	 * 
	 */
	private static HashMap<String, String> customGradient = new HashMap<String, String>();

	/**
	 * Created during static initialisation of the class; getInstance hands back this object unless
	 * the field has been cleared.
	 */
	private static ThemeManager instance = new ThemeManager();
	
	/**
	 * List containing the name of all the drawables in the theme directory
	 */
	private static ArrayList<String> customDrawables = new ArrayList<String>();
	
	/**
	 * Enables the built-in test styles
	 */
	
	private static boolean isTestEnabled = false;
	
	/**
	 * The constructor only triggers the optional test styles, since all theme maps are static and
	 * shared by every instance.
	 */
	public ThemeManager() {
		loadStyles();
	}

	private void loadStyles() {
		// With isTestEnabled false, loading does nothing and the maps stay empty until the setters
		// fill them.
		if (isTestEnabled)
			loadTestStyles();
	}

	private void loadTestStyles() {
		// Colours are seeded only when none are set yet, so colours already loaded through the
		// setters are kept. The module style loaders below still run and overwrite any styles with
		// the same names.
		if(customColors.isEmpty()){
			customColors.put("mirivex_blue", "#FFA3B2FC");
			customColors.put("bottombar_bg_color", "#FFFF00FF");
			customColors.put("checklist_row_title_color", "#FFF0BCFF");
			customColors.put("checklist_row_desc_color", "#FFFF00FF");
			customColors.put("blog_noimagerow_tv_color", "FF33BBCC");


		}
		/*******************************Set Common Styles*********************************/
		commontests();
		/*******************************Set SubModule Styles*********************************/
		submoduleTests();
		/*******************************Set Polls Styles*********************************/
		pollstests();
		/*******************************Set Library Styles*********************************/
		librarytests();
		/*******************************Set Events Styles*********************************/
		eventsTest();
		/*******************************Set Athletics Styles*********************************/
		athleticsTest();
		/*******************************Set Directory Test Styles*********************************/
		directorytest();
		/*******************************Set Checklist Styles*********************************/
		checklistTests();
		/*******************************Set Courses Styles*********************************/
		coursesTests();
		/*******************************Set Blog Styles*********************************/
		blogTests();
		/*******************************Set Admissions Styles*********************************/
		admissionsTest();
		/*******************************Set Contact Form Styles*********************************/
		contactFormTest();
	}
	
	public ThemeManager getInstance() {
		// The shared instance is rebuilt only if the static field is null; otherwise the object
		// from class initialisation is returned.
		if (instance == null)
			instance = new ThemeManager();
		return instance;
		
	}
	
	/**Returns the Color of Corresponding Color Name from CustomColor Hash Map
	 * @param string Color Name from Themes file
	 * @return Custom Color Value
	 */
	public static int getCustomColor(String string) {
		if (customColors.get(string) != null) {
			// The stored string is trimmed before parsing, so surrounding spaces are tolerated;
			// e.g. "mirivex_blue" holding "#FFA3B2FC" parses to the ARGB int 0xFFA3B2FC. A value
			// that Color.parseColor rejects throws IllegalArgumentException out to the caller.
			return Color.parseColor(customColors.get(string).trim());
		}
		
		return -1;
		
	}

	/** Whether the theme holds a colour of that name (white parses to the same -1 that getCustomColor gives for none). */
	public static boolean hasCustomColor(String name) {
		return customColors.get(name) != null;
	}
	
	/**Returns the Color of Corresponding Color Name from Color.xml as key
	 * @param rid Color.xml id<br><br>
	 * Sample Usage:<br>
	 * getCustomColor(SplashScreen.this,R.color.share_text_color)<br>
	 * getCustomColor(SplashScreen.this,R.color.title_text_color)<br>
	 * getCustomColor(SplashScreen.this,R.color.settings_back_color_p)<br>
	 * @return Custom Color Value
	 */
	public static int getCustomColor(Activity act,int rid) {
		Resources res = act.getResources();
		// Turns the id into its bare entry name, e.g. R.color.title_text_color becomes
		// "title_text_color", which is the key the theme map uses.
		String name = res.getResourceEntryName(rid);
		int color =getCustomColor(name);
		// The map's content decides, not the returned int, so a themed opaque white is still
		// returned instead of the resource colour.
		if(hasCustomColor(name)) {
			return color;
		}
		// With no theme entry, the colour defined in the app's own resources is returned.
		return res.getColor(rid);
		
	}
	
	/**Sets the Color of Corresponding Color Name in the CustomColor Hash Map
	 * @param key Color name
	 * @param value Color hex value
	 */
	public static void setCustomColor(String key, String value) {
		// Overwrites any previous value for the key; the string is stored as given and only parsed
		// when read.
		customColors.put(key, value);
		
	}
	
	/**putAll the given colors in the CustomColor hash map
	 * @param themeColors Color names mapped to color hex values
	 */
	public static void setCustomColorMap(HashMap<String, String> themeColors) {
		// Merges the maps: keys in themeColors replace existing entries, and colours not named
		// there are kept.
		customColors.putAll(themeColors);
	}
	
	/**
	 * Iterates over the children of the view group; applies nothing and returns null
	 * @param view
	 * @return
	 */
	public static View applyTheme(View view){
		// The argument is cast without a check, so anything other than a ViewGroup throws
		// ClassCastException here.
		ViewGroup vg = (ViewGroup)view;
		for (int i=0;i<vg.getChildCount();i++){
			View v_ch= vg.getChildAt(i);
			
        }
		return null;
	}

	/**Returns the Custom String Corresponding to the rid.
	 * @param act Activity
	 * @param rid String id 
	 * @return Returns Custom String
	 */
	public static String getCustomText(Activity act, int rid){
		Resources res = act.getResources();
		String name = res.getResourceEntryName(rid);
		// A theme string takes precedence over the resource string with the same entry name. Only
		// null falls through, so a stored empty string still wins.
		if(customStrings.get(name) != null){
			return customStrings.get(name);
		}
		return res.getString(rid);
	}


	/**Returns the Custom String Corresponding to the name.
	 * @param name String name 
	 * @return Returns Custom String
	 */
	public static String getCustomText(String name){
		if(customStrings.get(name) != null){
			return customStrings.get(name);
		}
		// Unlike the resource-id overload there is no resource fallback, so an absent name yields
		// an empty string.
		return "";
	}



	/**Adds the string name:value pair to a map
	 * @param name
	 * @param value
	 */
	public static void setCustomString(String name, String value){
		// Overwrites any earlier value stored under the same name.
		customStrings.put(name,value);
	}


	
	
	/********************Custom Implementation for Gradients*********************************************************/
	
	/**Returns the Color of Corresponding Color Name from Gradient HashMap
	 * @param String Color Name from Themes file
	 * @return Custom Color Value
	 */
	public static int getCustomGradient(String String) {
		try {
			// Parses with trim like getCustomColor, but any failure is caught and logged, so this
			// method returns -1 instead of throwing.
			if (customGradient.get(String) != null) {
				return Color.parseColor(customGradient.get(String).trim());
			}
		} catch (Exception e) {
			Log.e(TAG, "Unknown Theme Color: " + String
					+ " value: " + customGradient.get(String).trim());
		}
		return -1;
		
	}
	
	/**Returns the Gradient Color of Corresponding Color Name from Color.xml as key
	 * @param rid Color.xml id<br><br>
	 * Sample Usage:<br>
	 * getCustomGradient(SplashScreen.this,R.color.share_text_color)<br>
	 * getCustomGradient(SplashScreen.this,R.color.title_text_color)<br>
	 * getCustomGradient(SplashScreen.this,R.color.settings_back_color_p)<br>
	 * @return Custom Color Value
	 */
	public static int getCustomGradient(Activity act,int rid) {
		Resources res = act.getResources();
		String name = res.getResourceEntryName(rid);
		int color =getCustomGradient(name);
		// Checks the gradient map directly because -1 means both "missing" and opaque white.
		if(customGradient.get(name) != null) {
			return color;
		}
		// Falls back to the app's colour resource with the same id.
		return res.getColor(rid);
		
	}
	
	/**Sets the Color of Corresponding Color Name in the Gradient Hash Map
	 * @param key Color name
	 * @param value Color hex value
	 */
	public static void setCustomGradient(String key, String value) {
		// Overwrites any previous gradient colour for the key; parsing happens only on read.
		customGradient.put(key, value);
	}
	
	
	
	/**Returns the Custom Drawable for the resource: a ColorDrawable if a custom color exists, otherwise a drawable from the theme folder
	 * @param act Activity
	 * @param rid Drawable Resource ID from R class
	 * @return Returns a Custom Drawable. Returns Null if no custom color or drawable exists
	 */
	public static Drawable getCustomDrawable(Activity act, int rid){
		Resources res = act.getResources();
		String name = res.getResourceEntryName(rid);
		// The colour map is checked first, so a name present in both maps becomes a flat
		// ColorDrawable. Here the stored value is parsed without trimming.
		if(customColors.containsKey(name)) {
			return new ColorDrawable(Color.parseColor(customColors.get(name)));
		} 
		else if(customDrawables.contains(name)) {
			// Only names registered through setCustomDrawables reach the theme-folder lookup in
			// Utils.getCustomDrawable.
			return Utils.getCustomDrawable(act, rid);
		}
		// Null tells the caller to keep its own resource drawable.
		return null;
	}
	
	/**Adds the list of drawables available in the theme folder and used in android code
	 * @param list List of Drawable names
	 */
	public static void setCustomDrawables(ArrayList<String> list) {
		// Appends without removing earlier names or duplicates; getCustomDrawable only checks
		// membership.
		customDrawables.addAll(list);
		
	}
	
	//##########################Recursively parse the Layouts to change the theme######################################
	
	public static View changeTheme(Activity activity, View view) {
		// View.NO_ID is -1, so a view without an id is returned untouched and none of its
		// descendants are visited.
		if(view.getId() != -1){
			Resources res = activity.getResources();
			String name = res.getResourceEntryName(view.getId());
			//Logic to change view based on object type
			if(isLayoutType(view)){
				changeLayout(activity,view, name);
			} else {
				// Leaf views such as text, image, table and grid views are styled by type in
				// parseChildView.
				parseChildView(activity, view, name);
			}

			if(isLayoutType(view)){
				ViewGroup vg = (ViewGroup) view;
				int childcount = vg.getChildCount();
				// Each child with an id is styled as a leaf first and then descended into if it is
				// itself a layout. The recursive call styles that layout's own background and
				// walks its children in turn. Children without an id are skipped together with
				// their subtree. Example: a LinearLayout holding a TextView and a FrameLayout
				// applies the TextView's style, then recurses into the FrameLayout.
				for(int i=0; i<childcount; i++){
					View v = vg.getChildAt(i);
					if(v.getId() != -1){
						Resources res1 = activity.getResources();
						String name1 = res1.getResourceEntryName(v.getId());
						parseChildView(activity, v, name1);
						if(isLayoutType(v)){
							changeTheme(activity, v);
						} else {
							continue;
						}
						
					} else {
						continue;
					}
				}
			}

		}
		
		// The same view object is returned so calls can be chained, as applyListViewTheme does.
		return view;
	}
	
	private static void parseChildView(Activity activity, View v, String name) {
		// Branch order matters: Button and EditText are TextView subclasses and ImageButton is an
		// ImageView, so each takes the first branch it matches. A view matching none of them, such
		// as a ProgressBar, is left alone.
		if(v instanceof TextView){
			changeTextStyle(activity, (TextView)v, name);
		} else if(v instanceof ImageView){
			changeImageView(activity,(ImageView)v, name);
		} else if(v instanceof TableLayout) {
			changeTableLayout(activity, (TableLayout) v, name);

		} else if(v instanceof GridView){
			changeGridView(activity, (GridView)v,name);
		}
			
		
	}

	private static boolean isLayoutType(View view2) {
		// Only these four containers and their subclasses (TableLayout and TableRow among them)
		// count as layouts. GridView and other AdapterViews do not, so changeTheme does not walk
		// their children.
		if(view2 instanceof LinearLayout || view2 instanceof RelativeLayout ||
				view2 instanceof FrameLayout || view2 instanceof ScrollView){
			return true;
		}
		return false;
	}
	
	private static void changeTableLayout(Activity activity, TableLayout v, String name) {
		if (v instanceof TableLayout) {
			// Styles the table's own background first, then sends TableRow children to
			// changeTableRow and every other child back through changeTheme.
			changeLayout(activity, v, name);
			int rowCount = v.getChildCount();
			for (int i = 0; i < rowCount; i++) {
				if (!(v.getChildAt(i) instanceof TableRow)) {
					if (v.getChildAt(i) instanceof View) {
						View view = v.getChildAt(i);
						changeTheme(activity, view);
					}
				} else {
					TableRow tr = (TableRow) v.getChildAt(i);
					changeTableRow(activity, tr);
				}
			}
		}
		
	}

	private static void changeTableRow(Activity activity, TableRow v) {
		
		if(v == null) {
			return;
		}
		
			
			// A row is styled by its own entry name before its children. Only children with an id
			// go to changeTheme, which styles each one and walks into nested layouts.
			int childCount = v.getChildCount();
			Themes.CustomTheme.ViewStyle viewStyle;
			if (v.getId() != -1) {
				Resources res = activity.getResources();
				String name = res.getResourceEntryName(v.getId());
				viewStyle = viewstyles.get(name);
				if (viewStyle != null) {
					if (!viewStyle.isVisible()) {
						// INVISIBLE hides the row but keeps its space in the layout. A visible
						// style never turns a hidden view back on.
						v.setVisibility(View.INVISIBLE);
					}
					if (viewStyle.getColor() != null) {
						// A value starting with "#" is a literal colour. Anything else is treated
						// as a key into customColors, and an unknown key leaves the background
						// unchanged. Example: "mirivex_blue" resolves to "#FFA3B2FC".
						if (viewStyle.getColor().startsWith("#")) {
							v.setBackgroundColor(Color.parseColor(viewStyle.getColor()));
						} else if (hasCustomColor(viewStyle.getColor())) {
							v.setBackgroundColor(Color.parseColor(customColors.get(viewStyle.getColor())));
						}
					}
					// Applied after the colour, so a style with both ends up with the drawable as
					// the background. Utils.getCustomDrawable is called twice, once to test for
					// null and once to set.
					if (viewStyle.getDrawable() != null) {
						if (Utils.getCustomDrawable(activity, viewStyle.getDrawable()) != null) {
							v.setBackgroundDrawable(Utils.getCustomDrawable(activity, viewStyle.getDrawable()));
						}

					}
				}
			}
			for (int i = 0; i < childCount; i++) {
				View child = v.getChildAt(i);
				if (child.getId() != -1) {
					changeTheme(activity, child);
				} else {
					continue;
				}

			}
		
	}

	private static void changeGridView(Activity activity, View view, String name){
		Themes.CustomTheme.ViewStyle viewStyle;
		viewStyle = viewstyles.get(name);
		// Follows the same visibility, colour and drawable rules as changeLayout. Only the
		// GridView's own background is styled; its item views are not visited from here.
		if (viewStyle != null){
			if(!viewStyle.isVisible())
			{
				view.setVisibility(View.INVISIBLE);
			}
			if (viewStyle.getColor() != null) {
				if (viewStyle.getColor().startsWith("#")) {
					view.setBackgroundColor(Color.parseColor(viewStyle.getColor()));
				} else if (hasCustomColor(viewStyle.getColor())) {
					view.setBackgroundColor(Color.parseColor(customColors.get(viewStyle.getColor())));
				}
			}
			if(viewStyle.getDrawable() != null) {
				if (Utils.getCustomDrawable(activity, viewStyle.getDrawable()) != null) {
					view.setBackgroundDrawable(Utils.getCustomDrawable(activity, viewStyle.getDrawable()));
				}
			}
		}
	}

	private static void changeLayout(Activity activity, View view, String name) {
		
		// The type test also admits TableLayout, which reaches here from changeTableLayout. Other
		// view types passed in are ignored.
		if ((view instanceof LinearLayout || view instanceof RelativeLayout
				|| view instanceof FrameLayout || view instanceof ScrollView)
				|| view instanceof TableLayout) {
			Themes.CustomTheme.ViewStyle viewStyle;
			// A layout with no style entry under its name keeps its current look.
			viewStyle = viewstyles.get(name);
			if (viewStyle != null) {
				if (!viewStyle.isVisible()) {
					view.setVisibility(View.INVISIBLE);
				}
				if (viewStyle.getColor() != null) {
					if (viewStyle.getColor().startsWith("#")) {
						view.setBackgroundColor(Color.parseColor(viewStyle.getColor()));
					} else if (hasCustomColor(viewStyle.getColor())) {
						view.setBackgroundColor(Color.parseColor(customColors.get(viewStyle.getColor())));
					}
				}
				if (viewStyle.getDrawable() != null) {
					if (Utils.getCustomDrawable(activity, viewStyle.getDrawable()) != null) {
						view.setBackgroundDrawable(Utils.getCustomDrawable(activity, viewStyle.getDrawable()));
					}
				}
			}
		}
	}

	public static View changeTheme(Activity activity, Button button) {
		// This overload is picked at compile time when the argument's static type is Button. The
		// button must have a real id, because getResourceEntryName throws
		// Resources.NotFoundException for an unknown id such as -1.
		Resources res = activity.getResources();
		String name = res.getResourceEntryName(button.getId());
		Themes.CustomTheme.ViewStyle viewStyle;
		viewStyle = viewstyles.get(name);
		if (viewStyle != null) {
			if (!viewStyle.isVisible()) {
				button.setVisibility(View.INVISIBLE);
			}
			// Only the button's background is coloured here, whereas the TextView path in
			// changeTextStyle would colour its text.
			if (viewStyle.getColor() != null) {
				if (viewStyle.getColor().startsWith("#")) {
					button.setBackgroundColor(Color.parseColor(viewStyle.getColor()));
				} else if (hasCustomColor(viewStyle.getColor())) {
					button.setBackgroundColor(Color.parseColor(customColors.get(viewStyle.getColor())));
				}
			}
			if (viewStyle.getDrawable() != null) {
				if (Utils.getCustomDrawable(activity, viewStyle.getDrawable()) != null) {
					button.setBackgroundDrawable(Utils.getCustomDrawable(activity, viewStyle.getDrawable()));
				}
			}
		}
		
		return button;
	}

	/**Returns the Custom shape Drawable parsed from the R class drawable XML
	 * @param act Activity, v View, rid Shape Drawable Resource ID from R class
	 * @return Returns a Custom Drawable from R class. Returns Null if the resource is not a drawable
	 */
	public static Drawable getShapeDrawable(Activity act,View v, int rid){
		Resources res = act.getResources();
		String resourceType = res.getResourceTypeName(rid);
		// Returns null unless the id names a drawable resource; an R.color id, for example, yields
		// null.
		if(resourceType.equals("drawable")){
			XmlResourceParser parser = res.getXml(rid);
			// parseDrawable reads the shape and type attributes as integers and lets getColor
			// treat an "@" value as a numeric resource id.
			Drawable drawable = parseDrawable(act, parser);
			return drawable;
		}else{
			return null;
		}
		
	}
	
	
	/**
	 * The lint suppression covers passing parsed ints to setShape and setGradientType, which
	 * expect named constants.
	 */
	@SuppressLint("WrongConstant") 
	private static Drawable parseDrawable(Activity act,XmlResourceParser parser){
		
		
	    // State carried across tags until END_DOCUMENT: shape and gradient type as ints, whether a
	    // corners tag appeared, and a single corner radius in pixels. radii is the eight-value
	    // per-corner array handed to setCornerRadii.
	    float cornerRadius = 0;
	    int eventType;
	    boolean corners = false;
	    int shape = 0;
	    int type = 0;
	    float[] radii = new float[8];
		GradientDrawable drawable = null;
		try{
        // The first next() moves past the document start, so the loop begins at the first real
        // event.
        parser.next();
        eventType = parser.getEventType();

		        // Walks start tags until END_DOCUMENT, where the collected shape, type and corners
		        // are applied to the drawable built from the gradient tag.
		        while (true) {
		            if (eventType == XmlResourceParser.START_TAG) {
		                String tagName = parser.getName();
		                if (tagName.equals("shape")) {
		                    for(int x = 0; x < parser.getAttributeCount(); x++){
		                        if(parser.getAttributeName(x).equals("shape")){
		                            // The shape value is read as an integer. 0 is
		                            // GradientDrawable.RECTANGLE, which is also what shape keeps
		                            // when the attribute is absent.
		                            shape = Integer.parseInt(parser.getAttributeValue(x));
		                        }
		                    }
		                }else if(tagName.equals("corners")){
		                    corners = true;
		                    // Corner sizes are read only for rectangles, and only when corners has
		                    // exactly one attribute, which is taken as the radius; e.g. "8dp"
		                    // becomes 8 dp in pixels via getDimen.
		                    if(shape==0){
		                        if(parser.getAttributeCount()==1){
		                        	cornerRadius = getDimen(act, parser.getAttributeValue(0));
		                        }else{
		                            for(int x = 0; x < parser.getAttributeCount(); x++){
		                                
		                            }
		                        }
		                    }
		                } else if (tagName.equals("gradient")) {
		                    // A gradient with a centre colour uses three stops, otherwise two. A
		                    // missing start or end colour stays 0, which is fully transparent.
		                    int startColor = 0;
		                    int centerColor = 0;
		                    int endColor = 0;
		                    int angle = 0;
		                    boolean hasCenterColor = false;
		                    for(int x = 0; x < parser.getAttributeCount(); x++){
		                       if(parser.getAttributeName(x).equals("startColor")){
		                          startColor = getColor(act, parser.getAttributeValue(x));
		                       }else if(parser.getAttributeName(x).equals("centerColor")){
		                    	   centerColor = getColor(act, parser.getAttributeValue(x));
		                    	   hasCenterColor = true;
		                      }else if(parser.getAttributeName(x).equals("endColor")){
		                    	 endColor = getColor(act, parser.getAttributeValue(x));
		                      }else if(parser.getAttributeName(x).equals("angle")){
		                    	 String an = parser.getAttributeValue(x);
		                    	 // Angles are read as floats and rounded, e.g. "90.0" gives 90,
		                    	 // then mapped to an orientation by getOrientation.
		                    	 angle = Math.round(Float.parseFloat(an));
		                      }else if(parser.getAttributeName(x).equals("type")){
		                    	 type = Integer.parseInt(parser.getAttributeValue(x));
		                      }
		                    }
		                    int[] colors = hasCenterColor ? new int[]{startColor, centerColor, endColor} : new int[]{startColor, endColor};
		                    // This is the only place the drawable is created, so a shape XML
		                    // without a gradient tag makes this method return null. A second
		                    // gradient tag would replace the first.
		                    drawable = new GradientDrawable(getOrientation(angle), colors);

		                }
		            } else if (eventType == XmlResourceParser.END_DOCUMENT) {
		                // Shape, type and corners are applied here rather than when their tags are
		                // read, because the gradient tag that creates the drawable may come after
		                // them.
		                if(drawable !=null){
		                    drawable.setShape(shape);
		                    drawable.setGradientType(type);
		                    if(corners==true){
		                        // A non-zero single radius wins; otherwise setCornerRadii receives
		                        // the radii array.
		                        if(cornerRadius!=0){
		                        	drawable.setCornerRadius(cornerRadius);
		                        }else{
		                        	drawable.setCornerRadii(radii);
		                        }
		                    }
		                }
		                break;
		            }
		            eventType =parser.next();
		        } if(drawable!=null){
		        	return drawable;
		        }
				}catch(Exception e){
					// Any parsing or number-format failure is printed, and the method then returns
					// null.
					System.out.println(" Exception Occured : - "+e.toString());
					e.printStackTrace();
					
				}
		
				return null;
		
	}
	private static GradientDrawable.Orientation getOrientation(int angle) {
		// Negative angles and angles of 360 or more are normalised first: -90 gives ((-90 % 360) +
		// 360) % 360 = 270 and maps to TOP_BOTTOM, while 450 gives 90 and maps to BOTTOM_TOP. Zero
		// and angles that are not multiples of 45, such as 30, fall to LEFT_RIGHT.
		switch (((angle % 360) + 360) % 360) {
			case 45: return GradientDrawable.Orientation.BL_TR;
			case 90: return GradientDrawable.Orientation.BOTTOM_TOP;
			case 135: return GradientDrawable.Orientation.BR_TL;
			case 180: return GradientDrawable.Orientation.RIGHT_LEFT;
			case 225: return GradientDrawable.Orientation.TR_BL;
			case 270: return GradientDrawable.Orientation.TOP_BOTTOM;
			case 315: return GradientDrawable.Orientation.TL_BR;
			default: return GradientDrawable.Orientation.LEFT_RIGHT;
		}
	}

	private static float getDimen(Activity act, String value){
		float result = 0;
		int dimenType = -1;
		// Picks the TypedValue unit from the value's suffix; an unrecognised suffix is treated as
		// pixels.
		if(value.endsWith("dp")){
			dimenType = TypedValue.COMPLEX_UNIT_DIP;
		}else if(value.endsWith("px")){
			dimenType = TypedValue.COMPLEX_UNIT_PX;
		}else if(value.endsWith("sp")){
			dimenType = TypedValue.COMPLEX_UNIT_SP;
		}else if(value.endsWith("pt")){
			dimenType = TypedValue.COMPLEX_UNIT_PT;
		}else if(value.endsWith("in")){
			dimenType = TypedValue.COMPLEX_UNIT_IN;
		}else{
			dimenType = TypedValue.COMPLEX_UNIT_PX;
		}
		int length = value.length();
		// Drops the last two characters, e.g. "12dp" becomes "12". With a display density of 2.0,
		// applyDimension with COMPLEX_UNIT_DIP and 12 returns 24 pixels.
		value = value.substring(0, length-2);
		result = TypedValue.applyDimension(dimenType,Float.parseFloat(value),act.getResources().getDisplayMetrics());
		return result;
	}
	
	private static int getColor(Activity act, String value){
		int resultColor = 0;
		Resources res = act.getResources();
		String name = "";
		String parsedValue = "";
		// An "@" value is read as a numeric resource id whose entry name is then looked up in
		// customColors, so a referenced colour must exist in the theme map. A "#" value is parsed
		// as a literal, and anything else yields 0.
		if(value.startsWith("@")){
			parsedValue = value.substring(1);
			name = res.getResourceEntryName(Integer.parseInt(parsedValue));
			resultColor = Color.parseColor(customColors.get(name));
		}else if(value.startsWith("#")){
			resultColor = Color.parseColor(value);
			
		}
			
		return resultColor;
	}

	private static void changeImageView(Activity activity, ImageView view, String name) {
		
		Themes.CustomTheme.ViewStyle viewStyle;
		viewStyle = viewstyles.get(name);
		Drawable bg = view.getBackground();

		if(bg != null){
			if (bg instanceof StateListDrawable) {
				StateListDrawable normal = (StateListDrawable) bg;
			}
			if (bg instanceof GradientDrawable) {
				GradientDrawable normal = (GradientDrawable) bg;
			}
			if (bg instanceof PaintDrawable) {
				PaintDrawable normal = (PaintDrawable) bg;
			}
			if (bg instanceof ColorDrawable) {
				ColorDrawable normal = (ColorDrawable) bg;
			}
			if (bg instanceof LayerDrawable) {
				LayerDrawable normal = (LayerDrawable) bg;
			}
		}
		
		// Without a style entry for this name the image view is left as it is.
		if(viewStyle != null ) {
			if(!viewStyle.isVisible()) {
				view.setVisibility(View.INVISIBLE);
			}
			if(viewStyle.getColor() != null)
			{
				if (viewStyle.getColor().startsWith("#")) {
					view.setBackgroundColor(Color.parseColor(viewStyle.getColor()));
				} else if (hasCustomColor(viewStyle.getColor())) {
					view.setBackgroundColor(Color.parseColor(customColors.get(viewStyle.getColor())));
				}
			}
			if(viewStyle.getDrawable() != null) {
				if (Utils.getCustomDrawable(activity, viewStyle.getDrawable()) != null) {
					// An ImageView without an image gets the drawable as its background. One that
					// already shows an image has it replaced by the drawable's bitmap, which
					// requires the helper to return a BitmapDrawable because the bitmap is taken
					// by cast.
					if (view.getDrawable() == null) {
						view.setBackgroundDrawable(Utils.getCustomDrawable(activity, viewStyle.getDrawable()));
					} else {
						view.setImageBitmap(((BitmapDrawable) Utils.getCustomDrawable(activity, viewStyle.getDrawable())).getBitmap());
					}
				}
			}
		}
	}

	public static void changeTextStyle(Activity activity, TextView view, String name){
		Themes.CustomTheme.ViewStyle viewStyle;
		viewStyle = viewstyles.get(name);
		// Text views get the style's colour as text colour rather than background.
		if(viewstyles.get(name) != null ){
			if(!viewStyle.isVisible())
			{
				view.setVisibility(View.INVISIBLE);
			}

			// A non-zero font size is applied in dp units, so 14 renders as 14 density-independent
			// pixels and ignores the user's font scale setting.
			if(viewStyle.getFontSize() != 0) {
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, viewStyle.getFontSize());
			}
			if(viewStyle.getColor() != null) {
				if (viewStyle.getColor().startsWith("#")) {
					view.setTextColor(Color.parseColor(viewStyle.getColor()));
				} else if (hasCustomColor(viewStyle.getColor())) {
					view.setTextColor(Color.parseColor(customColors.get(viewStyle.getColor())));
				}
			}
			// Any font style value resets the current typeface to its normal style; the value
			// itself is not inspected.
			if(viewStyle.getFontStyle()!= null) {
				view.setTypeface(view.getTypeface(), Typeface.NORMAL);
			}
			// Replaces the view's text with the style's text.
			if(viewStyle.getText() != null) {
				view.setText(viewStyle.getText());
			}
			// Runs last, so a font loaded from storage replaces the typeface set by the font-style
			// step. When loading returns null, the earlier typeface stays.
			if (viewStyle.getFontTypeFace() != null) {
				Typeface customFontType = getCustomFont(activity, viewStyle.getFontTypeFace());
				if(customFontType !=null) {
					view.setTypeface(customFontType);
				}

			}


		}

	}

	/**
	 * Using SD card font type and return it
	 */
	private    static Typeface getCustomFont(Activity activity,String font) {
		Typeface typeFace = null;

		// Without external storage no file is read and null is returned, which changeTextStyle
		// treats as "keep the current font".
		if(Utils.isSDCardAvailable()){
			// Builds the path <external storage>/.<package name>/<instanceName string>/<font>.ttf;
			// e.g. font "Title" reads Title.ttf from that folder.
			typeFace = 	Typeface.createFromFile(Environment.getExternalStorageDirectory()+ File.separator + "." +activity.getPackageName()+ File.separator+activity.getResources().getString(com.talredex.Mirivex.R.string.instanceName)+File.separator+font+".ttf");
		}
		return typeFace;
	}

	public static  View applyListViewTheme(Context context,LISTVIEWS listViewName, View view )
	{
		// The context is cast to Activity, so callers must pass an Activity. Styling comes from
		// the view ids in the tree through changeTheme.
		return changeTheme((Activity)context, view);
	}
	public static void setCustomTextStyle(Themes.CustomTheme.ViewStyle viewStyle) {
		// Keyed by the style's own id, so a later style with the same id replaces the earlier one.
		viewstyles.put(viewStyle.getId(),viewStyle);
	}
	/**
	 * Names list screens accepted by applyListViewTheme.
	 */
	public enum LISTVIEWS{
		ADMISSIONS,
		ATHLETICS,
		BLOG,
		CHECKLIST,
		CHECKLISTDETAILS,
	};
	
	private static void addTestStyle(String name, String newColor,String newText,  boolean boolVisible){
		// A style is stored only when it sets a colour or text; visibility alone is not enough. So
		// addTestStyle("submodulegeneric_main_mainlayout", null, null, true) adds nothing. Size -1
		// is passed as the "no size" marker.
		if (newColor!=null||newText!=null) {
			Themes.CustomTheme.ViewStyle viewStyleT = (new Themes.CustomTheme.ViewStyle(name, newColor, newText, null, null, -1, boolVisible));
			viewstyles.put(name,viewStyleT);
		}

	}
	
	private static void addTestStyle(String name, String newColor,String newText, String newDrawable, int newSize, boolean boolVisible){
		// Same rule with drawable and size added. -1 means no size, so a call that sets only
		// newSize 12 still stores a style.
		if (newColor!=null||newText!=null||newDrawable!=null||newSize!=-1) {
			Themes.CustomTheme.ViewStyle viewStyleT = (new Themes.CustomTheme.ViewStyle(name, newColor, newText, newDrawable, null, newSize, boolVisible));
			viewstyles.put(name,viewStyleT);
		}
	}


	private static void commontests() {
		// Seeds colour-only styles for the news list and news detail text views.
		addTestStyle("common_newstextview_NewsTitle","#FF83D2FF",null,true);

		addTestStyle("common_newstextview_pubdate","#FFFF00FF",null,true);
		addTestStyle("common_newstextview_pubtime","#FFFF00FF",null,true);
		addTestStyle("common_newstextview_Description","#FF83D2FF",null,true);
		addTestStyle("common_newstextview_Content","#FFFF00FF",null,true);

		addTestStyle("common_newsdetails_NewsTitle","#FF83D2FF",null,true);
		addTestStyle("common_newsdetails_pubdate","#FFFF00FF",null,true);
		addTestStyle("common_newsdetails_pubtime","#FFFF00FF",null,true);
		addTestStyle("common_newsdetails_Description","#FF83D2FF",null,true);
		addTestStyle("common_newsdetails_Content","#FFFF00FF",null,true);

	}
	
	private static void submoduleTests() {
		// Only submodulegeneric_row_Entry carries a colour; the other calls store nothing under
		// addTestStyle's filter.
		addTestStyle("submodulegeneric_main_mainlayout",null,null,true);
		addTestStyle("submodulegeneric_main_top_layout_ref",null,null,true);
		addTestStyle("submodulegeneric_main_list",null,null,true);
		addTestStyle("submodulegeneric_main_Progress",null,null,true);
		addTestStyle("submodulegeneric_row_mainlayout",null,null,true);
		addTestStyle("submodulegeneric_row_Entry","#FFFF00FF",null,true);
		addTestStyle("submodulegeneric_row_arrowimage",null,null,true);
	}
	
	private static void blogTests() {
		// Writes straight into viewstyles, bypassing addTestStyle's filter, so these entries are
		// stored whatever their values.
		viewstyles.put("blog_noimagerow_mainlayout", new Themes.CustomTheme.ViewStyle("blog_noimagerow_mainlayout", "#FF83FCFF", null, null, null, -1, true));
		viewstyles.put("blog_noimagerow_title_tv", new Themes.CustomTheme.ViewStyle("blog_noimagerow_title_tv", "#FF83D2FF", null, null, null, -1, true));
		viewstyles.put("blog_normalrow_mainlayout", new Themes.CustomTheme.ViewStyle("blog_normalrow_mainlayout", "#FFFFD2FF", null, null, null, -1, true));
	}

	private static void checklistTests() {
		// Colours the checklist row's title and description texts.
		addTestStyle("checklist_row_desc","#FFFF00FF",null,true);
		addTestStyle("checklist_row_title","#FF83D2FF",null,true);
	}
	private static void coursesTests() {
		// Colours course heading, section and reference texts.
		addTestStyle("courses_main_topheading","#FF83D2FF",null,true);
		addTestStyle("courses_sectiondetail_sectionkey","#FF83D2FF",null,true);
		addTestStyle("courses_sectiondetail_sectionvalue","#FFFFD2FF",null,true);
		addTestStyle("courses_sectiontext_sectiontext","#FFFFD2FF",null,true);
		addTestStyle("courses_references_label","#FFFAD2FF",null,true);
	}

	private static void contactFormTest() {
		// Also bypasses the filter. The third constructor argument is the slot addTestStyle fills
		// with its text, so these fields get "UserName" and "ResidenceState" as well as a colour.
		viewstyles.put("contact_form_firstname", new Themes.CustomTheme.ViewStyle("contact_form_firstname", "#FF23FCDC", "UserName", null, null, -1, true));
		viewstyles.put("contact_form_state", new Themes.CustomTheme.ViewStyle("contact_form_state", "#FF23FCDC", "ResidenceState", null, null, -1, true));

	}
	private void pollstests() {

		// Entries without colour or text are skipped by addTestStyle, so only the coloured option,
		// question and result texts end up stored.
		addTestStyle("polls_option_mainlayout",null,null,true);
		addTestStyle("polls_option_background","#FFFF00FF",null,true);
		addTestStyle("polls_option_optionNo","#FFFF00FF",null,true);
		addTestStyle("polls_option_optionVoteCount","#FF83D2FF",null,true);
		addTestStyle("polls_option_optionText","#FFFF00FF",null,true);
		addTestStyle("polls_option_pollArrow",null,null,true);
		addTestStyle("polls_question_main_mainlayout",null,null,true);
		addTestStyle("polls_question_main_flipper",null,null,true);
		addTestStyle("polls_question_main_DotsLayout",null,null,true);
		addTestStyle("polls_question_mainlayout",null,null,true);
		addTestStyle("polls_question_questiontext","#FF83D2FF",null,true);
		addTestStyle("polls_question_quesvalue","#FFFF00FF",null,true);
		addTestStyle("polls_question_optionsLayout",null,null,true);
		addTestStyle("polls_question_DotsLayout",null,null,true);
		addTestStyle("polls_question_Progress",null,null,true);
		addTestStyle("polls_result_mainlayout",null,null,true);
		addTestStyle("polls_result_resultlayout",null,null,true);
		addTestStyle("polls_result_question","#FF83D2FF",null,true);
		addTestStyle("polls_result_votes","#FFFF00FF",null,true);
		addTestStyle("polls_result_ques1","#FF83D2FF",null,true);
		addTestStyle("polls_result_table_options",null,null,true);
		addTestStyle("polls_result_optionsLayout",null,null,true);

	}
	private void librarytests() {
		// Only the calls with a colour store anything, covering book detail, contact, hours,
		// landing and search result texts.
		addTestStyle("library_bookdetails_block_layout",null,null,true);
		addTestStyle("library_bookdetails_block_title","#FF83D2FF",null,true);
		addTestStyle("library_bookdetails_block_tablelayout",null,null,true);
		addTestStyle("library_bookdetails_main_layout",null,null,true);
		addTestStyle("library_bookdetails_main_scrollview",null,null,true);
		addTestStyle("library_bookdetails_main_sectionlayout",null,null,true);
		addTestStyle("library_bookdetails_main_coverimage",null,null,true);
		addTestStyle("library_bookdetails_main_bookInfo","#FFFF00FF",null,true);
		addTestStyle("library_bookdetails_main_bookTitle","#FF83D2FF",null,true);
		addTestStyle("library_bookdetails_main_bookAuthor","#FF83D2FF",null,true);
		addTestStyle("library_bookdetails_main_bookPublisher","#FF83D2FF",null,true);
		addTestStyle("library_bookdetails_main_bookStatus","#FFFF00FF",null,true);
		addTestStyle("library_bookdetails_main_grayline",null,null,true);
		addTestStyle("library_bookdetails_multirow_rowlayout",null,null,true);
		addTestStyle("library_bookdetails_multirow_dayCell","#FF83D2FF",null,true);
		addTestStyle("library_bookdetails_multirow_timeCell","#FFFF00FF",null,true);
		addTestStyle("library_bookdetails_row_rowlayout",null,null,true);
		addTestStyle("library_bookdetails_row_dayCell","#FF83D2FF",null,true);
		addTestStyle("library_bookdetails_row_timeCell","#FFFF00FF",null,true);
		addTestStyle("library_contact_main_mainlayout",null,null,true);
		addTestStyle("library_contact_main_scrollview",null,null,true);
		addTestStyle("library_contact_main_hoursList",null,null,true);
		addTestStyle("library_contact_main_librarylogo",null,null,true);
		addTestStyle("library_contact_main_contactlayout",null,null,true);
		addTestStyle("library_contact_main_libraryContact1","#FF83D2FF",null,true);
		addTestStyle("library_contact_main_libraryContact2","#FFFF00FF",null,true);
		addTestStyle("library_contact_main_libraryContact3","#FF83D2FF",null,true);
		addTestStyle("library_contact_main_libraryContact4","#FFFF00FF",null,true);
		addTestStyle("library_contact_main_libraryContact5","#FF83D2FF",null,true);
		addTestStyle("library_contact_main_emaillayout",null,null,true);
		addTestStyle("library_contact_main_libraryContactEmail","#FFFF00FF",null,true);
		addTestStyle("library_contact_main_emailArrow",null,null,true);
		addTestStyle("library_contact_main_stafflayout",null,null,true);
		addTestStyle("library_contact_main_libraryContactStaff","#FF83D2FF",null,true);
		addTestStyle("library_contact_main_directoryArrow",null,null,true);
		addTestStyle("library_hours_block_blocklayout",null,null,true);
		addTestStyle("library_hours_block_title","#FFFF00FF",null,true);
		addTestStyle("library_hours_block_expandButton",null,null,true);
		addTestStyle("library_hours_block_tablelayout",null,null,true);
		addTestStyle("library_hours_main_mainlayout",null,null,true);
		addTestStyle("library_hours_main_scrollview",null,null,true);
		addTestStyle("library_hours_main_listlayout",null,null,true);
		addTestStyle("library_hours_main_logo",null,null,true);
		addTestStyle("library_hours_row_layout",null,null,true);
		addTestStyle("library_hours_row_dayCell","#FF83D2FF",null,true);
		addTestStyle("library_hours_row_timeCell","#FFFF00FF",null,true);
		addTestStyle("library_landing_mainlayout",null,null,true);
		addTestStyle("library_landing_libraryLogo",null,null,true);
		addTestStyle("library_landing_searchbar",null,null,true);
		addTestStyle("library_landing_autolayout",null,null,true);
		addTestStyle("library_landing_delete",null,null,true);
		addTestStyle("library_landing_searchlayout",null,null,true);
		addTestStyle("library_landing_searchtext","#FF83D2FF",null,true);
		addTestStyle("library_landing_searchicon",null,null,true);
		addTestStyle("library_landing_scrollView",null,null,true);
		addTestStyle("library_landing_top_layout_container",null,null,true);
		addTestStyle("library_searchresults_main_layout",null,null,true);
		addTestStyle("library_searchresults_main_searchbar",null,null,true);
		addTestStyle("library_searchresults_main_autolayout",null,null,true);
		addTestStyle("library_searchresults_main_delete",null,null,true);
		addTestStyle("library_searchresults_main_searchlayout",null,null,true);
		addTestStyle("library_searchresults_main_searchtext","#FF83D2FF",null,true);
		addTestStyle("library_searchresults_main_searchicon",null,null,true);
		addTestStyle("library_searchresults_main_list",null,null,true);
		addTestStyle("library_searchresults_row_layout",null,null,true);
		addTestStyle("library_searchresults_row_bookCover",null,null,true);
		addTestStyle("library_searchresults_row_arrowIndicator",null,null,true);
		addTestStyle("library_searchresults_row_booklayout",null,null,true);
		addTestStyle("library_searchresults_row_bookTitle","#FFFF00FF",null,true);
		addTestStyle("library_searchresults_row_bookAuthor","#FF83D2FF",null,true);
		addTestStyle("library_searchresults_row_bookPublisher","#FFFF00FF",null,true);
		addTestStyle("library_searchresults_row_bookStatus","#FF83D2FF",null,true);

	}
	private static void eventsTest() {
		// Only the calls with a colour are stored: day names, dates, event times and titles, and
		// event detail texts.
		addTestStyle("calendar_common_HeaderLayout",null,null,true);
		addTestStyle("calendar_common_DayName","#FF83D2FF",null,true);
		addTestStyle("calendar_common_EventDate","#FFFF00FF",null,true);
		addTestStyle("lazyevents_calendarevent_mainlayout",null,null,true);
		addTestStyle("lazyevents_calendarevent_tab_layout",null,null,true);
		addTestStyle("lazyevents_calendarevent_tabs",null,null,true);
		addTestStyle("lazyevents_calendarevent_todayEvents",null,null,true);
		addTestStyle("lazyevents_calendarevent_listEvents",null,null,true);
		addTestStyle("lazyevents_calendarevent_monthEvents",null,null,true);
		addTestStyle("lazyevents_calendarevent_delete",null,null,true);
		addTestStyle("lazyevents_calendarevent_linerlayout2",null,null,true);
		addTestStyle("lazyevents_calendarevent_searchText",null,null,true);
		addTestStyle("lazyevents_calendarevent_searchicon",null,null,true);
		addTestStyle("lazyevents_calendarevent_list",null,null,true);
		addTestStyle("lazyevents_calendareventdetails_mainlayout",null,null,true);
		addTestStyle("lazyevents_calendareventdetails_scrollview",null,null,true);
		addTestStyle("lazyevents_calendareventdetails_fulllayout",null,null,true);
		addTestStyle("lazyevents_calendareventdetails_EventDetailsTitle","#FFFF00FF",null,true);
		addTestStyle("lazyevents_calendareventdetails_EventDetailsLocation","#FF83D2FF",null,true);
		addTestStyle("lazyevents_calendareventdetails_EventDetailsDay","#FF83D2FF",null,true);
		addTestStyle("lazyevents_calendareventdetails_EventDetailsDate","#FF83D2FF",null,true);
		addTestStyle("lazyevents_calendareventdetails_EventDetailsDescription","#FF83D2FF",null,true);
		addTestStyle("lazyevents_calendareventdetails_spacer",null,null,true);
		addTestStyle("lazyevents_pending_layout",null,null,true);
		addTestStyle("lazyevents_pending_text1",null,null,true);
		addTestStyle("lazyevents_pending_progressBar1",null,null,true);
		addTestStyle("lazyevents_commonrow_mainlayout",null,null,true);
		addTestStyle("lazyevents_commonrow_rowlayout",null,null,true);
		addTestStyle("lazyevents_commonrow_CalendarEventTime","#FF83D2FF",null,true);
		addTestStyle("lazyevents_commonrow_arrow",null,null,true);
		addTestStyle("lazyevents_commonrow_CalendarEventDes","#FFFF00FF",null,true);
		addTestStyle("lazyevents_commonrow_CalendarEventTitle","#FF83D2FF",null,true);
		addTestStyle("lazyevents_monthevents_mainlayout",null,null,true);
		addTestStyle("lazyevents_monthevents_tabs",null,null,true);
		addTestStyle("lazyevents_monthevents_todayEvents",null,null,true);
		addTestStyle("lazyevents_monthevents_listEvents",null,null,true);
		addTestStyle("lazyevents_monthevents_monthEvents",null,null,true);
		addTestStyle("lazyevents_monthevents_todays_layout",null,null,true);
		addTestStyle("lazyevents_monthevents_leftsmallarrow",null,null,true);
		addTestStyle("lazyevents_monthevents_calendar_date","#FF83D2FF",null,true);
		addTestStyle("lazyevents_monthevents_rightsmallarrow",null,null,true);
		addTestStyle("lazyevents_monthevents_monthGrid",null,null,true);
		addTestStyle("lazyevents_monthevents_list",null,null,true);
		addTestStyle("lazyevents_todayevents_mainlayout",null,null,true);
		addTestStyle("lazyevents_todayevents_tabs",null,null,true);
		addTestStyle("lazyevents_todayevents_todayEvents",null,null,true);
		addTestStyle("lazyevents_todayevents_listEvents",null,null,true);
		addTestStyle("lazyevents_todayevents_monthEvents",null,null,true);
		addTestStyle("lazyevents_todayevents_todays_layout",null,null,true);
		addTestStyle("lazyevents_todayevents_leftsmallarrow",null,null,true);
		addTestStyle("lazyevents_todayevents_calendar_day","#FF83D2FF",null,true);
		addTestStyle("lazyevents_todayevents_calendar_date","#FFFF00FF",null,true);
		addTestStyle("lazyevents_todayevents_rightsmallarrow",null,null,true);
		addTestStyle("lazyevents_todayevents_list",null,null,true);

	}
	private static void directorytest() {

		//Directory List Header
		addTestStyle("directory_listheader_headerlayout",null,null,true);
		addTestStyle("directory_listheader_header",null,null,true);

		//Directory Row
		addTestStyle("directory_listrow_headerlayout",null,null,true);
		addTestStyle("directory_listrow_entry","#FFFF00FF",null,true);

		//Contact Main
		addTestStyle("directory_contactmain_headerlayout",null,null,true);
		addTestStyle("directory_contactmain_scrollview",null,null,true);
		addTestStyle("directory_contactmain_mainlayout",null,null,true);
		addTestStyle("directory_contactmain_contactlayout",null,null,true);
		addTestStyle("directory_contactmain_imgContactPic",null,null,true);
		addTestStyle("directory_contactmain_tvContactName","#FFFF00FF",null,true);
		addTestStyle("directory_contactmain_tvContactJob","#FFFF00FF",null,true);
		addTestStyle("directory_contactmain_tvCompany",null,null,true);
		addTestStyle("directory_contactmain_phonetablelayout",null,null,true);
		addTestStyle("directory_contactmain_emailtablelayout",null,null,true);
		addTestStyle("directory_contactmain_addresstablelayout",null,null,true);
		addTestStyle("directory_contactmain_notelinearlayout",null,null,true);
		addTestStyle("directory_contactmain_note","#FFFF00FF",null,true);
		addTestStyle("directory_contactmain_note_display","#FFFF00FF",null,true);
		addTestStyle("directory_contactmain_addcontact",null,null,true);

		//Contact Row
		addTestStyle("directory_contactrow_mainlayout",null,null,true);
		addTestStyle("directory_contactrow_field_type",null,null,true);
		addTestStyle("directory_contactrow_field_value",null,null,true);

		//Directory Main
		addTestStyle("directory_main_headerlayout",null,null,true);
		addTestStyle("directory_main_autolayout",null,null,true);
		addTestStyle("directory_main_imgDelete",null,null,true);
		addTestStyle("directory_main_searchlayout",null,null,true);
		addTestStyle("directory_main_searchText","#FFFF00FF",null,true);
		addTestStyle("directory_main_searchicon",null,null,true);
		addTestStyle("directory_main_listview",null,null,true);
		addTestStyle("directory_main_searchDirectory",null,null,true);

	}
	private static void athleticsTest() {
		// Only the calls with a colour are stored, covering row labels, news dates, roster names
		// and details, and schedule fields.
		addTestStyle("xathletics_newsmain_mainlayout",null,null,true);
		addTestStyle("xathletics_newsmain_full_layout",null,null,true);
		addTestStyle("xathletics_newsmain_left_layout",null,null,true);
		addTestStyle("xathletics_newsmain_leftHalftone",null,null,true);
		addTestStyle("xathletics_newsmain_leftShine",null,null,true);
		addTestStyle("xathletics_newsmain_gamenews",null,null,true);
		addTestStyle("xathletics_newsmain_right_layout",null,null,true);
		addTestStyle("xathletics_newsmain_list",null,null,true);
		addTestStyle("xathletics_newsmain_rightHalftone",null,null,true);
		addTestStyle("xathletics_newsmain_rightShine",null,null,true);
		addTestStyle("xathletics_newsmain_gameschedule",null,null,true);
		addTestStyle("xathletics_row_mainlayout",null,null,true);
		addTestStyle("xathletics_row_label","#FFFF00FF",null,true);
		addTestStyle("xathletics_row_arrow",null,null,true);
		addTestStyle("xathletics_commonnews_mainlayout",null,null,true);
		addTestStyle("xathletics_commonnews_imgNews",null,null,true);
		addTestStyle("xathletics_commonnews_label","#FFFF00FF",null,true);
		addTestStyle("xathletics_commonnews_arrow",null,null,true);
		addTestStyle("xathletics_commonnews_date","#FFFF00FF",null,true);
		addTestStyle("xathletics_landing_mainlayout",null,null,true);
		addTestStyle("xathletics_landing_logo",null,null,true);
		addTestStyle("xathletics_landing_sociallayout",null,null,true);
		addTestStyle("xathletics_landing_scrollView",null,null,true);
		addTestStyle("xathletics_imagegrid_framelayout",null,null,true);
		addTestStyle("xathletics_imagegrid_gridview",null,null,true);
		addTestStyle("xathletics_rosterrow_mainlayout",null,null,true);
		addTestStyle("xathletics_rosterrow_picIcon",null,null,true);
		addTestStyle("xathletics_rosterrow_label","#FFFF00FF",null,true);
		addTestStyle("xathletics_rosterrow_arrow",null,null,true);
		addTestStyle("xathletics_rosterdetailsmain_mainlayout",null,null,true);
		addTestStyle("xathletics_rosterdetailsmain_headerlayout",null,null,true);
		addTestStyle("xathletics_rosterdetailsmain_imgPlayerPic",null,null,true);
		addTestStyle("xathletics_rosterdetailsmain_tvPlayerName","#FFFF00FF",null,true);
		addTestStyle("xathletics_rosterdetailsmain_tvPlayerDetails","#FFFF00FF",null,true);
		addTestStyle("xathletics_rosterdetailsmain_scrollView1",null,null,true);
		addTestStyle("xathletics_rosterdetailsmain_pointsTable",null,null,true);
		addTestStyle("xathletics_rosterdetailsrow_mainlayout",null,null,true);
		addTestStyle("xathletics_rosterdetailsrow_field_type","#FFFF00FF",null,true);
		addTestStyle("xathletics_rosterdetailsrow_field_value","#FFFF00FF",null,true);
		addTestStyle("xathletics_schedulemain_mainlayout",null,null,true);
		addTestStyle("xathletics_schedulemain_full_layout",null,null,true);

		addTestStyle("xathletics_schedulemain_left_layout",null,null,true);
		addTestStyle("xathletics_schedulemain_right_layout",null,null,true);
		addTestStyle("xathletics_schedulemain_leftHalftone",null,null,true);
		addTestStyle("xathletics_schedulemain_rightHalftone",null,null,true);
		addTestStyle("xathletics_schedulemain_leftShine",null,null,true);
		addTestStyle("xathletics_schedulemain_gamenews",null,null,true);
		addTestStyle("xathletics_schedulemain_list",null,null,true);
		addTestStyle("xathletics_schedulemain_rightShine",null,null,true);
		addTestStyle("xathletics_schedulemain_gameschedule",null,null,true);
		addTestStyle("xathletics_schedulerow_mainlayout",null,null,true);
		addTestStyle("xathletics_schedulerow_eventdate","#FFFF00FF",null,true);
		addTestStyle("xathletics_schedulerow_eventtime","#FFFF00FF",null,true);
		addTestStyle("xathletics_schedulerow_middle_layout",null,null,true);
		addTestStyle("xathletics_schedulerow_EventTitle","#FFFF00FF",null,true);
		addTestStyle("xathletics_schedulerow_EventLocation","#FFFF00FF",null,true);
		addTestStyle("xathletics_schedulerow_EventResult","#FFFF00FF",null,true);
		addTestStyle("xathletics_schedulerow_HomeScore","#FFFF00FF",null,true);
		addTestStyle("xathletics_schedulerow_dash",null,null,true);
		addTestStyle("xathletics_schedulerow_OpponentScore","#FFFF00FF",null,true);
	}
	private static void admissionsTest() {

		// Only the calls that pass a colour or text are stored, covering counselor details, search
		// rows and refine-search fields.
		addTestStyle("admissions_counselordetails_main_bio","#FFFF00FF",null,true);
		addTestStyle("admissions_counselordetails_main_bioContainer",null,null,true);
		addTestStyle("admissions_counselordetails_main_bioEmail","#FF83D2FF",null,true);
		addTestStyle("admissions_counselordetails_main_bioHeader","#FFFF00FF",null,true);
		addTestStyle("admissions_counselordetails_main_bioName","#FF83D2FF",null,true);
		addTestStyle("admissions_counselordetails_main_bioPhone","#FFFF00FF",null,true);
		addTestStyle("admissions_counselordetails_main_bioPhoto",null,null,true);
		addTestStyle("admissions_counselordetails_main_bioTitle","#FF83D2FF",null,true);
		addTestStyle("admissions_counselordetails_main_bioWeb","#FFFF00FF",null,true);
		addTestStyle("admissions_counselordetails_main_counselorBio","#FF83D2FF",null,true);
		addTestStyle("admissions_counselordetails_main_counselorName","#FFFF00FF",null,true);
		addTestStyle("admissions_counselordetails_main_counselorTitle","#FF83D2FF",null,true);
		addTestStyle("admissions_counselordetails_main_flipIndicator1",null,null,true);
		addTestStyle("admissions_counselordetails_main_flipIndicator2",null,null,true);
		addTestStyle("admissions_counselordetails_main_flipper",null,null,true);
		addTestStyle("admissions_counselordetails_main_layout",null,null,true);
		addTestStyle("admissions_counselordetails_main_photo",null,null,true);
		addTestStyle("admissions_counselordetails_main_photoBig",null,null,true);
		addTestStyle("admissions_counselordetails_main_separatorBar",null,null,true);

		addTestStyle("admissions_counselorlistadapter_row_counselorname", "#FFFF00FF",null,true);
		addTestStyle("admissions_counselorlistadapter_row_layout",null,null,true);
		addTestStyle("admissions_counselorlistadapter_row_thumbnail",null,null,true);

		addTestStyle("admissions_counselorsearch_list_layout",null,null,true);
		addTestStyle("admissions_counselorsearch_list_listLayout",null,null,true);
		addTestStyle("admissions_counselorsearch_list_scrollView",null,null,true);
		addTestStyle("admissions_counselorsearch_main_autolayout",null,null,true);
		addTestStyle("admissions_counselorsearch_main_layout",null,null,true);
		addTestStyle("admissions_counselorsearch_main_linerlayout2",null,null,true);
		addTestStyle("admissions_counselorsearch_main_list","#FF83D2FF",null,true);
		addTestStyle("admissions_counselorsearch_main_refineButton",null,null,true);
		addTestStyle("admissions_counselorsearch_main_searchDivider",null,null,true);
		addTestStyle("admissions_counselorsearch_main_searchGps",null,null,true);
		addTestStyle("admissions_counselorsearch_main_searchbar",null,null,true);
		addTestStyle("admissions_counselorsearch_main_searchicon",null,null,true);
		addTestStyle("admissions_counselorsearch_main_searchtext","#FF83D2FF",null,true);
		addTestStyle("admissions_counselorsearch_row_arrow",null,null,true);
		addTestStyle("admissions_counselorsearch_row_counselorName","#FFFF00FF",null,true);
		addTestStyle("admissions_counselorsearch_row_counselorPhoto",null,null,true);
		addTestStyle("admissions_counselorsearch_row_counselorRegion","#FF83D2FF",null,true);
		addTestStyle("admissions_counselorsearch_row_counselorTitle","#FFFF00FF",null,true);
		addTestStyle("admissions_counselorsearch_row_detailsBlock",null,null,true);
		addTestStyle("admissions_counselorsearch_row_layout",null,null,true);

		addTestStyle("admissions_findcounselor_main_advancedButton",null,null,true);
		addTestStyle("admissions_findcounselor_main_customSearchBar",null,null,true);
		addTestStyle("admissions_findcounselor_main_grid",null,null,true);
		addTestStyle("admissions_findcounselor_main_layout",null,null,true);
		addTestStyle("admissions_findcounselor_main_searchDivider",null,null,true);
		addTestStyle("admissions_findcounselor_main_searchGps",null,null,true);
		addTestStyle("admissions_findcounselor_main_searchList",null,null,true);

		addTestStyle("admissions_findcounselor_main_searchbar",null,null,true);
		addTestStyle("admissions_findcounselor_main_searchicon",null,null,true);
		addTestStyle("admissions_findcounselor_main_searchlayout",null,null,true);
		addTestStyle("admissions_findcounselor_main_searchtext","#FF83D2FF",null,true);
		addTestStyle("admissions_findcounselor_main_topbar",null,null,true);
		addTestStyle("admissions_landing_layout",null,null,true);
		addTestStyle("admissions_landing_logo",null,null,true);
		addTestStyle("admissions_landing_logoline","#FF83D2FF",null,true);
		addTestStyle("admissions_landing_logoline_color","#FFFF00FF",null,true);
		addTestStyle("admissions_landing_scrollView",null,null,true);
		addTestStyle("admissions_refinesearch_main_buttonSearch",null,null,true);
		addTestStyle("admissions_refinesearch_main_countryfield_type","#FF83D2FF",null,true);
		addTestStyle("admissions_refinesearch_main_countryrow",null,null,true);
		addTestStyle("admissions_refinesearch_main_field_type","#FFFF00FF",null,true);
		addTestStyle("admissions_refinesearch_main_highschoolrow",null,null,true);
		addTestStyle("admissions_refinesearch_main_hsfield_type","#FF83D2FF",null,true);
		addTestStyle("admissions_refinesearch_main_layout",null,null,true);
		addTestStyle("admissions_refinesearch_main_spinnerCountry","#FFFF00FF",null,true);
	    addTestStyle("admissions_refinesearch_main_spinnerHS",null,"#FFFF00FF",true);
		addTestStyle("admissions_refinesearch_main_spinnerState","#FF83D2FF",null,true);
		addTestStyle("admissions_refinesearch_main_staterow","#FF83D2FF",null,true);
		addTestStyle("admissions_refinesearch_main_tableCountry",null,null,true);
		addTestStyle("admissions_refinesearch_main_tableHS",null,null,true);
		addTestStyle("admissions_refinesearch_main_tableState",null,null,true);
		addTestStyle("admissions_refinesearch_main_tableZip",null,null,true);
		addTestStyle("admissions_refinesearch_main_textViewHeader","#FFFF00FF",null,true);
		addTestStyle("admissions_refinesearch_main_zipCodeEdit","#FF83D2FF",null,true);
		addTestStyle("admissions_refinesearch_main_zipcoderow",null,null,true);
		addTestStyle("admissions_refinesearch_main_zipfield_type","#FFFF00FF",null,true);

	}
	
	
	/**
	 * Applies the named style to the image view, loading the style's drawable as a remote image
	 * @param view
	 * @param name
	 */
	public static void changeImageView(ImageView view,String name){

		// Unlike the Activity overload, the style's drawable value is treated as a URL and handed
		// to loadImage. Only values starting with "http" have any effect, and the image arrives
		// asynchronously.
		Themes.CustomTheme.ViewStyle viewStyle;
		viewStyle = viewstyles.get(name);

		if(viewStyle != null ) {
			if(!viewStyle.isVisible())
			{
				view.setVisibility(View.INVISIBLE);
			}
			if(viewStyle.getColor() != null)
			{
				if (viewStyle.getColor().startsWith("#")) {
					view.setBackgroundColor(Color.parseColor(viewStyle.getColor()));
				} else if (hasCustomColor(viewStyle.getColor())) {
					view.setBackgroundColor(Color.parseColor(customColors.get(viewStyle.getColor())));
				}
			}
			if(viewStyle.getDrawable() != null) {
				loadImage(view, viewStyle.getDrawable());
			}
		}
	}

	public static void loadImage(View view, String url) {
		// Does nothing for a null view, an empty URL, or a URL not starting with "http" (a prefix
		// that also admits "https").
		if (view != null && !TextUtils.isEmpty(url) && url.startsWith("http")) {
			try {
				String finalUrl = url;
				Timber.d("image url:"+finalUrl);
				// Posting defers the Glide request to the view's message queue, so the width and
				// height given to SimpleTarget are read when the task runs rather than at call
				// time.
				view.post(new Runnable() {
					@Override
					public void run() {
						try {
							// DiskCacheStrategy.RESULT caches the decoded, resized bitmap rather
							// than the original download. The target size is the view's width and
							// height at that moment.
							Glide.with(view.getContext()).load(finalUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).into(new SimpleTarget<Bitmap>(view.getWidth(), view.getHeight()) {
								@Override
								public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
									// The loaded bitmap is passed through
									// ImageUtils.scaleBitmapWithAspectRatio with the view's
									// current width and height before use.
									Bitmap bmp = ImageUtils.scaleBitmapWithAspectRatio(resource, view.getWidth(), view.getHeight(), true);
									// An ImageView without a background shows the bitmap as its
									// image. Any other view, or an ImageView that already has a
									// background, gets the bitmap as its background instead.
									if (view instanceof ImageView && view.getBackground() == null) {
										((ImageView) view).setImageBitmap(bmp);
									} else {
										BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(), bmp);
										view.setBackground(bitmapDrawable);
									}

								}
							});
						} catch (Exception e) {
							// Failures inside the posted task are only printed; the view keeps
							// what it showed before.
							e.printStackTrace();
						}

					}

				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
