/*
 * Binds CheckList entries to checklist rows in one of two modes, chosen by which constructor built
 * the adapter. When checkLists is set, each row is a whole checklist; otherwise each row is an
 * item of the one list named by listguid. Tick states are stored as "0"/"1" strings in
 * SharedPreferences, mostly under keys built by buildSettingId. onClick toggles an item's tick,
 * saves it, then calls isAllChecked to show or hide the select-all view. Clicks on a linked title
 * or description go through processUrlClick, which picks a PDF download, an external player or an
 * in-app web view.
 */
package com.talredex.Mirivex.Checklist.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.Checklist.Model.CheckList;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * One adapter instance is the click listener for every row's views, and onClick tells them apart
 * by view id.
 */
public class ChecklistAdapter extends ArrayAdapter<CheckList> implements View.OnClickListener{
    private int layout_resourceId;

    /**
     * The preferences file name depends on the constructor, so the two modes read tick states from
     * different files.
     */
    private SharedPreferences checkListPreferences;
    /**
     * Only one of these lists is set, by the matching constructor, and getView picks its mode by
     * whether checkLists is null.
     */
    private List<CheckList> items, checkLists;
    private String listguid;
    private TextView tvSelectAll;
    private Context context;

    /**
     * List-of-checklists mode, reading tick states from the "ChecklistName" preferences file;
     * items and listguid stay null here.
     */
    public ChecklistAdapter(Context context, int layout_resourceId, List<CheckList> checkLists, TextView tvSelectAll) {
        super(context, layout_resourceId, checkLists);
        this.layout_resourceId = layout_resourceId;
        this.checkLists = checkLists;
        this.checkListPreferences = context.getSharedPreferences("ChecklistName", Context.MODE_PRIVATE);
        this.context = context;
        this.tvSelectAll = tvSelectAll;
    }

