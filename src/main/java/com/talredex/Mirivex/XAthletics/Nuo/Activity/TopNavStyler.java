/*
 * Styles one row of a segmented top navigation bar by its position. The last row gets the "last"
 * background, the first row gets the "first" background, and every other row gets the "middle"
 * one, each in an active or an inactive version. The text is white in both states.
 */
package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.TopNavList;

public abstract class TopNavStyler extends TopNavList {

    protected void styleActiveColumn(View row, int i, int listsize) {
        TextView text = (TextView) row.findViewById(R.id.submoduletopnav_row_title);
        // Last is tested before first, so a one-row list (listsize 1, i 0) gets the last-segment
        // drawable rather than the first.
        if (i == listsize - 1)//last
            text.setBackgroundDrawable(getResources().getDrawable(R.drawable.lastbgactive));
        else if (i == 0)
            text.setBackgroundDrawable(getResources().getDrawable(R.drawable.firstbgactive));
        else
            text.setBackgroundDrawable(getResources().getDrawable(R.drawable.middlebgactive));
        text.setTextColor(Color.WHITE);
    }

    protected void styleInActiveColumn(View row, int i, int listsize) {
        TextView text = (TextView) row.findViewById(R.id.submoduletopnav_row_title);
        if (i == listsize - 1)//last
            text.setBackgroundDrawable(getResources().getDrawable(R.drawable.lastbg));
        else if (i == 0)
            text.setBackgroundDrawable(getResources().getDrawable(R.drawable.firstbg));
        else
            text.setBackgroundDrawable(getResources().getDrawable(R.drawable.middlebg));
        text.setTextColor(Color.WHITE);
    }

}
