/*
 * Supplies the rows for a ListView whose rows form one rounded group. The first row gets a top
 * background, the last row a bottom one, the rows in between a middle one, and a list of one row
 * gets a single background. Either constructor fills the four row drawables and the text colors
 * and size, from resource ids or from theme color names turned into gradient round rects; the
 * setters can replace backgrounds later. getView reads those fields and each CurvedListItem to
 * fill the inflated row's wrapper, icon, title, subtitle and arrow.
 */
package com.talredex.Mirivex.UI.CurvedList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

public class CurvedListAdapter extends BaseAdapter {
    protected Context context;
    protected List<CurvedListItem> items;

    protected Drawable topRow;
    protected Drawable middleRow;
    protected Drawable bottomRow;
    protected Drawable singleRow;
    protected int rowLayout;

    protected Utils.ImageConfig imageConfig;

    protected int titleColor;
    protected int subtitleColor;
    protected int titleSize;

    protected int rowColor;
    protected int arrowColor;
    protected int outlineColor;
    /**
     * Static, so every adapter instance shares this one array; the themed constructor writes both
     * slots before it builds its own row drawables from them.
     */
    private static int gradientColors[] = { Color.WHITE, 0xFFF5F5F5 };
    private String gradientRow;

    /**
     * Set only by the themed constructor; when true, getView tints the arrow with arrowColor and
     * shows it.
     */
    protected boolean isThemesEnabled = false;

    private static final String TAG = "CurvedListAdapter";

    /**
     * resIds holds, in order, the top, middle and bottom row drawables, then the title and
     * subtitle color ids, then an optional single-row drawable and an optional title size; any
     * entry of zero or below means use the default. At least five entries are needed. For example,
     * {0,0,0,0,0} gives the default row drawables, and the single row falls back to the top row
     * drawable.
     */
    public CurvedListAdapter(Context context, List<CurvedListItem> items, int[] resIds) {
        this.items = items;
        this.context = context;

		topRow = context.getResources().getDrawable(
				resIds[0] > 0 ? resIds[0] : R.drawable.toprow);
		middleRow = context.getResources().getDrawable(
				resIds[1] > 0 ? resIds[1] : R.drawable.middlerow);
		bottomRow = context.getResources().getDrawable(
				resIds[2] > 0 ? resIds[2] : R.drawable.bottomrow);
		titleColor = context.getResources().getColor(
				resIds[3] > 0 ? resIds[3] : R.color.curvedlist_row_title_color);
		subtitleColor = context.getResources().getColor(
				resIds[4] > 0 ? resIds[4] : R.color.black);
		
		//check if single row resource is provided
		if(resIds.length > 5)
			singleRow = context.getResources().getDrawable(resIds[5] > 0 ? resIds[5] : R.drawable.toprow);
		else
			singleRow = context.getResources().getDrawable(resIds[0] > 0 ? resIds[0] : R.drawable.toprow);

		// Unlike the other entries, resIds[6] is used as the title size in sp itself, not as a
		// resource id, so passing 18 gives 18sp text.
		if (resIds.length > 6) {
			titleSize = (resIds[6] > 0 ? resIds[6] : context.getResources()
					.getInteger(R.integer.int_ui_curvedlist_title_tsize));
		} else {
			titleSize = context.getResources().getInteger(
					R.integer.int_ui_curvedlist_title_tsize);
		}

		// Scale bitmap row backgrounds up for xxhdpi screens
		if (ApplicationController.isXXHighResolution) {
			// Only drawables that are neither GradientDrawable nor LayerDrawable are rescaled;
			// shape-based and layered backgrounds are kept as loaded.
			if (!(topRow instanceof GradientDrawable) && !(topRow instanceof LayerDrawable))
				topRow = Utils.resizeToXXhdpi(context, topRow);
			if (!(middleRow instanceof GradientDrawable) && !(middleRow instanceof LayerDrawable))
				middleRow = Utils.resizeToXXhdpi(context, middleRow);
			if (!(bottomRow instanceof GradientDrawable) && !(bottomRow instanceof LayerDrawable))
				bottomRow = Utils.resizeToXXhdpi(context, bottomRow);
			if (!(singleRow instanceof GradientDrawable) && !(singleRow instanceof LayerDrawable))
				singleRow = Utils.resizeToXXhdpi(context, singleRow);
		}

		rowLayout = R.layout.ui_curvedlist_row;
	}

