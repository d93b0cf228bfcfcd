/*
 * Shows counselors as a grid of name labels with thumbnails loaded at a resolution-dependent size.
 * onBindViewHolder colors each label with a module-specific theme color, or a fixed resource color
 * for the default admissions module, then sets the counselor's full name and loads the thumbnail
 * through Utils.displayImage. getItem and getItemGuid return the counselor or its GUID at a
 * position.
 */
package com.talredex.Mirivex.Admissions.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

public class CounselorGridAdapter extends RecyclerView.Adapter<CounselorGridAdapter.CounselorViewHolder> {

    private ArrayList<Counselor> counselorsList;
    private Context context;
    private int bottomBarType;
    private int moduleId;
    /**
     * Thumbnail target size uses fixed pixel values on high and low resolution devices; otherwise
     * dp values are scaled by the density, e.g. density 2.0 gives 130 by 100 pixels.
     */
    private Utils.ImageConfig counselorSize = new Utils.ImageConfig() {
        @Override
        public int getHeight() {
            if (ApplicationController.isHighResolution)
                return 98;
            else if (ApplicationController.isLowResolution)
                return 49;
            else
                return (int) (65 * ApplicationController.density);
        }

        @Override
        public int getWidth() {
            if (ApplicationController.isHighResolution)
                return 75;
            else if (ApplicationController.isLowResolution)
                return 38;
            else
                return (int) (50 * ApplicationController.density);
        }

        @Override
        public boolean isFixAspect() {
            return false;
        }
    };

    /**
     * counselorsList must not be null, since getItemCount and binding read it directly.
     */
    public CounselorGridAdapter(Context context, ArrayList<Counselor> counselorsList, int moduleId) {
        this.context = context;
        this.counselorsList = counselorsList;
        this.moduleId = moduleId;

        bottomBarType = ApplicationController.getBottomBarLayout(Utils.getUIChoice(context));
    }

    @NonNull
    @Override
    public CounselorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.admissions_counselor_counselorlistadapter_row, viewGroup, false);

        return new CounselorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CounselorViewHolder holder, int position) {

        // Non-default modules read a color named with the module ID as a prefix, e.g. module 305
        // reads "305counselorgrid".
        if (moduleId != ActivityPicker.ADMISSIONS) {
            holder.label.setTextColor(ThemeManager.getCustomColor(moduleId + "counselorgrid"));
        } else {
            holder.label.setTextColor(this.context.getResources().getColor(R.color.counselorgrid));
        }

        holder.label.setText(this.counselorsList.get(position).getFullName());
        // Image loading goes to Utils.displayImage, with counselorSize as the target dimensions.
        Utils.displayImage(this.counselorsList.get(position).getImgThumbnail(), context, holder.thumbnail, counselorSize);

    }

    @Override
    public int getItemCount() {
        return counselorsList.size();
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    public Object getItem(int position) { return counselorsList.get(position); }

    /**
     * Returns the GUID of the counselor at the position; an out-of-range position throws
     * IndexOutOfBoundsException from the list.
     */
    public String getItemGuid(int poistion) {
        return counselorsList.get(poistion).getIServGUID();
    }

    /* ViewHolder for the Module*/
    public class CounselorViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView thumbnail;

        public CounselorViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.admissions_counselorlistadapter_row_counselorname);
            thumbnail = (ImageView) itemView.findViewById(R.id.admissions_counselorlistadapter_row_thumbnail);

        }
    }
}