    /**
     * Items-of-one-checklist mode, where listguid names the preferences file and is also the
     * prefix of every key.
     */
    public ChecklistAdapter(Context context, int resourceId, List<CheckList> items, String listguid, TextView tvSelectAll) {
        super(context, resourceId, items);
        this.layout_resourceId = resourceId;
        this.items = items;
        this.listguid = listguid;
        this.checkListPreferences = context.getSharedPreferences(listguid, Context.MODE_PRIVATE);
        this.tvSelectAll =tvSelectAll;
        this.context=context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView hands back recycled rows, so a new view is inflated only when convertView is
        // null, and the arrow visibility is set explicitly on every path below.
        View row = convertView;

        TextView textViewDesc, textViewTitle;
        ImageView radioImageView, arrowView;

        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).
                    inflate(this.layout_resourceId, parent, false);

        }

        textViewDesc = row.findViewById(R.id.checklist_row_desc);
        textViewTitle = row.findViewById(R.id.checklist_row_title);

        radioImageView = row.findViewById(R.id.checklist_row_radioTop);
        arrowView = row.findViewById(R.id.checklist_row_arrow);

        String mTitle= "", mDesc = "";

        if(checkLists != null){
            mDesc = checkLists.get(position).getCheckListDesc();
            mTitle = checkLists.get(position).getCheckListName();

            // The guid is trimmed only in this mode, before it is used as a preference key.
            String uId = checkLists.get(position).getCheckListGuid().trim();

            arrowView.setVisibility(View.GONE);

            // A key that was never written reads as "0", which means unchecked.
            String settingValue = checkListPreferences.getString(uId, "0");

            // A checklist without sub-items is shown as a single tick box, read from the composite
            // key rather than the raw guid; no click listener is attached here.
            if(!checkLists.get(position).hasItems()){

                settingValue = checkListPreferences.getString(buildSettingId(listguid, uId), "0");

                HashMap<String, String> tagData = new HashMap<>();
                tagData.put("guid", uId);
                tagData.put("value", settingValue);

                radioImageView.setTag(tagData);

                // A stored value other than "0" or "1" leaves whatever image the recycled view
                // already had.
                if(settingValue.equalsIgnoreCase("0")) {
                    radioImageView.setImageDrawable(null);
                }else if(settingValue.equalsIgnoreCase("1")){
                    radioImageView.setImageResource(R.drawable.checklist_checkbox_on);
                }
            }else{
                // A checklist with sub-items shows an arrow and its raw-guid state, either an
                // empty box background or a blue checkmark; the background is cleared for "1" so
                // the two images don't stack.
                arrowView.setVisibility(View.VISIBLE);
                if(settingValue.equalsIgnoreCase("0")) {
                    radioImageView.setImageDrawable(null);
                    radioImageView.setBackgroundResource(R.drawable.checklist_checkbox_off);
                }else if(settingValue.equalsIgnoreCase("1")){
                    radioImageView.setImageResource(R.drawable.checkmark_blue);
                    radioImageView.setBackground(null);
                }
            }

        }else {
            mDesc = items.get(position).getCheckListDesc();
            mTitle = items.get(position).getCheckListName();
            String checkItemId = items.get(position).getCheckListGuid();
            String checkItemLink = items.get(position).getItemLink();

            // Example: listguid "L1" and item guid "A7" read the key "L1|A7".
            String settingValue = checkListPreferences.getString(buildSettingId(listguid, checkItemId), "0");

            // The link travels as the view tag to processUrlClick; listeners are cleared otherwise
            // so a recycled row doesn't keep an older row's link.
            if (!TextUtils.isEmpty(checkItemLink)) {
                arrowView.setVisibility(View.VISIBLE);
                textViewTitle.setTag(checkItemLink);
                textViewDesc.setTag(checkItemLink);
                textViewTitle.setOnClickListener(this);
                textViewDesc.setOnClickListener(this);
            }else{
                arrowView.setVisibility(View.GONE);
                textViewTitle.setOnClickListener(null);
                textViewDesc.setOnClickListener(null);
            }

            if(settingValue.equalsIgnoreCase("0")) {
                radioImageView.setImageDrawable(null);
            }else if(settingValue.equalsIgnoreCase("1")){
                radioImageView.setImageResource(R.drawable.checklist_checkbox_on);
            }

            // store ID and value together so the value can be modified using the ID
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("guid", checkItemId);
            dataMap.put("value", settingValue);
            // onClick rebuilds the preference key from this map, so guid and listguid must be the
            // same ones used to read settingValue above.
            dataMap.put("listguid", listguid);

            radioImageView.setTag(dataMap);
            radioImageView.setOnClickListener(this);
            row.setTag(checkItemId);
        }

        // A zero-length title or description hides its TextView instead of leaving an empty line.
        if (mTitle.length() == 0){
            textViewTitle.setVisibility(View.GONE);
        }else{
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(mTitle);
        }
        if (mDesc.length() == 0){
            textViewDesc.setVisibility(View.GONE);
        }else {
            textViewDesc.setVisibility(View.VISIBLE);
            textViewDesc.setText(mDesc);
        }
        return row;
    }

    /**
     * Needs items, so it applies to the second constructor; a missing key counts as "0" and any
     * other value counts as checked. An empty list returns true. Example: stored values
     * "1","0","1" stop the loop at i=1 and return false.
     */
    public boolean isAllChecked(){
        int checkListCount = items.size();

        // This loop only logs each stored value; the result comes from the next loop.
        for (int i=0; i<checkListCount; i++) {
            String uId = items.get(i).getCheckListGuid();
            Timber.d(" "+i +" "+ checkListPreferences.getString(buildSettingId(listguid, uId), "0") );
        }
        boolean checkAll = true;
        for (int i=0; i<checkListCount && checkAll; i++) {
                String uId = items.get(i).getCheckListGuid();
                String value = checkListPreferences.getString(buildSettingId(listguid, uId), "0");
                if(value.equalsIgnoreCase("0")){
                    checkAll = false;
                    Timber.d("false "+i);
                }
        }
        return checkAll;
    }

    @Override
    public void onClick(View view) {
        // The preference write must come before isAllChecked, which reads preferences rather than
        // the row tags; commit writes synchronously.
        if (view.getId() == R.id.checklist_row_radioTop) {
            ImageView iv = (ImageView) view;
            HashMap<String, String> tagData = (HashMap<String, String>) iv.getTag();
            String guid = tagData.get("guid");
            String value = tagData.get("value");
            String listid = tagData.get("listguid");

            // Any value other than "0" is treated as checked and flips to "0".
            if(value.equals("0")){
                iv.setImageResource(R.drawable.checklist_checkbox_on);
                value = "1";
            }else{
                iv.setImageDrawable( null);
                value = "0";
            }

            tagData.put("value",value);
            iv.setTag(tagData);

            // modify value of the id
            SharedPreferences.Editor editor = checkListPreferences.edit();
            editor.putString(buildSettingId(listid, guid), value);
            editor.commit();
            // Check if all checklist items check or not
            if(tvSelectAll!=null) {
                if (isAllChecked()) {
                    tvSelectAll.setVisibility(View.VISIBLE);
                } else {
                    tvSelectAll.setVisibility(View.GONE);
                }
            }
        }
        else if(view.getId()==R.id.checklist_row_title){
            String tag = (String) view.getTag();
            processUrlClick(view.getContext(), tag);
        }
        else if(view.getId()==R.id.checklist_row_desc){
            String tag = (String) view.getTag();
            processUrlClick(view.getContext(), tag);
        }
    }

    /**
     * Example: listId "L1" and guid "A7" give "L1|A7".
     */
    private String buildSettingId(String listId, String guid) {

        return listId + "|" + guid;
    }

    /**
     * The casts to Activity throw ClassCastException unless the adapter was created with an
     * Activity context.
     */
    private void processUrlClick(Context context, String url){
        String ext = Utils.getFileExtension(url);
        // PDFs are checked first, then the mp4, mp3 and m4a extensions; everything else goes to
        // the web view.
        if(Utils.isUrlFile(url, Utils.FileType.PDF, true)) {
            Utils.downloadPdf((Activity) context, url);
        } else if(ext.equalsIgnoreCase("mp4")
                || ext.equalsIgnoreCase("mp3")
                || ext.equalsIgnoreCase("m4a")){
            // Media URLs are handed to an ACTION_VIEW intent so another app plays them.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(intent);
        }else{
            // The web view receives the URL plus fixed calling-from and title extras, and is
            // started for a result with request code 0.
            Intent intent = new Intent(getContext(), URLWebView.class);
            intent.putExtra("Link", url);
            intent.putExtra("Callingfrom", "Checklist");
            intent.putExtra("Title", "Details");
            ((Activity)getContext()).startActivityForResult(intent, 0);
        }
    }


}
