/*
 * Holds one module's sub-module configuration (module ID, a header flag, the list of sub-module
 * entries, a campus list with the selected campus value, and running counts of entries in the
 * "social" and "list" groups) and passes it between Android components as a Parcelable. Each class
 * writes its fields in writeToParcel and reads them back in its Parcel constructor in one fixed
 * order. A field added to one side must be added at the same position on the other.
 */
package com.talredex.Mirivex.SubModuleConfig.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talredex.Mirivex.XAthletics.Model.Campus;

import java.util.ArrayList;

public class SubModuleData implements Parcelable{

	/**
	 * Android looks up this public static CREATOR by name to rebuild an instance through the
	 * Parcel constructor.
	 */
	public static final Creator<SubModuleData> CREATOR = new Creator<SubModuleData>() {
		public SubModuleData createFromParcel(Parcel source) {
			return new SubModuleData(source);
		}

		public SubModuleData[] newArray(int size) {
			return new SubModuleData[size];
		}
	};
	
	/**
	 * Starts empty rather than null so readTypedList in the Parcel constructor has a list to fill;
	 * getCampusList hands back this same list object.
	 */
	private ArrayList<Campus> campuses = new ArrayList<Campus>();
	private int curCampus;
	
	/**
	 * One entry of the module's list, a plain holder of text, flag and ID fields that the parser
	 * fills one XML element at a time.
	 */
	public static class SubModule implements Parcelable{
		public static final Creator<SubModule> CREATOR = new Creator<SubModule>() {
			public SubModule createFromParcel(Parcel source) {
				return new SubModule(source);
			}

			public SubModule[] newArray(int size) {
				return new SubModule[size];
			}
		};
		
		/**
		 * group starts as the empty string, so callers that compare it, such as the parser's group
		 * counting, still get a value when no GROUP element was seen.
		 */
		private String icon, codeIdentifier, title, feedType, feedURL, param, subModuleType, imagename, group="", righticon;
		private boolean isEnabled, isExternal, isInitialCategory;
		/**
		 * The int IDs default to 0, which the parser also uses as the fallback when an ID's text
		 * is not a number.
		 */
		private int codeSegmentID, subModuleID, subModuleTypeID, autoscroll=0, referenceModuleId;
		
		public SubModule(){
		}
		
		/**
		 * Reads in exactly the order writeToParcel writes: isEnabled comes as int 1 or 0,
		 * isExternal and isInitialCategory as the text "true" or "false". Reordering either side
		 * shifts every later field.
		 */
		public SubModule(Parcel in){
			setIcon(in.readString());
			setCodeIdentifier(in.readString());
			setTitle(in.readString());
			setSubModuleType(in.readString());
			setCodeSegmentID(in.readInt());
			setEnabled(in.readInt()==1);
			setFeedType(in.readString());
			setFeedURL(in.readString());
			setParam(in.readString());
			setImageName(in.readString());
			setRighticon(in.readString());
			setGroup(in.readString());
			setSubModuleID(in.readInt());
			setSubModuleTypeID(in.readInt());
			setAutoscroll(in.readInt());
			setExternal(in.readString().equalsIgnoreCase("true"));
			setIsInitialCategory(in.readString().equalsIgnoreCase("true"));
			setReferenceModuleId(in.readInt());
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public String getIcon() {
			return this.icon;
		}
		public int getSubModuleTypeID() {
			return subModuleTypeID;
		}
		public void setSubModuleTypeID(int subModuleTypeID) {
			this.subModuleTypeID = subModuleTypeID;
		}
		public void setCodeIdentifier(String codeidentifier) {
			this.codeIdentifier = codeidentifier;
		}
		public String getCodeIdentifier() {
			return codeIdentifier;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTitle() {
			return this.title;
		}
		public void setCodeSegmentID(int codeSegmentID) {
			this.codeSegmentID = codeSegmentID;
		}
		public int getCodeSegmentID() {
			return this.codeSegmentID;
		}
		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
		}
		public boolean isEnabled() {
			return isEnabled;
		}
		public void setSubModuleType(String subModuleType) {
			this.subModuleType = subModuleType;
		}
		public String getSubModuleType() {
			return this.subModuleType;
		}
		public void setFeedType(String feedType) {
			this.feedType = feedType;
		}
		public String getFeedType() {
			return feedType;
		}
		public void setFeedURL(String feedURL) {
			this.feedURL = feedURL;
		}
		public String getFeedURL() {
			return this.feedURL;
		}
		public boolean isExternal() {
			return isExternal;
		}
		public void setExternal(boolean isExternal) {
			this.isExternal = isExternal;
		}
		public void setParam(String param) {
			this.param = param;
		}
		public String getParam() {
			return this.param;
		}
		public void setImageName(String imagename) {
			this.imagename = imagename;
		}
		public String getImageName() {
			return imagename;
		}
		public void setGroup(String group) {
			this.group = group;
		}
		public String getGroup() {
			return this.group;
		}
		public void setSubModuleID(int subModuleID) {
			this.subModuleID = subModuleID;
		}
		public int getSubModuleID() {
			return this.subModuleID;
		}
		public int getAutoscroll() {
			return autoscroll;
		}
		public void setAutoscroll(int autoscroll) {
			this.autoscroll = autoscroll;
		}
		/**
		 * 0 means the flattened form holds no special objects such as file descriptors.
		 */
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel p, int flags) {
			p.writeString(getIcon());
			p.writeString(getCodeIdentifier());
			p.writeString(getTitle());
			p.writeString(getSubModuleType());
			p.writeInt(getCodeSegmentID());
			p.writeInt(isEnabled?1:0);
			p.writeString(getFeedType());
			p.writeString(getFeedURL());
			p.writeString(getParam());
			p.writeString(getImageName());
			p.writeString(getRighticon());
			p.writeString(getGroup());
			p.writeInt(getSubModuleID());
			p.writeInt(getSubModuleTypeID());
			p.writeInt(getAutoscroll());
			p.writeString(isExternal()?"true":"false");
			p.writeString(getIsInitialCategory()?"true":"false");
			p.writeInt(getReferenceModuleId());
		}
		public boolean getIsInitialCategory() {
			return isInitialCategory;
		}
		public void setIsInitialCategory(boolean isInitialCategory) {
			this.isInitialCategory = isInitialCategory;
		}
		public String getRighticon() {
			return righticon;
		}
		public void setRighticon(String righticon) {
			this.righticon = righticon;
		}
		public int getReferenceModuleId() {
			return referenceModuleId;
		}
		public void setReferenceModuleId(int referenceModuleId) {
			this.referenceModuleId = referenceModuleId;
		}
		
	}

