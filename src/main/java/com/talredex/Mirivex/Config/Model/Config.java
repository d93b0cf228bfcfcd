/*
 * Parcelable holder for the app configuration: app identity, module, button and push-segment
 * lists, security settings, inactive-app details, UI names, D2L credentials, a reminder, and
 * feature flags. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. Booleans use three encodings: "true"/"false" strings, one-element boolean arrays, and a
 * packed array whose length depends on ApplicationController.isThemesEnabled. isInActive is not
 * written to the parcel, so an unparcelled copy holds false.
 */
package com.talredex.Mirivex.Config.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talredex.Mirivex.ApplicationController.ApplicationController;

import java.util.ArrayList;

public class Config implements Parcelable {
	private String appName;
	private String appType = "";
	private boolean isCelsius = false;
	private String isd;
	private boolean isGroupFlagOn = false;
	private String groupAppType;
	private int strictLevel = 1;
	private String instanceID;
	private String chantMedia;
	private String pushId;
	/**
	 * The three lists start empty rather than null, so the insert and add methods work on a new
	 * Config. Their setters store the caller's list reference directly.
	 */
	private ArrayList<Module> modules = new ArrayList<Module>();
	private ArrayList<Segment> segments = new ArrayList<Segment>();
	private ArrayList<Buttons> buttons = new ArrayList<Buttons>();
	/**
	 * May be null. writeParcelable and readParcelable carry a null through the parcel as null.
	 */
	private Security security;
	private boolean isInActive = false;
	private boolean hasCategory = false;
	private String inactiveText = "";
	private String inActiveLink;
	private String inActiveBundleId;
	private String primaryUI;
	private String secondaryUI;
	private String gaAccountCode = "";
	private boolean hasD2L = false;
	private String d2lHostUrl;
	private String d2lAppId;
	private String d2lAppKey;
	private boolean isPushEnabled;
	private boolean hasReminder = false;
	private String reminderTitle;
	private String reminderText;
	private String reminderDate;
	private String reminderLink;
	private boolean isThemeUpgrade = false;
	private boolean isResourceUpdate = false;
	private boolean isDirectoryVisible;
	private boolean isBadgeIndicatorOn = false;
	private boolean isDirectoryFilterOn = false;

	/**
	 * Leaves the field defaults in place, for example an empty appType, strictLevel 1 and all
	 * flags false.
	 */
	public Config() {

	}

	/**
	 * Any field added, removed or reordered here must change writeToParcel the same way. Otherwise
	 * every later value is read from the wrong position.
	 */
	public Config(Parcel in) {

		setAppName(in.readString());
		setAppType(in.readString());
		// writeToParcel always writes "true" or "false" here, so the string is never null.
		// equalsIgnoreCase would also accept "TRUE".
		setCelsius((in.readString()).equalsIgnoreCase("true") ? true : false);
		setIsd(in.readString());
		setGroupFlagOn((in.readString()).equalsIgnoreCase("true") ? true
				: false);
		setGroupAppType(in.readString());
		setStrictLevel(in.readInt());
		setInstanceID(in.readString());
		setChantMedia(in.readString());
		// Fills the empty field lists in module, button, segment order, matching the write order,
		// not the field declaration order.
		in.readTypedList(modules, Module.CREATOR);
		in.readTypedList(buttons, Buttons.CREATOR);
		in.readTypedList(segments, Segment.CREATOR);
		setPushId(in.readString());
		setGaAccountCode(in.readString());
		// The array length must match what writeToParcel wrote, because readBooleanArray throws on
		// a length mismatch. isThemesEnabled must therefore have the same value when writing and
		// reading.
		if (ApplicationController.isThemesEnabled) {
			boolean[] flags = new boolean[3];
			in.readBooleanArray(flags);
			setPushEnabled(flags[0]);
			setThemeUpgrade(flags[1]);
			setResUpdate(flags[2]);
		} else {
			// Without themes only the push flag is read. isThemeUpgrade and isResourceUpdate keep
			// their false defaults.
			boolean[] flags = new boolean[1];
			in.readBooleanArray(flags);
			setPushEnabled(flags[0]);
		}

		// Uses this class's loader to create the Security object.
		setSecurity((Security) in.readParcelable(getClass().getClassLoader()));
		setInactiveText(in.readString());
		setCategory((in.readString()).equalsIgnoreCase("true") ? true : false);
		setInactiveLink(in.readString());
		setInactiveBundleId(in.readString());
		setPrimaryUI(in.readString());
		setSecondaryUI(in.readString());
		boolean[] d2lFlag = new boolean[1];
		in.readBooleanArray(d2lFlag);
		setHasD2L(d2lFlag[0]);
		setD2lAppId(in.readString());
		setD2lAppKey(in.readString());
		setD2lHostUrl(in.readString());
		boolean[] remFlag = new boolean[1];
		in.readBooleanArray(remFlag);
		setHasReminder(remFlag[0]);
		setReminderTitle(in.readString());
		setReminderText(in.readString());
		setReminderDate(in.readString());
		setReminderLink(in.readString());

		boolean[] isDirectoryVisible = new boolean[1];
		in.readBooleanArray(isDirectoryVisible);
		setDirectoryVisible(isDirectoryVisible[0]);

		// Same string encoding as the other flags, written from isBadgeIndicatorOn.
		setBadgeIndicatorOn((in.readString()).equalsIgnoreCase("true"));
		boolean[] isDirectoryFilterOn = new boolean[1];
		in.readBooleanArray(isDirectoryFilterOn);
		setDirectoryFilterOn(isDirectoryFilterOn[0]);
	}

