/*
 * Holds an app's configuration and moves it between components as a Parcelable: name and type
 * flags, modules, push segments, security, inactive-app details, D2L settings, a reminder and a
 * directory flag. The parcel constructor must read values in exactly the order writeToParcel
 * writes them. The boolean-array block after gaAccountCode changes length with
 * ApplicationController.isThemesEnabled, so the writing side and the reading side must see the
 * same flag value. Some booleans travel as the strings "true" or "false", others as one-element
 * boolean arrays.
 */
package com.mirivex.groupchat.dependency.Config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Segment;

import java.util.ArrayList;

public class Config implements Parcelable{
	
	/**
	 * Name of the app
	 */
	private String appName;

	private String districtapp;
	
	/**
	 * Type of the app, Either District or Individual
	 */
	private boolean isDistrict = false;
	
	/**
	 * Parceled as the string "true" or "false", like isDistrict and hasCategory.
	 */
	private boolean isCelsius = false;

	public void setCelsius(boolean isCelsius) {
		this.isCelsius = isCelsius;
	}

	public void setDistrictapp(String districtapp) {
		this.districtapp = districtapp;
	}


	/**
	 * Starts as an empty string rather than null and is written to the parcel right after pushId.
	 */
	private String gaAccountCode = "";

	public String getGaAccountCode() {
		return gaAccountCode;
	}

	public void setGaAccountCode(String gaAccountCode) {
		this.gaAccountCode = gaAccountCode;
	}

	/**
	 * Strict level
	 */
	private int strictLevel = 1;
	/**
	 * Instance ID
	 */
	private String instanceID;

	/**
	 * List of modules
	 */
	private ArrayList<Module> modules = new ArrayList<Module>();

	/**
	 * List of segments
	 */
	private ArrayList<Segment> segments = new ArrayList<Segment>();

	/**
	 * Push ID
	 */
	private String pushId;
	/**
	 * Tell about if this push is on or off
	 */
	private boolean isPushEnabled;

	/**
	 * Chant media ID
	 */
	private String chantMedia;
	/**
	 * Security object
	 */
	private Security security;

	/**
	 * Not written to the parcel, so a Config rebuilt from a Parcel always has false here.
	 */
	private boolean isInActive = false;

	private boolean hasCategory = false;
	
    /**
     * The empty default only holds for objects built with the empty constructor; the parcel
     * constructor replaces it with whatever string was written.
     */
    private String inactiveText = "";
    
    private String inActiveLink;
    
    private String inActiveBundleId;
    
    private String primaryUI;

	private String secondaryUI;
    
    /**
     * The D2L flag, like the reminder and directory flags, travels as a one-element boolean array.
     */
    private boolean hasD2L = false;
    
    private String d2lHostUrl;
    private String d2lAppId;
    private String d2lAppKey;
    
    private boolean hasReminder = false;
    private String reminderTitle;
    private String reminderText;
    private String reminderDate;
    private String reminderLink;

	private boolean isDirectoryVisible;
	/**
	 * These two flags are parceled only when themes are enabled; otherwise a rebuilt Config keeps
	 * them false.
	 */
	private boolean isThemeUpgrade = false;
	private boolean isResourceUpdate = false;

    
    /**
	 * Empty constructor
	 */
	public Config() {

	}
	
	/**
	 * Parcel constructor
	 * 
	 * @param in
	 */
	@SuppressWarnings("deprecation")
	public Config(Parcel in) {
		// Each read must match the write order in writeToParcel exactly; moving one line shifts
		// every later value into the wrong field.
		this.setAppName(in.readString());
		this.setDistrictapp(in.readString());
		// The string is dereferenced directly. This works because writeToParcel always writes
		// "true" or "false" here, never null: "true" gives true and "false" gives false.
		this.setAppType(in.readString().equalsIgnoreCase("true"));
		this.setCelsius(in.readString().equalsIgnoreCase("true"));
		this.setStrictLevel(in.readInt());
		this.setInstanceID(in.readString());
		this.setChantMedia(in.readString());
		// Fills the lists created by the field initializers, using each element type's CREATOR.
		in.readTypedList(this.modules, Module.CREATOR);
		in.readTypedList(this.segments, Segment.CREATOR);
		this.setPushId(in.readString());
        this.setGaAccountCode(in.readString());
        // The array length must match what was written: 3 (push, theme upgrade, resource update)
        // with themes enabled, 1 (push only) otherwise. readBooleanArray throws if the stored
        // length differs.
        if (ApplicationController.isThemesEnabled) {
			boolean array[] = new boolean[3];
			in.readBooleanArray(array);
			this.setPushEnabled(array[0]);
			this.setThemeUpgrade(array[1]);
			this.setResUpdate(array[2]);
		}
		else {
			boolean array[] = new boolean[1];
			in.readBooleanArray(array);
			this.setPushEnabled(array[0]);

		}
		// Uses this class's loader to find the Security class; a null written on the other side
		// reads back as null.
		this.setSecurity((Security) in.readParcelable(this.getClass()
				.getClassLoader()));
		this.setInactiveText(in.readString());
		this.setCategory(in.readString().equalsIgnoreCase("true"));
		this.setInactiveLink(in.readString());
		this.setInactiveBundleId(in.readString());
		this.setPrimaryUI(in.readString());
		this.setSecondaryUI(in.readString());
		// One-element array, matching the single boolean written for the D2L flag.
		boolean hasd2l[] = new boolean[1];
		in.readBooleanArray(hasd2l);
		this.setHasD2L(hasd2l[0]);
		// Read order is app id, app key, then host URL, which is the order writeToParcel uses.
		this.setD2lAppId(in.readString());
		this.setD2lAppKey(in.readString());
		this.setD2lHostUrl(in.readString());
		boolean hasreminder[] = new boolean[1];
		in.readBooleanArray(hasreminder);
		this.setHasReminder(hasreminder[0]);
		this.setReminderTitle(in.readString());
		this.setReminderText(in.readString());
		this.setReminderDate(in.readString());
		this.setReminderLink(in.readString());
		// The directory flag is the last value in the parcel.
		boolean visible[] = new boolean[1];
		in.readBooleanArray(visible);
		this.setDirectoryVisible(visible[0]);
	}

