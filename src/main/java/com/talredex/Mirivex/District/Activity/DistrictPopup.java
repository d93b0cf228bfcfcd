/*
 * Shows a welcome popup with themed text, the highlighted app icon and two buttons. The add-school
 * button opens DistrictAddSchoolPopup with "showAll" set to true and closes the popup. The done
 * button closes it and, when ApplicationController.hasCategory is set, opens
 * DistrictCategoryActivity. The back key is ignored.
 */
package com.talredex.Mirivex.District.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

public class DistrictPopup extends Activity{

    private ImageView header;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.school_popup_main);
        TextView textView = (TextView) findViewById(R.id.school_popup_text);
        textView.setText(ThemeManager.getCustomText(this, R.string.district_app_welcome_message));
        findViewById(R.id.school_popup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent addSchoolIntent = new Intent(context, DistrictAddSchoolPopup.class);
                addSchoolIntent.putExtra("showAll", true);
                startActivity(addSchoolIntent);
                // finish() removes the popup from the back stack, so leaving the add-school screen
                // does not return here.
                finish();
            }
        });
        findViewById(R.id.school_popup_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing first does not stop the startActivity call that follows.
                finish();
                if (ApplicationController.hasCategory) {
                    Intent addCategory = new Intent(context, DistrictCategoryActivity.class);
                    startActivity(addCategory);
                }
            }
        });

        header = (ImageView) findViewById(R.id.school_popup_main_logo);
        // The cast requires the icon resource to be a bitmap drawable.
        header.setImageBitmap(Utils.highlightImage((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon), context));
        header.setAdjustViewBounds(true);
        header.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
        headerParams.width = Utils.dipConverter(this, 100);
        headerParams.height = Utils.dipConverter(this, 100);
        header.setLayoutParams(headerParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaves back empty, so only the two buttons close the popup.
     */
    @Override
    public void onBackPressed(){}

}
