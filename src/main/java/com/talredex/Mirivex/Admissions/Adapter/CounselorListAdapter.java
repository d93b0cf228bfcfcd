/*
 * Shows a list of Counselor objects as RecyclerView rows. onCreateViewHolder inflates the row
 * layout, and the holder looks up its name, title, region and photo views once. onBindViewHolder
 * fills those views from the counselor at the row's position and loads the profile image through
 * Utils.displayImage. The image size comes from counselorSize, whose dimensions depend on the
 * ApplicationController resolution flags.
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

import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

public class CounselorListAdapter extends RecyclerView.Adapter<CounselorListAdapter.CounselorListViewHolder> {

    Context context;
    ArrayList<Counselor> counselors;

    /**
     * Keeps a reference to the caller's list rather than a copy, so getItemCount and
     * onBindViewHolder always read the caller's current contents.
     */
    public CounselorListAdapter(Context context, ArrayList<Counselor> counselors) {
        this.context = context;
        this.counselors = counselors;
    }

    @Override
    @NonNull
    public CounselorListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row root's layout params resolve against it.
        View view = LayoutInflater.from(
                viewGroup.getContext()).inflate(
                R.layout.admissions_counselor_counselorsearchlist_row,
                viewGroup, false
        );
        return new CounselorListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CounselorListViewHolder counselorListViewHolder, int i) {
        // The adapter position indexes the list directly, so it must be below getItemCount.
        Counselor counselor = counselors.get(i);
        counselorListViewHolder.tvCounselorName.setText(counselor.getFullName());
        counselorListViewHolder.tvCounselorTitle.setText(counselor.getTitle());
        counselorListViewHolder.tvCounselorRegion.setText(counselor.getSubTitle());

        // counselorSize is a field initializer, so it already exists before the constructor body
        // runs and before any bind.
        Utils.displayImage(counselor.getImgProfile(),
                context,
                counselorListViewHolder.imgCounselor,
                counselorSize);
    }

    @Override
    public int getItemCount() {
        return counselors.size();
    }

    /**
     * Returns the element as Object, so callers must cast it back to Counselor.
     */
    public Object getItem(int position) {
        return counselors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    /**
     * Each getter checks the high-resolution flag first, then the low one. High resolution gives
     * 75 by 98, low gives 38 by 49, and neither gives 50 by 65. isFixAspect is false, so both
     * dimensions are passed on as they are.
     */
    private Utils.ImageConfig counselorSize = new Utils.ImageConfig() {
        @Override
        public boolean isFixAspect() {
            return false;
        }

        @Override
        public int getHeight() {
            if (ApplicationController.isHighResolution) return 98;
            else if (ApplicationController.isLowResolution) return 49;
            else return 65;
        }

        @Override
        public int getWidth() {
            if (ApplicationController.isHighResolution) return 75;
            else if (ApplicationController.isLowResolution) return 38;
            else return 50;
        }
    };

    /**
     * This is a non-static inner class, so each holder also keeps a reference to its enclosing
     * adapter.
     */
    public class CounselorListViewHolder extends RecyclerView.ViewHolder {
        TextView tvCounselorName, tvCounselorTitle, tvCounselorRegion;
        ImageView imgCounselor;

        /**
         * The four views are looked up once per holder, so binding a row doesn't have to call
         * findViewById again.
         */
        public CounselorListViewHolder(View counselorView) {
            super(counselorView);
            tvCounselorName = counselorView.findViewById(R.id.admissions_counselorsearch_row_counselorName);
            tvCounselorTitle = counselorView.findViewById(R.id.admissions_counselorsearch_row_counselorTitle);
            tvCounselorRegion = counselorView.findViewById(R.id.admissions_counselorsearch_row_counselorRegion);
            imgCounselor = counselorView.findViewById(R.id.admissions_counselorsearch_row_counselorPhoto);
        }
    }
}
