/*
 * Models one directory entry as flat string fields plus four lists of nested Phone, Address, Email
 * and Child records, and each of these types can be flattened into an Android Parcel. Every type
 * writes its fields in a fixed order in writeToParcel and reads them back in the same order in its
 * Parcel constructor, so the two must always change together. getFullName builds the display name
 * from the first, middle and last names and the class-wide sortOrder. compareTo and toString both
 * go through getFullName, so a change to sortOrder changes how every Contact sorts and prints.
 */
package com.talredex.Mirivex.Directory.Model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Contact holds one entry of the directory feed with its phones, addresses, emails and children.
 */
public class Contact implements Parcelable, Comparable<Contact> {

	/**
	 * The "display" order of the directory feed; names are shown and sorted last name first when it starts with "last".
	 */
	private static String sortOrder;

	/**
	 * One phone entry of a contact; every string starts as an empty string, not null, and
	 * doNotDial is carried in the parcel as an int.
	 */
	public static class Phone implements Parcelable {
		private String id = "", number = "", displayNumber = "", callNumber = "", ext = "", type = "";
		private boolean doNotDial;

		public Phone() {
		}

		/**
		 * Reads in exactly the order writeToParcel writes; for doNotDial only the int 1 gives
		 * true, and any other value gives false.
		 */
		public Phone(Parcel in) {
			id = in.readString();
			number = in.readString();
			displayNumber = in.readString();
			callNumber = in.readString();
			ext = in.readString();
			type = in.readString();
			doNotDial = in.readInt() == 1;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getNumber() {
			return number;
		}

		public void setDisplayNumber(String displayNumber) {
			this.displayNumber = displayNumber;
		}

		public String getDisplayNumber() {
			return displayNumber;
		}

		public void setCallNumber(String callNumber) {
			this.callNumber = callNumber;
		}

		public String getCallNumber() {
			return callNumber;
		}

		public void setExt(String ext) {
			this.ext = ext;
		}

		public String getExt() {
			return ext;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setDoNotDial(boolean doNotDial) {
			this.doNotDial = doNotDial;
		}

		public boolean isDoNotDial() {
			return doNotDial;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * This order is the parcel layout the Parcel constructor expects, so a new field must go
		 * at the same position in both.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(number);
			dest.writeString(displayNumber);
			dest.writeString(callNumber);
			dest.writeString(ext);
			dest.writeString(type);
			dest.writeInt(doNotDial ? 1 : 0);
		}

		/**
		 * Used by readTypedList when Contact rebuilds its phones list from a parcel.
		 */
		public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {
			public Phone createFromParcel(Parcel in) {
				return new Phone(in);
			}

			public Phone[] newArray(int size) {
				return new Phone[size];
			}
		};
	}

	/**
	 * One postal address; its eight strings default to empty strings and go into the parcel in
	 * declaration order.
	 */
	public static class Address implements Parcelable {
		private String id = "", street1 = "", street2 = "", city = "", state = "", zipCode = "", parentname = "", type = "";

		public Address() {
		}

		/**
		 * Must mirror writeToParcel: id, street1, street2, city, state, zipCode, parentname, type.
		 */
		public Address(Parcel in) {
			id = in.readString();
			street1 = in.readString();
			street2 = in.readString();
			city = in.readString();
			state = in.readString();
			zipCode = in.readString();
			parentname = in.readString();
			type = in.readString();
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setStreet1(String street1) {
			this.street1 = street1;
		}

		public String getStreet1() {
			return street1;
		}

		public void setStreet2(String street2) {
			this.street2 = street2;
		}

		public String getStreet2() {
			return street2;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCity() {
			return city;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getState() {
			return state;
		}

		public void setZipCode(String zipCode) {
			this.zipCode = zipCode;
		}

		public String getZipCode() {
			return zipCode;
		}

		public void setParentname(String parentname) {
			this.parentname = parentname;
		}

		public String getParentname() {
			return parentname;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(street1);
			dest.writeString(street2);
			dest.writeString(city);
			dest.writeString(state);
			dest.writeString(zipCode);
			dest.writeString(parentname);
			dest.writeString(type);
		}

		/**
		 * Used by readTypedList when Contact rebuilds its addresses list.
		 */
		public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
			public Address createFromParcel(Parcel in) {
				return new Address(in);
			}

			public Address[] newArray(int size) {
				return new Address[size];
			}
		};
	}

	/**
	 * One email entry; its three strings default to empty strings and go into the parcel as id,
	 * emailAddress, type.
	 */
	public static class Email implements Parcelable {
		private String id = "", emailAddress = "", type = "";

		public Email() {
		}

		public Email(Parcel in) {
			id = in.readString();
			emailAddress = in.readString();
			type = in.readString();
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
		}

		public String getEmailAddress() {
			return emailAddress;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(emailAddress);
			dest.writeString(type);
		}

		/**
		 * Used by readTypedList when Contact rebuilds its emails list.
		 */
		public static final Parcelable.Creator<Email> CREATOR = new Parcelable.Creator<Email>() {
			public Email createFromParcel(Parcel in) {
				return new Email(in);
			}

			public Email[] newArray(int size) {
				return new Email[size];
			}
		};
	}

	/**
	 * One child entry, stored in the childs list; it is separate from the flat children string
	 * field of Contact.
	 */
	public static class Child implements Parcelable {
		private String id = "", childname = "", childclass = "";

		public Child() {
		}

		public Child(Parcel in) {
			id = in.readString();
			childname = in.readString();
			childclass = in.readString();
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setChildname(String childname) {
			this.childname = childname;
		}

		public String getChildname() {
			return childname;
		}

		public void setChildclass(String childclass) {
			this.childclass = childclass;
		}

		public String getChildclass() {
			return childclass;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(childname);
			dest.writeString(childclass);
		}

		/**
		 * Used by readTypedList when Contact rebuilds its childs list.
		 */
		public static final Parcelable.Creator<Child> CREATOR = new Parcelable.Creator<Child>() {
			public Child createFromParcel(Parcel in) {
				return new Child(in);
			}

			public Child[] newArray(int size) {
				return new Child[size];
			}
		};
	}

	/**
	 * Each text field starts as an empty string, so a new Contact returns "" rather than null; the
	 * setters store whatever they get, null included.
	 */
	private String firstName = "",
			lastName = "",
			middleName = "",
			grade = "",
			tags = "",
			spouse = "",
			imageURL = "",
			company = "",
			department = "",
			jobTitle = "",
			note = "",
			children = "",
			classes = "",
			college = "",
			athleticcoaching = "",
			cocurricular = "",
			nickName = "",
			additionalinfo = "",
			holidayhours = "",
			website = "",
			oncallhours = "",
			category = "",
			region = "",
			primary_country = "";
	/**
	 * Carried in the parcel right after the 24 strings; within this class it is only stored and
	 * returned.
	 */
	private int orientation;
	/**
	 * The four lists are created here and never replaced: the Parcel constructor appends into
	 * them, and the getters return these same lists, so changes made by callers show up in the
	 * Contact.
	 */
	private ArrayList<Phone> phones = new ArrayList<Phone>();
	private ArrayList<Address> addresses = new ArrayList<Address>();
	private ArrayList<Email> emails = new ArrayList<Email>();
	private ArrayList<Child> childs = new ArrayList<Child>();

	public Contact() {
	}

	/**
	 * Reads the 24 strings in declaration order, then orientation, then phones, addresses, emails
	 * and childs, each rebuilt through its type's CREATOR. Any change to this order shifts every
	 * later field and breaks the parcel.
	 */
	public Contact(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		middleName = in.readString();
		grade = in.readString();
		tags = in.readString();
		spouse = in.readString();
		imageURL = in.readString();
		company = in.readString();
		department = in.readString();
		jobTitle = in.readString();
		note = in.readString();
		children = in.readString();
		classes = in.readString();
		college = in.readString();
		athleticcoaching = in.readString();
		cocurricular = in.readString();
		nickName = in.readString();
		additionalinfo = in.readString();
		holidayhours = in.readString();
		website = in.readString();
		oncallhours = in.readString();
		category = in.readString();
		region = in.readString();
		primary_country = in.readString();
		orientation = in.readInt();
		in.readTypedList(phones, Phone.CREATOR);
		in.readTypedList(addresses, Address.CREATOR);
		in.readTypedList(emails, Email.CREATOR);
		in.readTypedList(childs, Child.CREATOR);
	}

	/**
	 * sortOrder is static, so this changes name format and ordering for every Contact at once;
	 * lists sorted earlier keep their old order until they are sorted again.
	 */
	public static void setSortOrder(String order) {
		sortOrder = order;
	}

	private static boolean isLastNameFirst() {
		// Matches the prefix ignoring case, so "last" or "LastName" selects last-name-first; an
		// order that was never set (null) or starts otherwise gives first-name-first.
		return sortOrder != null && sortOrder.toLowerCase().startsWith("last");
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGrade() {
		return grade;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTags() {
		return tags;
	}

	public void setSpouse(String spouse) {
		this.spouse = spouse;
	}

	public String getSpouse() {
		return spouse;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompany() {
		return company;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartment() {
		return department;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setChildren(String children) {
		this.children = children;
	}

	public String getChildren() {
		return children;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public String getClasses() {
		return classes;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getCollege() {
		return college;
	}

	public void setAthleticcoaching(String athleticcoaching) {
		this.athleticcoaching = athleticcoaching;
	}

	public String getAthleticcoaching() {
		return athleticcoaching;
	}

	public void setCocurricular(String cocurricular) {
		this.cocurricular = cocurricular;
	}

	public String getCocurricular() {
		return cocurricular;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setAdditionalinfo(String additionalinfo) {
		this.additionalinfo = additionalinfo;
	}

	public String getAdditionalinfo() {
		return additionalinfo;
	}

	public void setHolidayhours(String holidayhours) {
		this.holidayhours = holidayhours;
	}

	public String getHolidayhours() {
		return holidayhours;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getWebsite() {
		return website;
	}

	public void setOncallhours(String oncallhours) {
		this.oncallhours = oncallhours;
	}

	public String getOncallhours() {
		return oncallhours;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegion() {
		return region;
	}

	public void setPrimary_country(String primary_country) {
		this.primary_country = primary_country;
	}

	public String getPrimary_country() {
		return primary_country;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * The name as listed: "First Middle Last", or "Last, First Middle" when the directory is ordered by last name.
	 */
	public String getFullName() {
		// Adds the middle name only when it is not empty; TextUtils.isEmpty treats null and ""
		// alike. Example: first "Ann", middle "", last "Lee" gives "Ann Lee", or "Lee, Ann" when
		// the order starts with "last".
		String first = TextUtils.isEmpty(middleName) ? firstName : firstName + " " + middleName;
		// Without a last name the first part is returned alone, with no comma even in
		// last-name-first order.
		if (TextUtils.isEmpty(lastName))
			return first;
		if (isLastNameFirst())
			return lastName + ", " + first;
		return first + " " + lastName;
	}

	public void addPhone(Phone phone) {
		phones.add(phone);
	}

	public ArrayList<Phone> getPhones() {
		return phones;
	}

	public void addAddress(Address address) {
		addresses.add(address);
	}

	/**
	 * Returns the list of all addresses, despite the singular name.
	 */
	public ArrayList<Address> getAddress() {
		return addresses;
	}

	public void addEmail(Email email) {
		emails.add(email);
	}

	public ArrayList<Email> getEmails() {
		return emails;
	}

	public void addChild(Child child) {
		childs.add(child);
	}

	/**
	 * Returns the list of Child records, not the flat children string.
	 */
	public ArrayList<Child> getChilds() {
		return childs;
	}

	@Override
	public int compareTo(Contact another) {
		// Compares display names ignoring case, so the order follows sortOrder. With
		// last-name-first, "Lee, Ann" comes before "Moss, Bob". Otherwise "Ann Lee" comes before
		// "Bob Moss" by first name. Two contacts with equal names compare as 0.
		return getFullName().compareToIgnoreCase(another.getFullName());
	}

	@Override
	public String toString() {
		return getFullName();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the 24 strings, then orientation, then the four typed lists. This is exactly what the
	 * Parcel constructor reads back.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(middleName);
		dest.writeString(grade);
		dest.writeString(tags);
		dest.writeString(spouse);
		dest.writeString(imageURL);
		dest.writeString(company);
		dest.writeString(department);
		dest.writeString(jobTitle);
		dest.writeString(note);
		dest.writeString(children);
		dest.writeString(classes);
		dest.writeString(college);
		dest.writeString(athleticcoaching);
		dest.writeString(cocurricular);
		dest.writeString(nickName);
		dest.writeString(additionalinfo);
		dest.writeString(holidayhours);
		dest.writeString(website);
		dest.writeString(oncallhours);
		dest.writeString(category);
		dest.writeString(region);
		dest.writeString(primary_country);
		dest.writeInt(orientation);
		dest.writeTypedList(phones);
		dest.writeTypedList(addresses);
		dest.writeTypedList(emails);
		dest.writeTypedList(childs);
	}

	/**
	 * Lets Android rebuild a Contact, with its nested lists, from a parcel.
	 */
	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