	private String moduleID;
	private boolean removeHeader = false;
	private ArrayList<SubModule> subModules = new ArrayList<SubModule>();
	private boolean hasCampuses = false;
	/**
	 * Running totals of enabled entries whose group is "social" or "list"; they only grow, through
	 * the append methods.
	 */
	private int socialModuleCount, listModuleCount;
	/**
	 * Reusable one-element buffer for readBooleanArray, which fails if its length differs from the
	 * written array; writeToParcel always writes exactly one element.
	 */
	boolean[] flags = new boolean[1];
	
	public SubModuleData(){
		
	}
	
	/**
	 * Mirrors writeToParcel field for field; the sub-module list is read before the campus list
	 * because that is the order they were written.
	 */
	public SubModuleData(Parcel in){
		setModuleID(in.readString());
		setRemoveHeader(in.readString().equalsIgnoreCase("true"));
		setCurCampus(in.readInt());
		in.readBooleanArray(flags);
		setCampuses(flags[0]);
		in.readTypedList(subModules, SubModule.CREATOR);
		in.readTypedList(campuses, Campus.CREATOR);
		socialModuleCount = in.readInt();
		listModuleCount = in.readInt();
	}
	
	public void setRemoveHeader(boolean removeHeader) {
		this.removeHeader = removeHeader;
	}

	public boolean isRemoveHeader() {
		return removeHeader;
	}

	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}

	public String getModuleID() {
		return moduleID;
	}

	/**
	 * Replaces the list reference outright; the social and list counts are not recomputed for the
	 * new list.
	 */
	public void setSubModules(ArrayList<SubModule> subModules) {
		this.subModules = subModules;
	}
	
	/**
	 * Appends to the current list; the parser calls this only for enabled entries, after updating
	 * the counts.
	 */
	public void insertSubModules(SubModule subModule) {
		this.subModules.add(subModule);
	}

	public ArrayList<SubModule> getSubModules() {
		return subModules;
	}

	/**
	 * Sets the flag that hasCampuses returns; the parser sets it true only when more than one
	 * campus was parsed.
	 */
	public void setCampuses(boolean hasTeams) {
		this.hasCampuses = hasTeams;
	}

	public boolean hasCampuses() {
		return hasCampuses;
	}

	public void setCampusesList(ArrayList<Campus> campuses) {
		this.campuses = campuses;
	}

	public ArrayList<Campus> getCampusList() {
		return campuses;
	}

	public void setCurCampus(int curCampus) {
		this.curCampus = curCampus;
	}

	public int getCurCampus() {
		return curCampus;
	}
	
	public int getSocialModuleSize() {
		return socialModuleCount;
	}
	
	/**
	 * Adds to the total instead of replacing it, e.g. calls with 1, 0, then 1 leave the count at
	 * 2.
	 */
	public void appendSocialCount(int socialModuleCount) {
		this.socialModuleCount += socialModuleCount;
	}
	
	public int getListModuleSize() {
		return listModuleCount;
	}
	
	public void appendListCount(int listModuleCount) {
		this.listModuleCount += listModuleCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(getModuleID());
		p.writeString(isRemoveHeader()?"true":"false");
		p.writeInt(getCurCampus());
		// A new one-element array, matching the one-element buffer the reader passes to
		// readBooleanArray.
		p.writeBooleanArray(new boolean[]{hasCampuses});
		p.writeTypedList(getSubModules());
		p.writeTypedList(getCampusList());
		p.writeInt(socialModuleCount);
		p.writeInt(listModuleCount);
	}
	
}
