/*
 * Carries one configured button's text, icon, link and several integer settings as a Parcelable.
 * writeToParcel and the Parcel constructor share one fixed interleaved sequence: four strings,
 * four ints, a string and an int. Every setter stores its argument unchanged, with no validation.
 */
package com.talredex.Mirivex.Config.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Buttons implements Parcelable {

	private String id;
	private String text;
	private String icon;
	private String security;
	private int type;
	/**
	 * Only stored and parcelled here; no sorting by it happens in this class.
	 */
	private int order;
	private int dupmoduleId;
	private int submoduleId;
	private String link;
	private int autoscroll;

	/**
	 * Leaves every String null and every int 0 until the setters are called.
	 */
	public Buttons() {
	}

	/**
	 * Reads id, text, icon, security, then type, order, dupmoduleId, submoduleId, then link and
	 * autoscroll, the exact write order; a mismatch would shift every later value.
	 */
	public Buttons(Parcel in) {
		id = in.readString();
		text = in.readString();
		icon = in.readString();
		security = in.readString();
		type = in.readInt();
		order = in.readInt();
		dupmoduleId = in.readInt();
		submoduleId = in.readInt();
		link = in.readString();
		autoscroll = in.readInt();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getDupmoduleId() {
		return dupmoduleId;
	}

	public void setDupmoduleId(int dupmoduleId) {
		this.dupmoduleId = dupmoduleId;
	}

	public int getSubmoduleId() {
		return submoduleId;
	}

	public void setSubmoduleId(int submoduleId) {
		this.submoduleId = submoduleId;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getAutoscroll() {
		return autoscroll;
	}

	public void setAutoscroll(int autoscroll) {
		this.autoscroll = autoscroll;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(text);
		dest.writeString(icon);
		dest.writeString(security);
		dest.writeInt(type);
		dest.writeInt(order);
		dest.writeInt(dupmoduleId);
		dest.writeInt(submoduleId);
		dest.writeString(link);
		dest.writeInt(autoscroll);
	}

	/**
	 * Parcel readers use this to rebuild Buttons objects, and newArray supports reading arrays of
	 * them.
	 */
	public static final Creator<Buttons> CREATOR = new Parcelable.Creator<Buttons>() {

		@Override
		public Buttons[] newArray(int size) {
			return new Buttons[size];
		}

		@Override
		public Buttons createFromParcel(Parcel in) {
			return new Buttons(in);
		}
	};
}