	public boolean isCelsius() {
		return isCelsius;
	}

	public String getIsd() {
		return isd;
	}

	public void setIsd(String isd) {
		this.isd = isd;
	}

	public boolean isGroupFlagOn() {
		return isGroupFlagOn;
	}

	public void setGroupFlagOn(boolean isGroupOn) {
		this.isGroupFlagOn = isGroupOn;
	}

	public String getGroupAppType() {
		return groupAppType;
	}

	public void setGroupAppType(String groupAppType) {
		this.groupAppType = groupAppType;
	}

	public void setCelsius(boolean isCelsius) {
		this.isCelsius = isCelsius;
	}

	public void setGaAccountCode(String codeGA) {
		this.gaAccountCode = codeGA;
	}

	public String getGaAccountCode() {
		return this.gaAccountCode;
	}

	public void setAppName(String s) {
		this.appName = s;

	}

	public String getAppName() {
		return this.appName;
	}

	public void setAppType(String s) {
		this.appType = s;

	}

	public String getAppType() {
		return appType;
	}

	public void setStrictLevel(int n) {
		this.strictLevel = n;

	}

	public int getStrictLevel() {
		return this.strictLevel;
	}

	public void setInstanceID(String s) {
		this.instanceID = s;
	}

	public String getInstanceID() {
		return instanceID;
	}

	public void setModules(ArrayList<Module> m) {
		this.modules = m;
	}

	/**
	 * Appends to whichever list is current, which may be one passed in through setModules and
	 * shared with its caller.
	 */
	public void insertModules(Module m) {
		modules.add(m);

	}

	public ArrayList<Module> getModules() {
		return modules;
	}

	public void setButtons(ArrayList<Buttons> b) {
		this.buttons = b;
	}

	public void insertButtons(Buttons b) {
		buttons.add(b);
	}

	public ArrayList<Buttons> getButtons() {
		return this.buttons;
	}

	public void addPushSegment(Segment segment) {
		segments.add(segment);
	}

	public void setPushSegments(ArrayList<Segment> pushSegments) {
		segments = pushSegments;
	}

	public ArrayList<Segment> getSegments() {
		return segments;
	}

	public void setChantMedia(String s) {
		this.chantMedia = s;
	}

	public String getChantMedia() {
		return chantMedia;
	}

	public void setPushId(String s) {
		this.pushId = s;
	}

	public String getPushId() {
		return pushId;
	}

	public Security getSecurity() {
		return this.security;
	}

	public void setSecurity(Security s) {
		this.security = s;
	}

	public void setInActive(boolean nd) {
		this.isInActive = nd;
	}

	public boolean isInActive() {
		return this.isInActive;
	}

	public void setCategory(boolean b) {
		this.hasCategory = b;
	}

	public boolean hasCategory() {
		return this.hasCategory;
	}

	public void setInactiveText(String s) {
		this.inactiveText = s;
	}

	public String getInactiveText() {
		return this.inactiveText;
	}

	public void setInactiveLink(String s) {
		this.inActiveLink = s;
	}

	public String getInactiveLink() {
		return this.inActiveLink;
	}

	public void setInactiveBundleId(String s) {
		this.inActiveBundleId = s;
	}

	public String getInactiveBundleId() {
		return this.inActiveBundleId;
	}

	public boolean isHasD2L() {
		return hasD2L;
	}

	public void setHasD2L(boolean b) {
		this.hasD2L = b;
	}

	public String getD2lHostUrl() {
		return d2lHostUrl;
	}

