/*
 * Holds one module's settings as a bean filled through setters with no validation: identity,
 * names, security value, feed address, two sort positions, icon names, several flags and a
 * timestamp. It can be shown as a list item and passed between Android components inside a Parcel.
 * writeToParcel writes every field in a fixed order, and CREATOR rebuilds the object by calling
 * the Parcel constructor, which reads them back in that same order. Booleans travel as the strings
 * "true" and "false", not as bytes.
 */
package com.talredex.Mirivex.Config.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirivex.groupchat.mvp.data.ListItem;

public class Module implements ListItem,Parcelable {

    private int id;
    private String moduleName;
    private boolean enabled;
    private boolean isDistrict;
    private String displayName;
    private String security;
    private String feedURL;
    private int flowSort;
    private String primaryicon;
    private String secondaryicon;
    private int listSort;
    private boolean isDefaultInFlow;
    /**
     * The explicit false matches the default a boolean field gets anyway, so a module built with
     * the no-argument constructor opens links in-app until set otherwise.
     */
    private boolean useExternalBrowser = false;
    private boolean isInitialCategory;
    private boolean isSkipDetails;
    private long lastUpdated;
    private int baseModuleId;
    
    public Module() {
    }

    /**
     * Reads slot by slot in exactly the sequence writeToParcel writes them (id, enabled, name,
     * district, initial category, and so on up to lastUpdated); inserting or reordering one field
     * on only one side shifts every later read onto the wrong field.
     */
    public Module(Parcel pl) {

		setId(pl.readInt());
		// Compared case-sensitively, unlike the district flag below; since writeToParcel only ever
		// writes lowercase "true" or "false", both comparisons give the same result for parcels it
		// produced, and any other string decodes as false.
		setEnabled(pl.readString().equals("true") ? true : false);
		setModuleName(pl.readString());
		setDistrict(pl.readString().equalsIgnoreCase("true"));
		setInitialCategory(pl.readString().equalsIgnoreCase("true"));
		setDisplayName(pl.readString());
		setSecurity(pl.readString());
		setFeedURL(pl.readString());
		setFlowSort(pl.readInt());
		setPrimaryicon(pl.readString());
		setSecondaryicon(pl.readString());
		setListSort(pl.readInt());
		// baseModuleId sits after listSort and before the default-in-flow flag, mirroring its
		// position in writeToParcel.
		setBasemoduleId(pl.readInt());
        setDefaultInFlow(pl.readString().equals("true") ? true : false);
        setUseExternalBrowser(pl.readString().equalsIgnoreCase("true"));
		setSkipDetails(pl.readString().equalsIgnoreCase("true"));
		// The timestamp is the final slot and is read as a long, matching writeLong on the writing
		// side.
		setLastUpdated(pl.readLong());
	}

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param baseModuleId the baseModuleId to set
     */
    public void setBasemoduleId(int baseModuleId) {
        this.baseModuleId = baseModuleId;
    }

    /**
     * @return the baseModuleId
     */
    public int getBaseModuleId() {
        return baseModuleId;
    }

    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }
    
    public boolean isEnabled(){
    	return enabled;
    }
    public void setModuleName(String pModuleName) {
        this.moduleName = pModuleName;
    }
    public String getModuleName() {
        return this.moduleName;
    }
    public void setDistrict(boolean district) {
        this.isDistrict = district;
    }
    /**
     * Reads the isDistrict field; writeToParcel calls this getter rather than the field, so both
     * always agree.
     */
    public boolean isDistrictApp() {
        return isDistrict;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getDisplayName() {
        return this.displayName;
    }
    public void setSecurity(String security) {
        this.security = security;
    }
    public String getSecurity() {
        return this.security;
    }
    public void setFeedURL(String feedURL) {
        this.feedURL = feedURL;
    }
    public String getFeedURL() {
        return this.feedURL;
    }
    public void setFlowSort(int flowSort) {
        this.flowSort = flowSort;
    }
    public int getFlowSort() {
        return this.flowSort;
    }

    public String getPrimaryicon() {
        return primaryicon;
    }

    public void setPrimaryicon(String primaryicon) {
        this.primaryicon = primaryicon;
    }

    public String getSecondaryicon() {
        return secondaryicon;
    }

    public void setSecondaryicon(String secondaryicon) {
        this.secondaryicon = secondaryicon;
    }

    public void setListSort(int listSort) {
        this.listSort = listSort;
    }
    public int getListSort() {
        return this.listSort;
    }
    public void setDefaultInFlow(boolean defaultInFlow) {
        this.isDefaultInFlow = defaultInFlow;
    }
    public boolean isDefaultInFlow() {
        return this.isDefaultInFlow;
    }
    public boolean isUseExternalBrowser() {
        return useExternalBrowser;
    }

    public void setUseExternalBrowser(boolean useExternalBrowser) {
        this.useExternalBrowser = useExternalBrowser;
    }
    public boolean isInitialCategory() {
        return isInitialCategory;
    }

    public void setInitialCategory(boolean initialCategory) {
        isInitialCategory = initialCategory;
    }
    public boolean isSkipDetails() {
        return isSkipDetails;
    }

    public void setSkipDetails(boolean skipDetails) {
        isSkipDetails = skipDetails;
    }

	@Override
	public int describeContents() {
		// Zero signals that the parcel carries no file descriptors; every field here is a
		// primitive or a string.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		// Each boolean becomes "true" or "false"; for example enabled=false writes "false", which
		// the constructor's equals("true") test turns back into false.
		out.writeString(this.enabled?"true":"false");
		out.writeString(this.moduleName);
		out.writeString(this.isDistrictApp()?"true":"false");
		out.writeString(this.isInitialCategory()?"true":"false");
		out.writeString(this.displayName);
		out.writeString(this.security);
		out.writeString(this.feedURL);
		out.writeInt(this.flowSort);
		out.writeString(this.primaryicon);
		out.writeString(this.secondaryicon);
		out.writeInt(this.listSort);
		// The id-like baseModuleId is written as an int here, after listSort, to match the read
		// order in the constructor.
		out.writeInt(this.baseModuleId);
		out.writeString(this.isDefaultInFlow?"true":"false");
		out.writeString(this.isUseExternalBrowser()?"true":"false");
		out.writeString(this.isSkipDetails()?"true":"false");
		out.writeLong(this.lastUpdated);
	}

	/**
	 * Required by the Parcelable contract so the platform can rebuild a Module from a Parcel;
	 * createFromParcel delegates to the Parcel constructor, and newArray returns an array of the
	 * given size whose slots are all null.
	 */
	public static final Parcelable.Creator<Module> CREATOR = new Parcelable.Creator<Module>()
	{
		public Module createFromParcel(Parcel p) {
			return new Module(p);
		}

		public Module[] newArray(int size) {
			return new Module[size];
		}


	};

    /**
     * lastUpdated goes into the parcel as its last value, so it round-trips unchanged as a long.
     */
    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
    public long getLastUpdated() {
        return this.lastUpdated;
    }
}