	/**
	 * Set the app name
	 * 
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @param appType
	 *            the appType to set
	 */
	public void setAppType(final boolean appType) {
		this.isDistrict = appType;
	}

	/**
	 * Get the app type
	 * 
	 * @return the appType
	 */
	public boolean isDistrictApp() {
		return isDistrict;
	}

	/**
	 * @return the strictLevel
	 */
	public int getStrictLevel() {
		return strictLevel;
	}

	/**
	 * @param strictLevel
	 *            the strictLevel to set
	 */
	public void setStrictLevel(final int strictLevel) {
		this.strictLevel = strictLevel;
	}

	/**
	 * @param instanceID
	 *            the instanceID to set
	 */
	public void setInstanceID(final String instanceID) {
		this.instanceID = instanceID;
	}

	/**
	 * @param module
	 *            the module to insert
	 */
	public void insertModules(final Module module) {
		// Appends to the list, so duplicate modules are kept.
		this.modules.add(module);
	}

	/**
	 * @return the modules
	 */
	public ArrayList<Module> getModules() {
		// Returns the live list, so changes made by the caller show up in this Config and in its
		// parcel.
		return modules;
	}

	/**
	 * @param modules
	 *            the modules to set
	 */
	public void setModules(final ArrayList<Module> modules) {
		// Stores the caller's list reference, so later changes to that list are seen here.
		this.modules = modules;
	}

	/**
	 * @param segment
	 *            the segment to add
	 */
	public void addPushSegment(final Segment segment) {
		// Appends to the segment list that is written to the parcel after the modules.
		this.segments.add(segment);

	}

	/**
	 * @param chantMedia
	 *            the chantMedia to set
	 */
	public void setChantMedia(final String chantMedia) {
		this.chantMedia = chantMedia;
	}

	/**
	 * @return the pushId
	 */
	public String getPushId() {
		return pushId;
	}

	/**
	 * @param pushId
	 *            the pushId to set
	 */
	public void setPushId(final String pushId) {
		this.pushId = pushId;
	}

	/**
	 * @return the security
	 */
	public Security getSecurity() {
		return security;
	}

	/**
	 * @param security
	 *            the security to set
	 */
	public void setSecurity(final Security security) {
		this.security = security;
	}

	/**
	 * If app is inactive return true
	 * 
	 * @return the isInActive
	 */
	public boolean isInActive() {
		return isInActive;
	}

	/**
	 * @param isInActive
	 *            the isInActive to set
	 */
	public void setInActive(final boolean isInActive) {
		this.isInActive = isInActive;
	}

	/**
	 * Set whether app has category
	 * 
	 * @param hasCategory
	 */
	public void setCategory(boolean hasCategory) {
		this.hasCategory = hasCategory;
	}

	/**
	 * If app has category return true
	 * 
	 * @return the hasCategory
	 */
	public boolean hasCategory() {
		return hasCategory;
	}

	/**
	 * @return the inactiveText
	 */
	public String getInactiveText() {
		return inactiveText;
	}
	
	/**
	 * setting inactive Text
	 */

	public void setInactiveText(String inactiveText) {
		this.inactiveText = inactiveText;
	}
	
	public String getInactiveLink() {
		return inActiveLink;
	}
	
	public void setInactiveLink(String link) {
		this.inActiveLink = link;
	}
	
	public String getInactiveBundleId() {
		return inActiveBundleId;
	}
	
	public void setInactiveBundleId(String bundle) {
		this.inActiveBundleId = bundle;
	}
	

    public boolean isHasD2L() {
        return hasD2L;
    }

    public void setHasD2L(boolean hasD2L) {
        this.hasD2L = hasD2L;
    }

