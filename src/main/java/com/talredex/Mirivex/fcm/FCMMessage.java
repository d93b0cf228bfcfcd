/*
 * A read-only holder for the fields of one push message. Fourteen private fields are each exposed
 * only through a getter. The class has no constructor or setters, so it never assigns them itself:
 * a field nothing has filled reads null for a String and 0 for the two ints.
 */
package com.talredex.Mirivex.fcm;

/**
 * Payload of a push message (one URL-encoded JSON data value)
 */
public class FCMMessage {
	private String gi;
	private String uid;
	private String ruid;
	private String msgId;
	private String instanceId;
	private String instanceName;
	/**
	 * Primitive int, unlike the String fields, so a missing value reads as 0 rather than null.
	 */
	private int type;
	/**
	 * Also a primitive, so an unset badge count is 0.
	 */
	private int badgecount;
	private String title;
	private String subtitle;
	private String url;
	private String codeidentifier;
	private String codesegmentid;
	private String itemguid;

	public String getGi() {
		return gi;
	}

	public String getUid() {
		return uid;
	}

	public String getRuid() {
		return ruid;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public int getType() {
		return type;
	}

	public int getBadgecount() {
		return badgecount;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getUrl() {
		return url;
	}

	public String getCodeidentifier() {
		return codeidentifier;
	}

	public String getCodesegmentid() {
		return codesegmentid;
	}

	public String getItemguid() {
		return itemguid;
	}
}