	public void setD2lHostUrl(String s) {
		this.d2lHostUrl = s;
	}

	public String getD2lAppId() {
		return d2lAppId;
	}

	public void setD2lAppId(String s) {
		this.d2lAppId = s;
	}

	public String getD2lAppKey() {
		return d2lAppKey;
	}

	public void setD2lAppKey(String s) {
		this.d2lAppKey = s;
	}

	public boolean isHasReminder() {
		return hasReminder;
	}

	public void setHasReminder(boolean has) {
		this.hasReminder = has;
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

	public void setReminderDate(String string) {
		this.reminderDate = string;
	}

	public String getReminderLink() {
		return reminderLink;
	}

	public void setReminderLink(String reminderLink) {
		this.reminderLink = reminderLink;
	}

	public void setDirectoryVisible(boolean isvisible) {
		this.isDirectoryVisible = isvisible;
	}

	public boolean isDirectoryVisible() {
		return isDirectoryVisible;
	}

	public boolean isDirectoryFilterOn() {
		return isDirectoryFilterOn;
	}

	public void setDirectoryFilterOn(boolean isFilterOn) {
		this.isDirectoryFilterOn = isFilterOn;
	}

	public void setThemeUpgrade(boolean isUpgrade) {
		this.isThemeUpgrade = isUpgrade;
	}

	public boolean isBadgeIndicatorOn() {
		return isBadgeIndicatorOn;
	}

	public void setBadgeIndicatorOn(boolean isBadgeIndicatorOn) {
		this.isBadgeIndicatorOn = isBadgeIndicatorOn;
	}

	public boolean isThemeUpgrade() {

		return isThemeUpgrade;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(appName);
		dest.writeString(getAppType());
		dest.writeString(isCelsius ? "true" : "false");
		dest.writeString(isd);
		dest.writeString(isGroupFlagOn ? "true" : "false");
		dest.writeString(groupAppType);
		dest.writeInt(getStrictLevel());
		dest.writeString(instanceID);
		dest.writeString(chantMedia);
		dest.writeTypedList(modules);
		dest.writeTypedList(buttons);
		dest.writeTypedList(segments);
		dest.writeString(pushId);
		dest.writeString(gaAccountCode);
		// With themes enabled three flags are packed in the order push, theme upgrade, resource
		// update, for example {true, false, true}. The constructor reads them back by those
		// indices.
		if (ApplicationController.isThemesEnabled) {
			dest.writeBooleanArray(new boolean[] { this.isPushEnabled,
					this.isThemeUpgrade, this.isResourceUpdate });
		} else {
			dest.writeBooleanArray(new boolean[] { this.isPushEnabled });
		}

		// Flags 0 is passed on to Security's own writeToParcel.
		dest.writeParcelable(security, 0);
		dest.writeString(getInactiveText());
		dest.writeString(hasCategory() ? "true" : "false");
		dest.writeString(getInactiveLink());
		dest.writeString(getInactiveBundleId());
		dest.writeString(getPrimaryUI());
		dest.writeString(getSecondaryUI());
		dest.writeBooleanArray(new boolean[] { this.isHasD2L() });
		dest.writeString(getD2lAppId());
		dest.writeString(getD2lAppKey());
		dest.writeString(getD2lHostUrl());
		dest.writeBooleanArray(new boolean[] { this.isHasReminder() });
		dest.writeString(getReminderTitle());
		dest.writeString(getReminderText());
		dest.writeString(getReminderDate());
		dest.writeString(getReminderLink());

		// A one-element array, like the D2L and reminder flags. The constructor reads it with a
		// matching one-element array.
		dest.writeBooleanArray(new boolean[] { this.isDirectoryVisible() });

		dest.writeString(this.isBadgeIndicatorOn ? "true" : "false");
		dest.writeBooleanArray(new boolean[] { this.isDirectoryFilterOn() });
	}

	/**
	 * Required by the Parcelable contract. createFromParcel delegates to the Parcel constructor,
	 * and newArray supplies typed arrays.
	 */
	public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {

		public Config createFromParcel(Parcel in) {
			return new Config(in);
		}

		public Config[] newArray(int size) {
			return new Config[size];
		}

	};

	public void setPushEnabled(boolean isEnabled) {
		this.isPushEnabled = isEnabled;
	}

	public boolean isPushEnabled() {
		return isPushEnabled;
	}

	public boolean isResUpdate() {
		return isResourceUpdate;
	}

	public void setResUpdate(boolean isUpdated) {
		this.isResourceUpdate = isUpdated;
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