    public String getD2lHostUrl() {
        return d2lHostUrl;
    }

    public void setD2lHostUrl(String d2lHostUrl) {
        this.d2lHostUrl = d2lHostUrl;
    }

    public String getD2lAppId() {
        return d2lAppId;
    }

    public void setD2lAppId(String d2lAppId) {
        this.d2lAppId = d2lAppId;
    }

    public String getD2lAppKey() {
        return d2lAppKey;
    }

    public void setD2lAppKey(String d2lAppKey) {
        this.d2lAppKey = d2lAppKey;
    }

    public boolean isHasReminder() {
        return hasReminder;
    }

    public void setHasReminder(boolean hasReminder) {
        this.hasReminder = hasReminder;
    }

    public String getReminderTitle() {
        return reminderTitle;
    }

    public void setReminderTitle(String reminderTitle) {
        this.reminderTitle = reminderTitle;
    }

    public String getReminderText() {
        return reminderText;
    }

    public void setReminderText(String reminderText) {
        this.reminderText = reminderText;
    }

    public String getReminderDate() {
        return reminderDate;
    }

    public void setReminderDate(String reminderDate) {
        this.reminderDate = reminderDate;
    }

    public String getReminderLink() {
        return reminderLink;
    }

    public void setReminderLink(String reminderLink) {
        this.reminderLink = reminderLink;
    }

	public boolean isDirectoryVisible() {
		return isDirectoryVisible;
	}

	public void setDirectoryVisible(boolean directoryVisible) {
		isDirectoryVisible = directoryVisible;
	}

	public void setThemeUpgrade(boolean isUpgradeAvailable) {
		isThemeUpgrade = isUpgradeAvailable;
	}

	@Override
	public int describeContents() {
		// Zero because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// This order is the contract with the parcel constructor; any new field must be added at
		// the same point on both sides.
		dest.writeString(appName);
		dest.writeString(districtapp);
		// Written as a string so the reader can compare it with equalsIgnoreCase.
		String isdistrictapp = isDistrictApp() ? "true" : "false";
		dest.writeString(isdistrictapp);
		dest.writeString(isCelsius ? "true" : "false");
		dest.writeInt(getStrictLevel());
		dest.writeString(instanceID);
		dest.writeString(chantMedia);

		// Each module and segment is written through its own writeToParcel.
		dest.writeTypedList(modules);
		dest.writeTypedList(segments);
		dest.writeString(pushId);
        dest.writeString(gaAccountCode);
        // The length of this array depends on the themes flag and must match the reading side.
        if (ApplicationController.isThemesEnabled) {
			dest.writeBooleanArray(new boolean[]{isPushEnabled, isThemeUpgrade, isResourceUpdate});
		}
		else
			dest.writeBooleanArray(new boolean[]{isPushEnabled});

		// writeParcelable records the class name with the contents, which lets the reader recreate
		// the Security object; a null security is allowed.
		dest.writeParcelable(security, 0);
		dest.writeString(getInactiveText());
		String hasCat = hasCategory() ? "true" : "false";
		dest.writeString(hasCat);
		dest.writeString(getInactiveLink());
        dest.writeString(getInactiveBundleId());
        dest.writeString(getPrimaryUI());
		dest.writeString(getSecondaryUI());
		// Wrapped in a one-element array to match the reader.
		dest.writeBooleanArray(new boolean[]{isHasD2L()});
		dest.writeString(getD2lAppId());
        dest.writeString(getD2lAppKey());
        dest.writeString(getD2lHostUrl());

        dest.writeBooleanArray(new boolean[]{isHasReminder()});
		dest.writeString(getReminderTitle());
		dest.writeString(getReminderText());
		dest.writeString(getReminderDate());
		dest.writeString(getReminderLink());
		dest.writeBooleanArray(new boolean[]{isDirectoryVisible()});
	}

	/**
	 * Creator
	 */
	public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {

		@Override
		public Config[] newArray(int size) {
			return new Config[size];
		}

		// Delegates to the parcel constructor, which reads values in the written order.
		@Override
		public Config createFromParcel(Parcel in) {

			return new Config(in);
		}
	};

	/**
	 * @return the isPushEnabled
	 */
	public boolean isPushEnabled() {
		return isPushEnabled;
	}

	/**
	 * @param isPushEnabled
	 *            the isPushEnabled to set
	 */
	public void setPushEnabled(boolean isPushEnabled) {
		this.isPushEnabled = isPushEnabled;
	}

	/**
	 * Only reaches the parcel when themes are enabled.
	 */
	public void setResUpdate(boolean isUpdate) {
		this.isResourceUpdate = isUpdate;
	}

	public String getPrimaryUI() {
		return primaryUI;
	}

	public void setPrimaryUI(String primaryUI) {
		this.primaryUI = primaryUI;
	}

	public String getSecondaryUI() {
		return secondaryUI;
	}

	public void setSecondaryUI(String secondaryUI) {
		this.secondaryUI = secondaryUI;
	}
}
