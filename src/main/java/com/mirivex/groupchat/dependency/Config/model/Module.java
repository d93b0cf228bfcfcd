package com.mirivex.groupchat.dependency.Config.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One configured module, parcelled field by field; the parcel constructor and writeToParcel must
 * keep the same order.
 */
public class Module implements Parcelable {

	/**
	 * Empty constructor
	 */

	
	public Module( ) {
		
	}
	
	/**
	 * Parcel constructor
	 * @param in
	 */
	@SuppressWarnings("deprecation")
	public Module( Parcel in ) {
		this.setId(in.readInt());
		// Booleans are parcelled as lowercase "true"/"false" strings and compared
		// case-sensitively, so only "true" reads as set.
		this.setEnabled(in.readString().equals("true"));
		this.setModuleName(in.readString());
		this.setDisplayName(in.readString());
		this.setSecurity(in.readString());
		this.setFeedURL(in.readString());
		this.setFlowSort(in.readInt());
		this.setPrimaryicon(in.readString());
		this.setSecondaryicon(in.readString());
		this.setListSort(in.readInt());
		// baseModuleId is read after listSort, following the write order rather than the order the
		// fields are declared in.
		this.setBasemoduleId(in.readInt());
		this.setDefaultInFlow(in.readString().equals("true"));
	}
	
	/**
	 * ID of the module
	 */
	private int id;
	
	/**
	 * ID of the base module
	 */
	private int baseModuleId;
	/**
	 * Tell is the module is enabled or not
	 */
	private boolean enabled;
	
	/**
	 * Name of the module
	 */
	private String moduleName;
	
	/**
	 * Display name for module
	 */
	private String displayName;
	
	/**
	 * Security of the module
	 */
	private String security;
	
	/**
	 * Module feed URL
	 */
	private String feedURL;
	
	/**
	 * Module flow sort order
	 */
	private int flowSort;
	
	/**
	 * Module Primary Icon
	 */
	private String primaryicon;
	
	/**
	 * Module secondary Icon
	 */
	private String secondaryicon;
	
	/**
	 * Module sort order
	 */
	private int listSort;
	
	private boolean isDefaultInFlow;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final int id) {
		this.id = id;
		
	}
	/**
	 * @param baseModuleId the baseModuleId to set
	 */
	public void setBasemoduleId(final int baseModuleId) {
		this.baseModuleId = baseModuleId;
		
	}
	/**
	 * @return the baseModuleId
	 */
	public int getBaseModuleId() {
		return baseModuleId;
	}
	
	
	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		
	}

	/**
	 * @return the moduleName
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * @param moduleName the moduleName to set
	 */
	public void setModuleName(final String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the security
	 */
	public String getSecurity() {
		return security;
	}

	/**
	 * @param security the security to set
	 */
	public void setSecurity(final String security) {
		this.security = security;
	}

	/**
	 * @return the feedURL
	 */
	public String getFeedURL() {
		return feedURL;
	}

	/**
	 * @param feedURL the feedURL to set
	 */
	public void setFeedURL(final String feedURL) {
		this.feedURL = feedURL;
	}

	/**
	 * @return the flowSort
	 */
	public int getFlowSort() {
		return flowSort;
	}

	/**
	 * @param flowSort the flowSort to set
	 */
	public void setFlowSort(final int flowSort) {
		this.flowSort = flowSort;
	}

	/**
	 * @return the primaryicon
	 */
	public String getPrimaryicon() {
		return primaryicon;
	}

	/**
	 * @param primaryicon the primaryicon to set
	 */
	public void setPrimaryicon(final String primaryicon) {
		this.primaryicon = primaryicon;
	}

	/**
	 * @return the secondaryicon
	 */
	public String getSecondaryicon() {
		return secondaryicon;
	}

	/**
	 * @param secondaryicon the secondaryicon to set
	 */
	public void setSecondaryicon(final String secondaryicon) {
		this.secondaryicon = secondaryicon;
	}

	/**
	 * @return the listSort
	 */
	public int getListSort() {
		return listSort;
	}

	/**
	 * @param listSort the listSort to set
	 */
	public void setListSort(final int listSort) {
		this.listSort = listSort;
	}

	/**
	 * @return the isDefaultInFlow
	 */
	public boolean isDefaultInFlow() {
		return isDefaultInFlow;
	}

	/**
	 * @param isDefaultInFlow the isDefaultInFlow to set
	 */
	public void setDefaultInFlow(final boolean isDefaultInFlow) {
		this.isDefaultInFlow = isDefaultInFlow;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(id);
		// Written as a string that is never null, so the reader's equals call has a value to
		// compare.
		dest.writeString(enabled?"true":"false");
		dest.writeString(moduleName);
		dest.writeString(displayName);
		dest.writeString(security);
		dest.writeString(feedURL);
		dest.writeInt(flowSort);
		dest.writeString(primaryicon);
		dest.writeString(secondaryicon);
		dest.writeInt(listSort);
		// Written after listSort to match the parcel constructor; moving it would misplace every
		// read that follows.
		dest.writeInt(baseModuleId);
		dest.writeString(isDefaultInFlow?"true":"false");
	}
	
	/**
	 * Creator
	 */
	public static final Parcelable.Creator<Module> CREATOR = new Parcelable.Creator<Module>() {

		@Override
		public Module[] newArray(int size) {
			return new Module[size];
		}

		@Override
		public Module createFromParcel(Parcel in) {
			
			return new Module(in);
		}
	};

}
