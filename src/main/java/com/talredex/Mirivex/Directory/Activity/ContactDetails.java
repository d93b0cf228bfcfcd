/*
 * Shows one directory contact passed in through the launching intent. onCreate picks one of two
 * layouts. When department, job title and children are all empty, showChildInfo spreads the
 * contact's addresses, phones and emails over four tables by list index. Otherwise each display
 * method fills its own table. Every row comes from getRow, whose numeric code decides whether a
 * tap dials through onClick, composes mail through emailclicklistener or opens a map through
 * goToMapView. The fields showMap, intNatFormatting and address are set before rows are built and
 * are read by getRow and the display methods. An optional button inserts the contact into the
 * device contacts, requesting permission first.
 */
package com.talredex.Mirivex.Directory.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Directory.ContactAdder.ContactAPI;
import com.talredex.Mirivex.Directory.Model.Contact;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContactDetails extends BaseFrameActivity implements View.OnClickListener {

    TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);
    /**
     * Address most recently picked by showChildInfo. It is passed as getRow's last argument, where
     * only code 8 reads it for a parent name. Before showChildInfo assigns it, calls from the
     * other display methods pass it unset.
     */
    Contact.Address address;
    /**
     * Current index into the address, phone and email lists in showChildInfo. It also picks the
     * target table: 0 is childTable, 1 spouseTable, 2 nicknameTable and 3 departmentTable. It is a
     * field and is not reset, so showChildInfo expects to run once per activity instance.
     */
    int insertNumber = 0;
    /**
     * Upper bound for insertNumber, set by showChildInfo to the largest of the three list sizes.
     */
    int fieldSize = 0;
    Contact contact;

    private static final String TAG = "ContactDetails";

    /**
     * Handler for email rows. It reads the tag, which is either the full semicolon-joined address
     * string or one split address, depending on which code set it. It puts the text into
     * EXTRA_EMAIL as a single recipient entry: "a@x;b@y" becomes the one string "a@x\nb@y". The
     * send intent uses the rfc822 type and is wrapped in a chooser, so the user picks the mail
     * app.
     */
    private View.OnClickListener emailclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String email = v.getTag().toString();
            email = email.replace(";", "\n");
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
    };
    /**
     * Set in onCreate from a resource flag. When true, address rows are built with code 8 and open
     * a map on tap; otherwise they use code 0 and show plain text.
     */
    private boolean showMap = false;
    /**
     * Builds the combined layout used when the contact has no department, job title or children.
     * The header, company, region, country and child rows come first. A loop then handles index
     * insertNumber of all three lists at once, placing each index's rows in the table for that
     * index, and finally the notes. Failures in each section are caught on their own, so one bad
     * field or a short list only drops that section's rows.
     */
    protected void showChildInfo(Contact mContact) {
        TableLayout childTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_childlayout);
        TableLayout spouseTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_spouselayout);
        TableLayout nicknameTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_nicknametablelayout);
        TableLayout departmentTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_departmenttablelayout);

        // Header and company are drawn first so they appear above the per-index rows, whatever the
        // lists hold.
        displayContactHeader(inflatedView, mContact);
        displayCompanyInformation(inflatedView, mContact);
        // Region and primary country each add a plain row to childTable. Any exception from these
        // getters is swallowed, so the rest of the screen is still built.
        try {
            if(!mContact.getRegion().isEmpty() && mContact.getRegion()!=null)
                childTable.addView(getRow("Region", mContact.getRegion(), 0, address));
            if(!mContact.getPrimary_country().isEmpty() && mContact.getPrimary_country()!=null)
                childTable.addView(getRow("Primary County", mContact.getPrimary_country(), 0, address));

        }catch (Exception e){}
       try {
           // Each child adds two rows to childTable, its name and then its class, both as plain
           // code-0 rows.
           if(!mContact.getChilds().isEmpty() && mContact.getChilds()!=null) {
               for (Contact.Child child : mContact.getChilds()) {
                   childTable.addView(getRow(getString(R.string.children), child.getChildname(), 0, address));
                   childTable.addView(getRow(getString(R.string.classs), child.getChildclass(), 0, address));
               }
           }
       } catch (Exception e)
       {
           e.printStackTrace();
       }

        // Sets fieldSize to the largest of the three list sizes. Address wins only when strictly
        // larger than both others; ties go to phones, then emails. Example: 2 addresses, 3 phones,
        // 1 email fails the first test (2 > 3 is false) and passes the second (3 >= 2 and 3 >= 1),
        // giving 3. Shorter lists then throw on get(insertNumber) inside their own try blocks and
        // simply add nothing for that index.
        if ((mContact.getAddress().size() > mContact.getPhones().size()) && (mContact.getAddress().size() > mContact.getEmails().size())) {
            fieldSize = mContact.getAddress().size();
        } else if ((mContact.getPhones().size() >= mContact.getAddress().size()) && (mContact.getPhones().size() >= mContact.getEmails().size())) {
            fieldSize = mContact.getPhones().size();
        } else if (mContact.getEmails().size() >= mContact.getAddress().size() && (mContact.getEmails().size() >= mContact.getPhones().size())) {
            fieldSize = mContact.getEmails().size();
        } else {
            if (mContact.getAddress().size() > 0) {
                fieldSize = mContact.getAddress().size();
            } else if (mContact.getPhones().size() > 0) {
                fieldSize = mContact.getPhones().size();
            } else if (mContact.getEmails().size() > 0) {
                fieldSize = mContact.getEmails().size();
            }
        }
        // Last row built. The tag and listener lines after each if-chain act on whichever row this
        // holds at that point.
        View v = null;
        // One pass per index from 0 to fieldSize - 1. Rows for each index go to that index's
        // table.
        while (insertNumber < fieldSize) {
            // Parent-name mode, enabled by the ifParentName resource, applies to all categories
            // except Staff. Everything else takes the general branch further down.
            if (getResources().getBoolean(R.bool.ifParentName) && !mContact.getCategory().equalsIgnoreCase("Staff")) {
                try {
                    if (mContact.getAddress() != null) {
                        // Stored in the field so getRow calls later in this pass receive the same
                        // address.
                        address = mContact.getAddress().get(insertNumber);
                        // Students get a "Parent N" row whose value is street1 of the address at
                        // this index. Indices above 3 match no table and add nothing.
                        if (mContact.getCategory().equalsIgnoreCase("Students")) {
                            try {
                                if (insertNumber == 0)
                                    childTable.addView(getRow("Parent 1", address.getStreet1(), (showMap ? 8 : 0), address));
                                if (insertNumber == 1)
                                    spouseTable.addView(getRow("Parent 2", address.getStreet1(), (showMap ? 8 : 0), address));
                                if (insertNumber == 2)
                                    nicknameTable.addView(getRow("Parent 3", address.getStreet1(), (showMap ? 8 : 0), address));
                                if (insertNumber == 3)
                                    departmentTable.addView(getRow("Parent 4", address.getStreet1(), (showMap ? 8 : 0), address));
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Index 0 goes to childTable in the order phone, address, email. Indices 1 to 3
                // use the order email, phone, address.
                if (insertNumber == 0) {

                    try {
                        if (mContact.getPhones() != null) {

                            Contact.Phone phone = mContact.getPhones().get(0);
                            String number;
                            // International formatting shows the contact's own display number;
                            // otherwise the raw number is reformatted locally by formatTeleNumber.
                            if (intNatFormatting) {
                                number = phone.getDisplayNumber();
                            } else {
                                number = formatTeleNumber(phone.getNumber());
                            }

                            // An extension is appended after a space, so "(555) 123-4567" with
                            // extension "22" is shown as "(555) 123-4567 22".
                            if (!phone.getExt().isEmpty() && phone.getExt().length() > 0)
                                number += " " + phone.getExt();
                            // Code 4 makes the row dialable only when Utils.isPhoneEnabled reports
                            // true; otherwise code 0 gives a plain row.
                            v = getRow(phone.getType(), number, (Utils.isPhoneEnabled(context) ? 4 : 0), address);
                            childTable.addView(v);
                            // The row tag is what onClick dials: the call number under
                            // international formatting, otherwise the raw number.
                            v.setTag(intNatFormatting ? phone.getCallNumber() : phone.getNumber());
                            // Do-not-dial numbers are still shown, but the row is disabled and has
                            // no tap handler.
                            if (phone.isDoNotDial()) {
                                v.setEnabled(false);
                                v.setClickable(false);
                                v.setOnClickListener(null);
                            } else {
                                v.setOnClickListener(this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Street1 is left out of this text; in the Students case it was already
                        // shown as the Parent row. Street2 "Apt 4", city "Springfield", state "IL"
                        // and zip "62701" become "Apt 4\nSpringfield IL, 62701".
                        String detailedAddress = "";
                        if (mContact.getAddress() != null) {
                            address = mContact.getAddress().get(insertNumber);
                            StringBuilder addressBuilder = new StringBuilder();
                            // If a part is null, the exception stops the building but keeps what
                            // was appended so far.
                            try {
                                if (address.getStreet2().length() > 0)
                                    addressBuilder.append(address.getStreet2());
                                if (address.getCity().length() > 0)
                                    addressBuilder.append("\n" + address.getCity());
                                if (address.getState().length() > 0)
                                    addressBuilder.append(" " + address.getState());
                                if (address.getZipCode().length() > 0)
                                    addressBuilder.append(", " + address.getZipCode());
                            } catch (Exception e) {
                            }

                            detailedAddress = addressBuilder.toString();
                            childTable.addView(getRow("Address", detailedAddress, (showMap ? 8 : 0), address));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Contact.Email email;
                        if (mContact.getEmails() != null) {
                            // Emails of type "other" are skipped. Others are split on ";" and each
                            // piece gets its own row. If the whole string equals "N/A" ignoring
                            // case, no row is added.
                            email = mContact.getEmails().get(insertNumber);
                            if (!email.getType().equalsIgnoreCase("other")) {
                                // The loop variable hides the address field, which is why the
                                // getRow call below uses this.address.
                                for (String address : email.getEmailAddress().split(";")) {
                                    if (!email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                        v = getRow("Email", address, 2, this.address);
                                        childTable.addView(v);
                                    }
                                    // The row tag is the full unsplit string, so a tap composes to
                                    // every address in the entry, not just the one shown.
                                    v.setTag(email.getEmailAddress());
                                    v.setOnClickListener(emailclicklistener);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Contact.Email email;
                        if (mContact.getEmails() != null) {
                            email = mContact.getEmails().get(insertNumber);
                            if (!email.getType().equalsIgnoreCase("other")) {
                                for (String address : email.getEmailAddress().split(";")) {
                                    if (insertNumber == 1) {
                                        if (!email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                            v = getRow("Email", address, 2, this.address);
                                            spouseTable.addView(v);
                                        }
                                    }
                                    if (insertNumber == 2) {
                                        if (!email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                            v = getRow("Email", address, 2, this.address);
                                            nicknameTable.addView(v);
                                        }
                                    }
                                    if (insertNumber == 3) {
                                        if (!email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                            v = getRow("Email", address, 2, this.address);
                                            departmentTable.addView(v);
                                        }
                                    }
                                    v.setTag(email.getEmailAddress());
                                    v.setOnClickListener(emailclicklistener);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (mContact.getPhones() != null) {
                            // Phone rows here always use the label "Phone" rather than the phone's
                            // own type.
                            Contact.Phone phone = mContact.getPhones().get(insertNumber);
                            String number;
                            if (intNatFormatting) {
                                number = phone.getDisplayNumber();
                            } else {
                                number = formatTeleNumber(phone.getNumber());
                            }

                            if (!phone.getExt().isEmpty() && phone.getExt().length() > 0)
                                number += " " + phone.getExt();
                            if (insertNumber == 1) {
                                v = getRow("Phone", number, (Utils.isPhoneEnabled(context) ? 4 : 0), address);
                                spouseTable.addView(v);
                            }
                            if (insertNumber == 2) {
                                v = getRow("Phone", number, (Utils.isPhoneEnabled(context) ? 4 : 0), address);
                                nicknameTable.addView(v);
                            }
                            if (insertNumber == 3) {
                                v = getRow("Phone", number, (Utils.isPhoneEnabled(context) ? 4 : 0), address);

                                departmentTable.addView(v);
                            }
                            v.setTag(intNatFormatting ? phone.getCallNumber() : phone.getNumber());
                            if (phone.isDoNotDial()) {
                                v.setEnabled(false);
                                v.setClickable(false);
                                v.setOnClickListener(null);
                            } else {
                                v.setOnClickListener(this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (mContact.getAddress() != null) {
                            // Same street2/city/state/zip format as index 0, placed in the table
                            // for this index.
                            address = mContact.getAddress().get(insertNumber);
                            String detailedAddress = "";
                            StringBuilder addressBuilder = new StringBuilder();
                            try {
                                if (address.getStreet2().length() > 0)
                                    addressBuilder.append(address.getStreet2());
                                if (address.getCity().length() > 0)
                                    addressBuilder.append("\n" + address.getCity());
                                if (address.getState().length() > 0)
                                    addressBuilder.append(" " + address.getState());
                                if (address.getZipCode().length() > 0)
                                    addressBuilder.append(", " + address.getZipCode());
                            } catch (Exception e) {
                            }
                            detailedAddress = addressBuilder.toString();
                            if (insertNumber == 1)
                                spouseTable.addView(getRow("Address", detailedAddress, (showMap ? 8 : 0), address));
                            if (insertNumber == 2)
                                nicknameTable.addView(getRow("Address", detailedAddress, (showMap ? 8 : 0), address));
                            if (insertNumber == 3)
                                departmentTable.addView(getRow("Address", detailedAddress, (showMap ? 8 : 0), address));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    if (mContact.getAddress() != null) {
                        address = mContact.getAddress().get(insertNumber);
                        String detailedAddress = "";
                        StringBuilder addressBuilder = new StringBuilder();
                        try {
                            if (address.getStreet1().length() > 0)
                                addressBuilder.append(address.getStreet1());
                            if (address.getStreet2().length() > 0)
                                addressBuilder.append("\n" + address.getStreet2());
                            if (address.getCity().length() > 0) {
                                if (address.getStreet1().length() > 0 || address.getStreet2().length() > 0) {
                                    addressBuilder.append("\n" + address.getCity());
                                } else {
                                    addressBuilder.append(address.getCity());
                                }
                            }

                            if (address.getState().length() > 0)
                                addressBuilder.append(" " + address.getState());
                            if (address.getZipCode().length() > 0)
                                addressBuilder.append(", " + address.getZipCode());
                        } catch (Exception e) {
                        }
                        detailedAddress = addressBuilder.toString();
                        // For Students the ifParentNames resource picks the labels. When true,
                        // indices 0 to 3 are Parent 1 to 4. When false, index 0 is "Home Address"
                        // and indices 1 to 3 are Parent 1 to 3.
                        if (mContact.getCategory().equalsIgnoreCase("Students")) {
                            if (Boolean.valueOf(getResources().getBoolean(R.bool.ifParentNames))) {
                                if (insertNumber == 0)
                                    childTable.addView(getRow("Parent 1", detailedAddress, (showMap ? 8 : 0), address));
                                if (insertNumber == 1)
                                    spouseTable.addView(getRow("Parent 2", detailedAddress, (showMap ? 8 : 0), address));
                                if (insertNumber == 2)
                                    nicknameTable.addView(getRow("Parent 3", detailedAddress, (showMap ? 8 : 0), address));
                                if (insertNumber == 3)
                                    departmentTable.addView(getRow("Parent 4", detailedAddress, (showMap ? 8 : 0), address));
                            } else {
                                if (insertNumber == 0)
                                    childTable.addView(getRow("Home Address", detailedAddress, (showMap ? 8 : 0), address));
                                if (insertNumber == 1)
                                    spouseTable.addView(getRow("Parent 1", detailedAddress, (showMap ? 8 : 0), address));
                                if (insertNumber == 2)
                                    nicknameTable.addView(getRow("Parent 2", detailedAddress, (showMap ? 8 : 0), address));
                                if (insertNumber == 3)
                                    departmentTable.addView(getRow("Parent 3", detailedAddress, (showMap ? 8 : 0), address));
                            }
                        } else {
                            // Non-students put every address in childTable under the address's own
                            // type label.
                            childTable.addView(getRow(address.getType(), detailedAddress, (showMap ? 8 : 0), address));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (mContact.getPhones() != null) {
                        Contact.Phone phone = mContact.getPhones().get(insertNumber);
                        String phonenumber = "";
                        if (intNatFormatting) {
                            phonenumber = phone.getDisplayNumber();
                        } else {
                            phonenumber = formatTeleNumber(phone.getNumber());
                        }
                        if (!phone.getExt().isEmpty() && phone.getExt().length() > 0)
                            phonenumber += " " + phone.getExt();

                        // Students spread phones by index over the four tables. Other categories
                        // put all phones in childTable, labelled with the phone type.
                        if (mContact.getCategory().equalsIgnoreCase("Students")) {

                            if (insertNumber == 0) {
                                v = getRow("Phone", phonenumber, (Utils.isPhoneEnabled(context) ? 4 : 0), address);
                                childTable.addView(v);
                            }
                            if (insertNumber == 1) {
                                v = getRow("Phone", phonenumber, (Utils.isPhoneEnabled(context) ? 4 : 0), address);
                                spouseTable.addView(v);
                            }
                            if (insertNumber == 2) {
                                v = getRow("Phone", phonenumber, (Utils.isPhoneEnabled(context) ? 4 : 0), address);
                                nicknameTable.addView(v);
                            }
                            if (insertNumber == 3) {
                                v = getRow("Phone", phonenumber, (Utils.isPhoneEnabled(context) ? 4 : 0), address);
                                departmentTable.addView(v);
                            }
                        } else {
                            v = getRow(phone.getType(), phonenumber, (Utils.isPhoneEnabled(context) ? 4 : 0), address);
                            childTable.addView(v);
                        }
                        v.setTag(intNatFormatting ? phone.getCallNumber() : phone.getNumber());
                        if (phone.isDoNotDial()) {
                            v.setEnabled(false);
                            v.setClickable(false);
                            v.setOnClickListener(null);
                        } else {
                            v.setOnClickListener(this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Contact.Email email;
                    if (mContact.getEmails() != null) {
                        email = mContact.getEmails().get(insertNumber);
                        if (!email.getType().equalsIgnoreCase("other")) {
                            for (String address : email.getEmailAddress().split(";")) {
                                // Students spread emails by index. Other categories build a row
                                // labelled with the email type and add it to childTable only when
                                // the entry is not "N/A".
                                if (mContact.getCategory().equalsIgnoreCase("Students")) {
                                    if (insertNumber == 0) {
                                        if (!email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                            v = getRow("Email", address, 2, this.address);
                                            childTable.addView(v);
                                        }
                                    }
                                    if (insertNumber == 1) {
                                        if (!email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                            v = getRow("Email", address, 2, this.address);
                                            spouseTable.addView(v);
                                        }
                                    }
                                    if (insertNumber == 2) {
                                        if (!email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                            v = getRow("Email", address, 2, this.address);
                                            nicknameTable.addView(v);
                                        }
                                    }
                                    if (insertNumber == 3) {
                                        if (!email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                            v = getRow("Email", address, 2, this.address);
                                            departmentTable.addView(v);
                                        }
                                    }
                                } else {
                                    v = getRow(email.getType(), address, 2, this.address);
                                    if (!email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                        childTable.addView(v);
                                    }
                                }
                                v.setTag(email.getEmailAddress());
                                v.setOnClickListener(emailclicklistener);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // For Students, the spouse, nickname and department tables serve as extra parent
            // sections. Each is made visible once the pass for its index runs, even if that pass
            // added no rows.
            if (mContact.getCategory().equalsIgnoreCase("Students")) {
                if (insertNumber == 1) {
                    spouseTable.setVisibility(TextView.VISIBLE);
                }
                if (insertNumber == 2) {
                    nicknameTable.setVisibility(TextView.VISIBLE);
                }
                if (insertNumber == 3) {
                    departmentTable.setVisibility(TextView.VISIBLE);
                }
            }
            insertNumber++;
        }

        // Notes are drawn last so they come after all per-index rows.
        displayNoteInformation(inflatedView, mContact);
    }

    /**
     * ContactAPI writes the contact through the content resolver, and its boolean result picks the
     * success or failure toast.
     */
    protected void addToContact(Contact mContact) {
        if (ContactAPI.getAPI().insertContact(getContentResolver(), mContact)) {
            Toast.makeText(getApplicationContext(), "Contact Added!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Sorry! We are unable to add the contact", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Tap handler for phone rows. It reads the tag and strips dashes, spaces and parentheses. It
     * prefixes the configured ISD code when the result is shorter than 11 characters, then opens
     * the dialer without placing the call. Example: "(555) 123-4567" becomes "5551234567" (10
     * characters) and, with an ISD value "+1", "tel:+15551234567". A tagged "(555) 123-4567 22"
     * strips to 12 characters and gets no prefix.
     */
    @Override
    public void onClick(View v) {
        {
            try {
                String number = v.getTag().toString();
                number = number.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
                String isd = configFeedParser.getParsedData().getIsd();
                if (!TextUtils.isEmpty(isd) && number.length() < 11) {
                    number = isd + number;
                }
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // "tel:" is added only if the tag does not already contain it.
                callIntent.setData(Uri.parse(number.contains("tel:")?number:("tel:" + number)));
                startActivity(callIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read from the intent extra, defaulting to false. When true, rows show the display number and
     * dial the call number; when false, they show formatTeleNumber output and dial the raw number.
     */
    private boolean intNatFormatting;
    /**
     * Sets up the screen from the intent. It reads an optional title, the map flag, the formatting
     * flag and the required "contact" parcelable, which every later step dereferences. It then
     * chooses the combined or sectioned layout and wires the add-contact button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.directory_contactdetails_main);

        String title = getIntent().getStringExtra("Title");
        if (TextUtils.isEmpty(title)) {
            setActivityTitle(R.string.detailsHeading);
        } else {
            this.setActivityTitle(title);
        }

        // showMap must be set before any rows are built, because every address row reads it.
        showMap = getResources().getBoolean(R.bool.directoryshowMap);
        intNatFormatting= getIntent().getBooleanExtra("intNatFormatting", false);
        contact = getIntent().getParcelableExtra("contact");

        // The combined layout is used only when department, job title and children are all empty.
        // Otherwise each section method fills its own table in the order listed.
        if(TextUtils.isEmpty(contact.getDepartment()) && TextUtils.isEmpty(contact.getJobTitle()) && TextUtils.isEmpty(contact.getChildren())) {
            showChildInfo(contact);
        } else {
            displayContactHeader(inflatedView, contact);
            displaySpouseInformation(inflatedView, contact);
            displayAddressInformation(inflatedView, contact);
            displayPhoneInformation(inflatedView, contact);
            displayEmailInformation(inflatedView, contact);
            displayDepartmentInformation(inflatedView, contact);
            displayCompanyInformation(inflatedView, contact);
            displayNoteInformation(inflatedView, contact);
            displayChildInformation(inflatedView, contact);
            displayClassInformation(inflatedView, contact);
            displayCollegeInformation(inflatedView, contact);
            displayAthleticCoachingInformation(inflatedView, contact);
            displayCocurricularInformation(inflatedView, contact);
            displayNickNameInformation(inflatedView, contact);
            displaycallHoursInfoInformation(inflatedView, contact);
        }
        // The website row is added in both layouts.
        displayWebsiteInfo(inflatedView, contact);

        // The add-contact button appears only when the checkPermissions resource is true;
        // otherwise it is hidden.
        TextView add_contact_view = (TextView )findViewById(R.id.directory_contactmain_addcontact);
        if (getResources().getBoolean(R.bool.checkPermissions)) {
            add_contact_view.setClickable(true);
            add_contact_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getResources().getBoolean(R.bool.checkPermissions)) {
                        // On API 23 and above, a missing READ_CONTACTS grant triggers a request
                        // for read, write and account permissions with code 101, and the click
                        // returns. onRequestPermissionsResult then performs the insert if the
                        // grant comes back.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            if (ContextCompat.checkSelfPermission(ContactDetails.this.context,
                                    android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(ContactDetails.this,
                                        new String[]{android.Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS},
                                        101);

                                return;
                            }
                        }

                    }
                    // Exceptions from the insert are printed, so a failure does not end the
                    // activity.
                    try {
                        addToContact(contact);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            Utils.enableFocus(this, add_contact_view);
            Utils.enableFocus(this, titleTextView);
            // The background changes with focus to show a highlight. Padding is set again on
            // losing focus, since setting a background drawable can replace the view's padding
            // with the drawable's own.
            add_contact_view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        add_contact_view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_background_focus));
                    } else {
                        add_contact_view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_all));
                        add_contact_view.setPadding(Utils.dipConverter(context, 10), Utils.dipConverter(context, 5), Utils.dipConverter(context, 10), Utils.dipConverter(context, 5));
                    }
                }
            });
        } else {
            add_contact_view.setVisibility(View.GONE);
        }
    }

    /**
     * Only grantResults[0] is checked, which is READ_CONTACTS given the request order. The request
     * code is not compared, so any granted first result triggers the insert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            addToContact(contact);
        }
    }

    /**
     * Fills the header: name, a single subtitle line, and either a loaded photo or a letter
     * initial. When accessibility is on, focus moves between the top-bar back arrow and the
     * contact block in both directions.
     */
    private void displayContactHeader(View inflatedView, Contact mContact) {

        if (ApplicationController.isAccessibilityEnabled()) {
            RelativeLayout contact = (RelativeLayout)inflatedView.findViewById(R.id.directory_contactmain_contactlayout);
            Utils.enableFocus(context, contact);
            leftarrow.setNextFocusDownId(R.id.directory_contactmain_contactlayout);
            leftarrow.setNextFocusRightId(R.id.directory_contactmain_contactlayout);
            contact.setNextFocusUpId(R.id.common_topbar_leftarrow);
            contact.setNextFocusLeftId(R.id.common_topbar_leftarrow);
        }
        TextView name = (TextView) inflatedView.findViewById(R.id.directory_contactmain_tvContactName);
        name.setText(mContact.getFullName());

        // At most one subtitle entry is added: the job title, or the grade when there is no job
        // title.
        List<String> contents = new ArrayList<String>();
        if (!TextUtils.isEmpty(mContact.getJobTitle())) {
            contents.add(mContact.getJobTitle());
        } else if (!TextUtils.isEmpty(mContact.getGrade())) {
            contents.add(mContact.getGrade());
        }

        TextView job = (TextView) inflatedView.findViewById(R.id.directory_contactmain_tvContactJob);
        job.setText(TextUtils.join("\n", contents));

        final ImageView imgContactPic = (ImageView) inflatedView.findViewById(R.id.directory_contactmain_imgContactPic);
        TextView nameTextInitial = (TextView) inflatedView.findViewById(R.id.tvNameInitial);
        if (!TextUtils.isEmpty(mContact.getImageURL())) {
            // Glide loads the URL as a center-cropped bitmap with a placeholder icon. Contacts
            // whose orientation is portrait show the bitmap as is; any other value shows it
            // clipped to a circle.
            Glide.with(context).load(mContact.getImageURL()).asBitmap().centerCrop().placeholder(R.drawable.icon).into(new BitmapImageViewTarget(imgContactPic) {
                @Override
                protected void setResource(Bitmap resource) {
                    if (mContact.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        imgContactPic.setImageBitmap(resource);
                        imgContactPic.setBackground(null);
                    } else {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imgContactPic.setImageDrawable(circularBitmapDrawable);
                        imgContactPic.setBackground(null);
                    }
                }
            });
            imgContactPic.setPadding(0, 0, 0, 0);
        } else if(TextUtils.isEmpty(mContact.getImageURL())){
            // Without an image URL, the first letter of the first name, or of the last name if the
            // first is empty, replaces the picture. A non-letter first character leaves the image
            // view showing.
            String first_str = mContact.getFirstName();
            String last_str = mContact.getLastName();
            if(!TextUtils.isEmpty(first_str)){
                char[] name_chars = first_str.toCharArray();
                if (Character.isLetter(name_chars[0])) {
                    nameTextInitial.setVisibility(View.VISIBLE);
                    nameTextInitial.setText(name_chars[0] + "");
                    imgContactPic.setVisibility(View.GONE);
                }
            } else if(!TextUtils.isEmpty(last_str)){
                char[] name_chars = last_str.toCharArray();
                if (Character.isLetter(name_chars[0])) {
                    nameTextInitial.setVisibility(View.VISIBLE);
                    nameTextInitial.setText(name_chars[0] + "");
                    imgContactPic.setVisibility(View.GONE);

                }
            }

        }
    }

    /**
     * Hides the notes table when the note is empty; otherwise shows it with one plain row.
     */
    private void displayNoteInformation(View inflatedView, Contact mContact) {

        TableLayout Notetab = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_notetablelayout);
        if (mContact.getNote().isEmpty()) {
            Notetab.setVisibility(TextView.GONE);
        } else {
            Notetab.setVisibility(TextView.VISIBLE);
            Notetab.addView(getRow(getString(R.string.Notes), mContact.getNote(), 0, address));
        }
    }

    /**
     * Unlike the sibling methods, the non-empty case adds the row without setting visibility, so
     * the table keeps whatever visibility it already has.
     */
    private void displayChildInformation(View inflatedView, Contact mContact) {
        TableLayout childTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_childlayout);
        if (mContact.getChildren().isEmpty()) {
            childTable.setVisibility(TextView.GONE);

        } else {
            childTable.addView(getRow(getString(R.string.children), mContact.getChildren(), 0, address));
        }
    }

    /**
     * Department, company, class, college, coaching, co-curricular, nickname and spouse all follow
     * the same rule: hide the table when the value is empty, otherwise show it with one plain
     * code-0 row.
     */
    private void displayDepartmentInformation(View inflatedView, Contact mContact) {
        TableLayout depTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_departmenttablelayout);
        if (mContact.getDepartment().isEmpty()) {
            depTable.setVisibility(TextView.GONE);

        } else {
            depTable.setVisibility(TextView.VISIBLE);
            depTable.addView(getRow(getString(R.string.department), mContact.getDepartment(), 0, address));
        }
    }


    private void displayCompanyInformation(View inflatedView, Contact mContact) {
        TableLayout companyTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_companytablelayout);
        if (mContact.getCompany().isEmpty()) {
            companyTable.setVisibility(TextView.GONE);

        } else {
            companyTable.setVisibility(TextView.VISIBLE);
            companyTable.addView(getRow(getString(R.string.company), mContact.getCompany(), 0, address));
        }
    }

    private void displayClassInformation(View inflatedView, Contact mContact) {
        TableLayout classTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_classtablelayout);
        if (mContact.getClasses().isEmpty()) {
            classTable.setVisibility(TextView.GONE);

        } else {
            classTable.setVisibility(TextView.VISIBLE);
            classTable.addView(getRow(getString(R.string.classs), mContact.getClasses(), 0, address));
        }
    }

    private void displayCollegeInformation(View inflatedView, Contact mContact) {
        TableLayout collegeTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_collegetablelayout);
        if (mContact.getCollege().isEmpty()) {
            collegeTable.setVisibility(TextView.GONE);

        } else {
            collegeTable.setVisibility(TextView.VISIBLE);
            collegeTable.addView(getRow(getString(R.string.college), mContact.getCollege(), 0, address));
        }
    }

    private void displayAthleticCoachingInformation(View inflatedView, Contact mContact) {

        TableLayout athleticcoachingTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_athleticcoachingtablelayout);
        if (mContact.getAthleticcoaching().isEmpty()) {
            athleticcoachingTable.setVisibility(TextView.GONE);

        } else {
            athleticcoachingTable.setVisibility(TextView.VISIBLE);
            athleticcoachingTable.addView(getRow(getString(R.string.athleticcoaching), mContact.getAthleticcoaching(), 0, address));
        }
    }

    private void displayCocurricularInformation(View inflatedView, Contact mContact) {

        TableLayout cocurricularTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_cocurriculartablelayout);
        if (mContact.getCocurricular().isEmpty()) {
            cocurricularTable.setVisibility(TextView.GONE);

        } else {
            cocurricularTable.setVisibility(TextView.VISIBLE);
            cocurricularTable.addView(getRow(getString(R.string.cocurricular), mContact.getCocurricular(), 0, address));
        }
    }

    private void displayNickNameInformation(View inflatedView, Contact mContact) {

        TableLayout nicknameTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_nicknametablelayout);
        if (mContact.getNickName().isEmpty()) {
            nicknameTable.setVisibility(TextView.GONE);
        } else {
            nicknameTable.setVisibility(TextView.VISIBLE);
            nicknameTable.addView(getRow(getString(R.string.nickname), mContact.getNickName(), 0, address));
        }
    }

    private void displaySpouseInformation(View inflatedView, Contact mContact) {
        TableLayout spouseTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_spouselayout);
        if (mContact.getSpouse().isEmpty()) {
            spouseTable.setVisibility(TextView.GONE);
        } else {
            spouseTable.setVisibility(TextView.VISIBLE);
            spouseTable.addView(getRow(getString(R.string.spouse), mContact.getSpouse(), 0, address));
        }
    }

    private void displayWebsiteInfo(View inflatedView, Contact mContact) {

        TableLayout callHoursInfoTablewebsite = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_websitelayout);
        if (!TextUtils.isEmpty(mContact.getWebsite())) {
            callHoursInfoTablewebsite.setVisibility(TextView.VISIBLE);
            final String website = mContact.getWebsite().contains("http") ? mContact.getWebsite() : ("http://" + mContact.getWebsite());
            View websiteview = getRow(getString(R.string.website), website, 1, address);
            TextView websiteTV = (TextView) websiteview.findViewById(R.id.directory_contactrow_field_value);
            websiteTV.setAutoLinkMask(Linkify.WEB_URLS);
            callHoursInfoTablewebsite.addView(websiteview);
            websiteTV.setOnClickListener(v -> {
                Intent openBrowser = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(website));
                // The browser is opened only if some activity resolves the intent, so a missing
                // handler does nothing.
                if (openBrowser.resolveActivity(getPackageManager()) != null) {
                    startActivity(openBrowser);
                }
            });
        }
    }

    /**
     * Adds up to three rows for additional info, holiday hours and on-call hours. The table is
     * made visible if any of them is non-empty and is never hidden here.
     */
    private void displaycallHoursInfoInformation(View inflatedView, Contact mContact) {

        TableLayout callHoursInfoTable = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_callHoursInfotablelayout);
        if (!mContact.getAdditionalinfo().isEmpty()) {
            callHoursInfoTable.setVisibility(TextView.VISIBLE);
            callHoursInfoTable.addView(getRow(getString(R.string.additionalinfo), mContact.getAdditionalinfo(), 0, address));
        }
        if (!mContact.getHolidayhours().isEmpty()) {
            callHoursInfoTable.setVisibility(TextView.VISIBLE);
            callHoursInfoTable.addView(getRow(getString(R.string.holidayhours), mContact.getHolidayhours(), 0, address));
        }
        if (!mContact.getOncallhours().isEmpty()) {
            callHoursInfoTable.setVisibility(TextView.VISIBLE);
            callHoursInfoTable.addView(getRow(getString(R.string.oncallhours), mContact.getOncallhours(), 0, address));
        }
    }

    /**
     * One row per email entry; a semicolon-joined entry shows its addresses on separate lines
     * within that single row. The row tag keeps the full string, while getRow tags the inner text
     * views with the shown text.
     */
    private void displayEmailInformation(View inflatedView, Contact mContact) {

        TableLayout emailTab = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_emailtablelayout);
        if (mContact.getEmails().isEmpty()) {
            emailTab.setVisibility(TextView.GONE);
        } else {
            emailTab.setVisibility(TextView.VISIBLE);

            for (Contact.Email email : mContact.getEmails()) {
                View emailView = getRow(email.getType(), email.getEmailAddress().replace(";", "\n"), 2, address);
                emailTab.addView(emailView);
                emailView.setTag(email.getEmailAddress());
                emailView.setOnClickListener(emailclicklistener);
            }

        }
    }

    /**
     * Same per-phone rules as showChildInfo: display or formatted number, extension appended, code
     * 4 when phone is enabled, the tag used for dialing, and do-not-dial rows disabled.
     */
    private void displayPhoneInformation(View v, Contact mContact) {

        TableLayout phoneTab = (TableLayout) v.findViewById(R.id.directory_contactmain_phonetablelayout);

        if (mContact.getPhones().isEmpty()) {
            phoneTab.setVisibility(TextView.GONE);
        } else {
            phoneTab.setVisibility(TextView.VISIBLE);
            for (Contact.Phone phone : mContact.getPhones()) {
                String number;
                if (intNatFormatting) {
                    number = phone.getDisplayNumber();
                } else {
                    number = formatTeleNumber(phone.getNumber());
                }

                if (!phone.getExt().isEmpty() && phone.getExt().length() > 0)
                    number += " " + phone.getExt();

                View row = getRow(phone.getType(), number, (Utils.isPhoneEnabled(context) ? 4 : 0), address);
                phoneTab.addView(row);
                row.setTag(intNatFormatting ? phone.getCallNumber() : phone.getNumber());
                if (phone.isDoNotDial()) {
                    row.setEnabled(false);
                    row.setClickable(false);
                    row.setOnClickListener(null);
                } else {
                    row.setOnClickListener(this);
                }

            }
        }
    }

    /**
     * Each address is built with every present street line followed by a newline. City, state and
     * zip are always appended with their separators, even when empty. "1 Main St", "",
     * "Springfield", "IL", "62701" gives "1 Main St\nSpringfield IL, 62701". The address object
     * itself goes to getRow for the parent-name case.
     */
    private void displayAddressInformation(View view, Contact mContact) {
        TableLayout addressTab = (TableLayout) view.findViewById(R.id.directory_contactmain_addresstablelayout);
        if (mContact.getAddress().isEmpty()) {
            addressTab.setVisibility(TextView.GONE);
        } else {
            addressTab.setVisibility(TextView.VISIBLE);

            for (Contact.Address add : mContact.getAddress()) {
                StringBuilder address = new StringBuilder();
                if (add.getStreet1().length() > 0) {
                    address.append(add.getStreet1());
                    address.append("\n");
                }
                if (add.getStreet2().length() > 0) {
                    address.append(add.getStreet2());
                    address.append("\n");
                }

                address.append(add.getCity()).append(" ").append(add.getState()).append(", ").append(add.getZipCode());

                addressTab.addView(getRow(add.getType(), address.toString(), (showMap ? 8 : 0), add));

            }
        }
        // Runs whether or not the table was hidden above.
        Utils.enableFocusToLayout(this, addressTab);
    }


    // showDrawable: 2 = email row, 4 = phone row, 8 = address row (opens maps), anything else = plain text
    @SuppressLint("NewApi")
    private View getRow(String header, String value, int showDrawable, Contact.Address address) {
        // Inflated with a null parent, so the row is attached only when the caller adds it to a
        // table.
        View row = getLayoutInflater().inflate(R.layout.directory_contactdetails_row, null);
        TextView headertxt = (TextView) row.findViewById(R.id.input_label);
        TextView valuetxt = (TextView) row.findViewById(R.id.directory_contactrow_field_value);

        ImageView icon = (ImageView) row.findViewById(R.id.ivIconType);
        // The first letter is upper-cased, so "mobile" becomes "Mobile". An empty or null header
        // leaves the label as the layout sets it.
        if (!TextUtils.isEmpty(header)) {
            header = header.substring(0, 1).toUpperCase() + header.substring(1);
            headertxt.setText(header);
        }
        valuetxt.setText(value);
        switch (showDrawable) {
            // The label is forced to "Email" whatever header was passed. The text views carry the
            // shown value as their tag, which emailclicklistener reads.
            case 2:
                icon.setImageDrawable(getDrawable(R.drawable.email_icon));
                valuetxt.setTag(value);
                headertxt.setTag(value);
                valuetxt.setOnClickListener(emailclicklistener);
                headertxt.setOnClickListener(emailclicklistener);
                headertxt.setText("Email");
                break;
            // Both text views are tagged with the shown value, extension included, and route taps
            // to onClick for dialing.
            case 4:
                icon.setImageDrawable(getDrawable(R.drawable.phone_icon));
                valuetxt.setTag(value);
                headertxt.setTag(value);
                valuetxt.setOnClickListener(this);
                headertxt.setOnClickListener(this);
                break;
            // The row, label and value all open a map for the address text, and the label becomes
            // "Address".
            case 8:
                icon.setImageDrawable(getDrawable(R.drawable.address_icon));
                row.setOnClickListener(v -> goToMapView(value));
                headertxt.setOnClickListener(v -> goToMapView(value));
                valuetxt.setOnClickListener(v -> goToMapView(value));
                headertxt.setText("Address");
                // Because the header was capitalized above, this matches an incoming header of
                // "parent" in any case, such as an address type "Parent". It then applies only
                // when the address has a parent name. The row then shows "Parent " plus the
                // address id and the name, and all map taps are removed.
                if (!TextUtils.isEmpty(header) && header.equalsIgnoreCase("parent") && !TextUtils.isEmpty(address.getParentname())) {
                    icon.setVisibility(View.GONE);
                    headertxt.setText("Parent " + address.getId());
                    valuetxt.setText(address.getParentname());
                    headertxt.setOnClickListener(null);
                    valuetxt.setOnClickListener(null);
                    row.setOnClickListener(null);
                }
                break;
            default:
                break;
        }
        // A long press on any row's value copies its text to the clipboard. Returning false
        // reports the long click as not consumed.
        valuetxt.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(valuetxt.getText());
            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            return false;
        });
        return row;
    }

    /**
     * Opens a geo query centred on 0,0 with the address text appended as given. The intent is
     * limited to a single maps app package, so if that app is missing, startActivity throws and
     * the exception is caught and printed.
     */
    private void goToMapView(String address) {
        try {
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + address);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the digits and formats the number only when exactly 10 digits remain; any other
     * count returns the input unchanged, punctuation included. With the UK flag, a space goes
     * after the fourth digit: "0123456789" becomes "0123 456789". Otherwise, "5551234567" becomes
     * "(5551234567", then "(555)1234567", then "(555) 1234567", then "(555) 123-4567", each insert
     * index counting the characters added before it.
     */
    private String formatTeleNumber(String number) {
        StringBuilder digitsBuilder = new StringBuilder();

        for (int i = 0; i < number.length(); i++) {
            if (Character.isDigit(number.charAt(i))) {
                digitsBuilder.append(number.charAt(i));
            }
        }
        boolean isUK = getResources().getBoolean(R.bool.isnumberformatUK);

        if (digitsBuilder.length() == 10) {
            if (isUK) {
                digitsBuilder.insert(4, ' ');
                return digitsBuilder.toString();
            } else {
                digitsBuilder.insert(0, '(');
                digitsBuilder.insert(4, ')');
                digitsBuilder.insert(5, ' ');
                digitsBuilder.insert(9, '-');

                return digitsBuilder.toString();
            }
        } else {
            return number;
        }
    }
}