	/**
	 * colors holds theme color names for the title, subtitle, row, arrow and outline, and needs
	 * all five entries. An empty name falls back to the curvedlist title color resource. The row
	 * name, colors[2], also selects the gradient's second color.
	 */
	public CurvedListAdapter(Context context, List<CurvedListItem> items, String[] colors, boolean isThemesEnabled) {
		this.items = items;
		this.context = context;
		this.isThemesEnabled = isThemesEnabled;
		
		titleColor = colors[0].length()>0? ThemeManager.getCustomColor(colors[0]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
		subtitleColor = colors[1].length()>0? ThemeManager.getCustomColor(colors[1]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
		rowColor = colors[2].length()>0? ThemeManager.getCustomColor(colors[2]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
		arrowColor = colors[3].length()>0? ThemeManager.getCustomColor(colors[3]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
		outlineColor = colors[4].length()>0? ThemeManager.getCustomColor(colors[4]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
		
		gradientRow = colors[2];
		
		// The two colors are compared as signed ints. Opaque ARGB colors are all negative, so a
		// lighter color compares larger: with row color 0xFFF5F5F5 and gradient 0xFFFFFFFF, white
		// (-1) is greater, the swap runs, and white ends up first.
		gradientColors[0] = rowColor;
		gradientColors[1] = ThemeManager.getCustomGradient(gradientRow);
		
		//Order the colors in decreasing order
		if (gradientColors[0] < gradientColors[1]) {
			int temp = gradientColors[0];
			gradientColors[0] = gradientColors[1];
			gradientColors[1] = temp;
		}
		
		// All four backgrounds share the same outline and gradient and differ only by RowType, so
		// top, bottom, middle and single rows match in color.
		topRow = Utils.getGradientRoundRect(Utils.RowType.TOPROW, outlineColor, 25, gradientColors, 1);
		bottomRow = Utils.getGradientRoundRect(Utils.RowType.BOTTOMROW, outlineColor, 25, gradientColors, 1);
		middleRow = Utils.getGradientRoundRect(Utils.RowType.MIDDLEROW, outlineColor, 25, gradientColors, 1);
		singleRow = Utils.getGradientRoundRect(Utils.RowType.SINGLEROW, outlineColor, 25, gradientColors, 1);
		
		titleSize = context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);
		rowLayout = R.layout.ui_curvedlist_row;

    }

    /**
     * The int setters load the resource as it is, without the xxhdpi rescale that the first
     * constructor applies.
     */
    public void setTopRow(int topRow) {
    	this.topRow = context.getResources().getDrawable(topRow);
    }

    public void setTopRow(Drawable topRow) {
        this.topRow = topRow;
    }

    public void setMiddleRow(int middleRow) {
    	this.middleRow = context.getResources().getDrawable(middleRow);
    }

    public void setMiddleRow(Drawable middleRow) {
        this.middleRow = middleRow;
    }

    public void setBottomRow(int bottomRow) {
    	this.bottomRow = context.getResources().getDrawable(bottomRow);
    }

    public void setBottomRow(Drawable bottomRow) {
        this.bottomRow = bottomRow;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    /**
     * Returning false for an item's position makes ListView treat that row as not clickable.
     */
    @Override
	public boolean isEnabled(int position) {
		return items.get(position).isEnabled();
	}

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are reordered or removed.
        return position;
    }

    /**
     * The layout must contain the wrapper, icon, title and arrow ids that getView looks up; the
     * subtitle view may be absent.
     */
    public void setRowLayout(int layout) {
        this.rowLayout = layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		// A recycled convertView is reused as is, so each field it shows is set again below.
		if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(rowLayout, null);
		}

		final RelativeLayout rllWrapper = (RelativeLayout) itemView
				.findViewById(R.id.ui_curvedlist_wrapper);

		// The background follows the row's place in the list: with three items, position 0 gets
		// topRow, 1 gets middleRow and 2 gets bottomRow; with one item, it gets singleRow.
		if (getCount() == 1) {
			rllWrapper.setBackgroundDrawable(singleRow);
		} else {
			if (position == 0) {
				rllWrapper.setBackgroundDrawable(topRow);
			} else if (position == getCount() - 1) {
				rllWrapper.setBackgroundDrawable(bottomRow);
			} else {
				rllWrapper.setBackgroundDrawable(middleRow);
			}
		}

		ImageView icon = (ImageView) itemView.findViewById(R.id.ui_curvedlist_icon);
		icon.setVisibility(View.VISIBLE);
		// A non-null image URL wins over a local icon and is loaded through Glide; the view is
		// hidden only when both are null.
		if (items.get(position).getImageURL() != null) {
			Glide.with(context).load(items.get(position).getImageURL()).into(icon);
		} else {
			if (items.get(position).getIcon() != null) {
				// The cast needs the item's icon to be a BitmapDrawable.
				BitmapDrawable iconDrawable = (BitmapDrawable) items.get(position).getIcon();
				icon.setImageDrawable(ApplicationController.isXXHighResolution ? Utils
						                .resizeToXXhdpi(context, iconDrawable) : iconDrawable);
			} else {
				icon.setVisibility(View.GONE);
			}
		}

		final TextView title = (TextView) itemView.findViewById(R.id.ui_curvedlist_title);
        title.setText(items.get(position).getTitle());
        title.setTextColor(titleColor);

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);

        //Select exact position of title and image
		if (position == 0 && topRow.getIntrinsicHeight() > middleRow.getIntrinsicHeight()) {
			// This shifts the title and icon down by the extra height of the top background: a top
			// row 60 high over a middle row 50 high gives 10 of top padding.
			title.setPadding(0,topRow.getIntrinsicHeight()-middleRow.getIntrinsicHeight(), 0, 0);
			icon.setPadding(0,topRow.getIntrinsicHeight()-middleRow.getIntrinsicHeight(), 0, 0);
		}

		TextView subTitle = (TextView) itemView.findViewById(R.id.ui_curvedlist_subTitle);

		if(subTitle!=null){

			// A null subtitle hides the view; the text and color are still assigned.
			subTitle.setVisibility(items.get(position).getSubTitle() != null ? View.VISIBLE : View.GONE);
			subTitle.setText(items.get(position).getSubTitle());
			subTitle.setTextColor(subtitleColor);

		}

		ImageView arrowIcon = (ImageView) itemView.findViewById(R.id.ui_curvedlist_arrowimage);
		// When themes are off, the arrow keeps whatever visibility the layout or the recycled view
		// already has.
		if(isThemesEnabled) {
			arrowIcon.setColorFilter(arrowColor);
			arrowIcon.setVisibility(View.VISIBLE);
		}

		// The title's background shows the focus_text drawable while the wrapper has focus and
		// goes transparent when focus leaves it.
		rllWrapper.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
						title.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.focus_text));
				} else {
					title.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.transparent_background));
				}
			}
		});
		return itemView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Falls back to the built-in 40 by 40 config while imageConfig is null.
	 */
	public Utils.ImageConfig getImageSize() {
		return imageConfig == null ? imageConfigDefault : imageConfig;
	}

	/**
	 * The size is computed on each call from the screen density: at density 2.0 the width and
	 * height are (int)(40 * 2.0) = 80 pixels, with the aspect ratio not fixed.
	 */
	private Utils.ImageConfig imageConfigDefault = new Utils.ImageConfig() {

		@Override
		public int getWidth() {
			return (int) (40 * ApplicationController.density);
		}

		@Override
		public int getHeight() {
			return (int) (40 * ApplicationController.density);
		}

		@Override
		public boolean isFixAspect() {
			return false;
		}
	};
}
