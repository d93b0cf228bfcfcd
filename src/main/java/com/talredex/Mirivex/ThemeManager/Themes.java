/*
 * Gson and Parcelable model of a downloaded theme. Themes holds one CustomTheme plus an int
 * default, and CustomTheme holds the lists of colors, view styles, strings and gradients that
 * ThemeLoader applies to ThemeManager. SerializedName keys map each field to the feed's JSON. Each
 * Parcelable here writes and reads its fields in one fixed order, so each writeToParcel and its
 * Parcel constructor must be changed together. CustomTheme's getters return its live lists, so
 * callers can edit entries in place, while its setters copy into those lists.
 */
package com.talredex.Mirivex.ThemeManager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Themes implements Parcelable {
	/**
	 * A single theme object read from the JSON key 'Theme'.
	 */
	@SerializedName("Theme")
	private CustomTheme themes;

	@SerializedName("default")
	private int defaultTheme;

	/**
	 * Starts with an empty CustomTheme, so getThemes is non-null until the feed's 'Theme' value or
	 * setThemes replaces it.
	 */
	public Themes() {
		themes = new CustomTheme();
		defaultTheme = 0;
	}

	public void setThemes(CustomTheme themes) {
		this.themes = themes;
	}

	public CustomTheme getThemes() {
		return themes;
	}

	public void setDefault(int defaultTheme) {
		this.defaultTheme = defaultTheme;
	}

	public int getDefault() {
		return defaultTheme;
	}

	/**** Parcelable interfaces *****/
	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The theme is written first and the default second; the Themes(Parcel) constructor reads
		// them in that order.
		dest.writeParcelable(themes, 0);	
		dest.writeInt(getDefault());
		
	}
	public Themes(Parcel in) {

		// The class loader of Themes is used to locate CustomTheme's CREATOR when the nested
		// parcelable is read back.
		setThemes((CustomTheme) in.readParcelable(getClass().getClassLoader()));
		setDefault(in.readInt());
		
	}

	/**
	 * Android uses this to rebuild Themes objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Themes> CREATOR

	= new Parcelable.Creator<Themes>() {

		public Themes createFromParcel(Parcel in) {

			return new Themes(in);

		}

		public Themes[] newArray(int size) {

			return new Themes[size];

		}

	};

	/**
	 * Each list is created empty, so a JSON object without a given key yields an empty list rather
	 * than null.
	 */
	public static class CustomTheme implements Parcelable {
		@SerializedName("name")
		private String name;
		@SerializedName("colors")
		private List<CustomColor> colors = new ArrayList<CustomColor>();

		@SerializedName("viewstyles")
		private List<ViewStyle> viewstyles = new ArrayList<CustomTheme.ViewStyle>();
		@SerializedName("strings")
		private List<CustomString> strings = new ArrayList<CustomTheme.CustomString>();

		/**
		 * Gradient entries come from the JSON key 'rowColor2'.
		 */
		@SerializedName("rowColor2")
		private List<CustomGradient> gradient = new ArrayList<CustomTheme.CustomGradient>();

		public CustomTheme() {
		}

		/**
		 * Copies the given entries into the owned list instead of keeping a reference to the
		 * caller's list; the same holds for the other list setters.
		 */
		public void setCustomGradient(List<CustomGradient> gradient) {
			this.gradient.clear();
			this.gradient.addAll(gradient);
		}

		public List<CustomGradient> getCustomGradient() {
			return this.gradient;
		}

		public void setCustomString(List<CustomString> strings) {
			this.strings.clear();
			this.strings.addAll(strings);

		}

		public void setCustomColor(List<CustomColor> colors) {
			this.colors.clear();
			this.colors.addAll(colors);
		}

		public void setViewStyles(List<ViewStyle> viewstyles) {
			this.viewstyles.clear();
			this.viewstyles.addAll(viewstyles);
		}

		public List<CustomString> getCustomStrings() {
			return this.strings;
		}

		public List<ViewStyle> getViewStyles() {
			return this.viewstyles;
		}

		/**
		 * Returns the live list, not a copy; ThemeLoader.updateColorReferences relies on this to
		 * rewrite color values in place.
		 */
		public List<CustomColor> getCustomColors() {
			return this.colors;
		}

		/**** Parcelable interfaces *****/
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the four lists are written, in this order. The name is not written, so a
			// CustomTheme rebuilt from a Parcel has a null name.
			dest.writeTypedList(getCustomColors());
			dest.writeTypedList(getViewStyles());
			dest.writeTypedList(getCustomStrings());
			dest.writeTypedList(getCustomGradient());

		}


		/**
		 * Fills the lists already created by the field initializers, reading them in the same
		 * order that writeToParcel wrote them.
		 */
		public CustomTheme(Parcel in) {

			 in.readTypedList(colors, CustomColor.CREATOR);
			 in.readTypedList(viewstyles, ViewStyle.CREATOR);
			 in.readTypedList(strings, CustomString.CREATOR);
			 in.readTypedList(gradient, CustomGradient.CREATOR);

		}

		public static final Parcelable.Creator<CustomTheme> CREATOR

		= new Parcelable.Creator<CustomTheme>() {

			public CustomTheme createFromParcel(Parcel in) {

				return new CustomTheme(in);

			}

			public CustomTheme[] newArray(int size) {

				return new CustomTheme[size];

			}

		};


		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Id and value pair that ThemeLoader passes unchanged to ThemeManager.setCustomGradient.
		 */
		public static class CustomGradient implements Parcelable {

			@SerializedName("id")
			private String name;
			@SerializedName("value")
			private String value;

			public CustomGradient(String name, String value) {
				this.name = name;
				this.value = value;
			}

			public void setStringName(String name) {
				this.name = name;
			}

			public void setStringValue(String value) {
				this.value = value;
			}

			public String getStringName() {
				return this.name;
			}

			public String getStringValue() {
				return this.value;
			}

			/**** Parcelable interfaces *****/
			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// The name is written before the value; the Parcel constructor reads them back in
				// that order.
				dest.writeString(getStringName());
				dest.writeString(getStringValue());

			}

			public CustomGradient(Parcel in) {

				setStringName(in.readString());
				setStringValue(in.readString());

			}

			public static final Parcelable.Creator<CustomGradient> CREATOR

			= new Parcelable.Creator<CustomGradient>() {

				public CustomGradient createFromParcel(Parcel in) {

					return new CustomGradient(in);

				}

				public CustomGradient[] newArray(int size) {

					return new CustomGradient[size];

				}

			};

		}

		/**
		 * Id and value pair that ThemeLoader passes to ThemeManager.setCustomString.
		 */
		public static class CustomString implements Parcelable {

			@SerializedName("id")
			private String name;
			@SerializedName("value")
			private String value;

			public CustomString(String name, String value) {
				this.name = name;
				this.value = value;
			}

			public void setStringName(String name) {
				this.name = name;
			}

			public void setStringValue(String value) {
				this.value = value;
			}

			public String getStringName() {
				return this.name;
			}

			public String getStringValue() {
				return this.value;
			}

			/**** Parcelable interfaces *****/
			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// The name is written before the value, matching the read order in
				// CustomString(Parcel).
				dest.writeString(getStringName());
				dest.writeString(getStringValue());

			}

			public CustomString(Parcel in) {

				setStringName(in.readString());
				setStringValue(in.readString());

			}

			public static final Parcelable.Creator<CustomString> CREATOR

			= new Parcelable.Creator<CustomString>() {

				public CustomString createFromParcel(Parcel in) {

					return new CustomString(in);

				}

				public CustomString[] newArray(int size) {

					return new CustomString[size];

				}

			};

		}

		/**
		 * The value is either a literal starting with '#' or the id of another color in the same
		 * theme, which ThemeLoader resolves before applying.
		 */
		public static class CustomColor implements Parcelable {
			@SerializedName("id")
			private String name;
			@SerializedName("value")
			private String value;

			public CustomColor(String name, String value) {
				this.name = name;
				this.value = value;
			}

			public void setColorValue(String value) {
				this.value = value;
			}

			public String getColorValue() {
				return this.value;
			}

			public void setColorName(String name) {
				this.name = name;
			}

			public String getColorName() {
				return this.name;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// The name is written before the value, matching the read order in
				// CustomColor(Parcel).
				dest.writeString(getColorName());
				dest.writeString(getColorValue());

			}

			public CustomColor(Parcel in) {

				setColorName(in.readString());
				setColorValue(in.readString());

			}

			public static final Parcelable.Creator<CustomColor> CREATOR

			= new Parcelable.Creator<CustomColor>() {

				public CustomColor createFromParcel(Parcel in) {

					return new CustomColor(in);

				}

				public CustomColor[] newArray(int size) {

					return new CustomColor[size];

				}

			};

		}

		/**
		 * Display settings for one view, keyed by id, handed whole to
		 * ThemeManager.setCustomTextStyle.
		 */
		public static class ViewStyle implements Parcelable {
			@SerializedName("id")
			private String id;
			@SerializedName("text")
			private String text;

			/**
			 * Font size, held as an int and 0 unless the JSON key 'size' or a setter gives it a
			 * value.
			 */
			@SerializedName("size")
			private int size;

			@SerializedName("style")
			private String style;
			@SerializedName("typeface")
			private String typeface;
			@SerializedName("color")
			private String color;
			@SerializedName("drawable")
			private String drawable;
			/**
			 * Defaults to true, so a style without a 'visible' key keeps the view shown; Gson
			 * builds this class through its no-argument constructor, which keeps this initializer.
			 */
			@SerializedName("visible")
			private boolean visible = true;

			public ViewStyle() {

			}

			/**
			 * A null string leaves the matching field null, and a fontSize of -1 leaves size at 0.
			 * Visible is always taken as given, and the font style is not set here.
			 */
			public ViewStyle(String id, String color, String text,
					String fontTypeFace, String drawable, int fontSize,
					boolean visible) {

				if (id != null) {
					this.id = id;
				}
				if (color != null) {
					this.color = color;
				}
				if (text != null) {
					this.text = text;
				}
				if (fontTypeFace != null) {
					this.typeface = fontTypeFace;
				}
				if (drawable != null) {
					this.drawable = drawable;
				}
				if (fontSize != -1) {
					this.size = fontSize;
				}
				this.visible = visible;
			}

			public void setColor(String color) {
				this.color = color;
			}

			public void setFontStyle(String style) {
				this.style = style;
			}

			public void setFontSize(int size) {
				this.size = size;
			}

			public void setFontTypeFace(String typeface) {
				this.typeface = typeface;
			}

			public String getColor() {
				return color;
			}

			public String getFontStyle() {
				return style;
			}

			public int getFontSize() {
				return size;
			}

			public String getFontTypeFace() {
				return typeface;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getId() {
				return id;
			}

			public void setDrawable(String drawable) {
				this.drawable = drawable;
			}

			public String getDrawable() {
				return drawable;
			}

			public void setVisible(boolean visible) {
				this.visible = visible;
			}

			public boolean isVisible() {
				return this.visible;
			}

			public void setText(String text) {
				this.text = text;
			}

			public String getText() {
				return text;
			}

			/**** Parcelable interfaces *****/
			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// Written order is id, typeface, size, style, color, drawable, text, visible;
				// ViewStyle(Parcel) must read them in exactly this sequence.
				dest.writeString(getId());
				dest.writeString(getFontTypeFace());
				dest.writeInt(getFontSize());
				dest.writeString(getFontStyle());
				dest.writeString(getColor());
				dest.writeString(getDrawable());
				dest.writeString(getText());
				// The flag travels as a one-element boolean array.
				dest.writeBooleanArray(new boolean[] { isVisible() });
			}

			public ViewStyle(Parcel in) {

				setId(in.readString());
				setFontTypeFace(in.readString());
				setFontSize(in.readInt());
				setFontStyle(in.readString());
				setColor(in.readString());
				setDrawable(in.readString());
				setText(in.readString());
				// Parcel.readBooleanArray requires the array length to equal the written length,
				// which is 1.
				boolean[] visibleArray = new boolean[1];
				in.readBooleanArray(visibleArray);
				setVisible(visibleArray[0]);

			}

			/**
			 * Android uses this to rebuild ViewStyle objects and arrays, for example when
			 * CustomTheme reads its view-style list with readTypedList.
			 */
			public static final Parcelable.Creator<ViewStyle> CREATOR

			= new Parcelable.Creator<ViewStyle>() {

				public ViewStyle createFromParcel(Parcel in) {

					return new ViewStyle(in);

				}

				public ViewStyle[] newArray(int size) {

					return new ViewStyle[size];

				}

			};

		}
	}

}
