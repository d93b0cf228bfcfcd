/*
 * A plain data holder for one static page (title, module name, page type, text, instance ID and
 * page ID) that can move between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel move the six strings in one fixed order, and Android uses CREATOR to rebuild
 * single instances and arrays from a Parcel.
 */
package com.talredex.Mirivex.WebView.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class StaticPage implements Parcelable
{
	public StaticPage(){
	
	}
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
	 * would shift every value, so that, for example, the title would land in moduleName.
	 */
	public StaticPage(Parcel data){
		
		setTitle(data.readString());
		setModuleName(data.readString());
		setPageType(data.readString());
		setText(data.readString());
		setInstanceID(data.readString());
		setStaticPageID(data.readString());
		
	}
	
	public static final Parcelable.Creator<StaticPage> CREATOR = new Parcelable.Creator<StaticPage>() {
        public StaticPage createFromParcel(Parcel in) {
             return new StaticPage(in);
         }

        public StaticPage[] newArray(int size) {
            return new StaticPage[size];
        }
    }; 

	private String title;
	private String moduleName;
	private String pageType;
	private String text;
	private String instanceID;
	private String staticPageID;
	
	public void setTitle(String title){ this.title = title; }
	public String getTitle(){ return title; }
	
	public void setModuleName(String moduleName){ this.moduleName = moduleName; }
	public String getModuleName(){ return moduleName; }
	
	public void setPageType(String pageType){ this.pageType = pageType; }
	public String getPageType(){ return pageType; }
	
	public void setText(String text){ this.text = text; }
	public String getText(){ return text; }
	
	public void setInstanceID(String instanceID){ this.instanceID = instanceID; }
	public String getInstanceID(){ return instanceID; }
	
	public void setStaticPageID(String staticPageID){ this.staticPageID = staticPageID; }
	public String getStaticPageID(){ return staticPageID; }

	@Override
	public int describeContents() 
	{
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel data, int arg1) 
	{
		data.writeString(getTitle());
		data.writeString(getModuleName());
		data.writeString(getPageType());
		data.writeString(getText());
		data.writeString(getInstanceID());
		data.writeString(getStaticPageID());
	}
	
	
}
