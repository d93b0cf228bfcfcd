/*
 * Carries a group's event list and its summary counters across Android component and process
 * boundaries by flattening them into a Parcel. GroupEvents holds a list of nested Event records
 * plus four counters, two status fields and a server timestamp. writeToParcel writes the list
 * first through writeTypedList, which calls each Event's own writeToParcel, and the Parcel
 * constructor reads everything back in the same order, rebuilding each Event through
 * Event.CREATOR. Apart from this round trip, both classes are plain holders whose setters store
 * values without checks.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable container whose serialized layout is fixed by the paired write and read sequences
 * below. A reader and a writer must therefore be the same build of this class.
 */
public class GroupEvents implements Parcelable {
    /**
     * Starts as an empty list rather than null, so getEvents on a default-constructed object
     * returns an empty list. The Parcel constructor also needs this existing list to fill in
     * place.
     */
    ArrayList<Event> events = new ArrayList<>();


    /**
     * Plain counters with no link to events.size(); they keep whatever value was set or read from
     * the Parcel, and default to 0.
     */
    private int EventsCount,PhotosCount,MembersCount,MessagesCount,rc;
    private String rm;
    /**
     * Kept as a long and parcelled with writeLong and readLong, so it keeps its full 64-bit value,
     * unlike the Event time fields, which are strings.
     */
    private long server_timestamp;
    /**
     * Leaves events empty, all counters and rc at 0, rm null and server_timestamp 0, for callers
     * that fill the object through the setters.
     */
    public GroupEvents() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel has no field names, so a
     * read that is out of step shifts every later value. For example, reading rm before rc would
     * make readString consume the int bytes, and every counter after it would be misread.
     */
    public GroupEvents(Parcel p) {
        // Fills the already-allocated events list in place, creating each element through
        // Event.CREATOR. The element count comes from the size that writeTypedList wrote first.
        p.readTypedList(events,Event.CREATOR);
        rc = p.readInt();
        rm = p.readString();
        EventsCount = p.readInt();
        PhotosCount = p.readInt();
        MembersCount = p.readInt();
        MessagesCount = p.readInt();
        server_timestamp = p.readLong();
    }

    /**
     * Used by the Android framework to rebuild a GroupEvents from a Parcel or to allocate typed
     * arrays. Without this public static field named CREATOR, unparcelling this class fails at
     * runtime.
     */
    public static final Creator<GroupEvents> CREATOR = new Creator<GroupEvents>() {
        @Override
        public GroupEvents[] newArray(int i) {
            // Returns an array of i null slots; the framework fills them afterwards.
            return new GroupEvents[i];
        }

        @Override
        public GroupEvents createFromParcel(Parcel parcel) {
            return new GroupEvents(parcel);
        }
    };

    /**
     * Returns the live internal list, not a copy, so anything a caller adds or removes changes
     * this object and what writeToParcel later writes.
     */
    public List<Event> getEvents() {
        return events;
    }

    /**
     * Stores the caller's list reference directly, so the caller and this object share it from
     * then on.
     */
    public void setEvents(ArrayList<Event> events) {
        this.events = events;
    }

    /**
     * Returns 0 because neither this class nor Event writes file descriptors into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument i is not passed on. Each Event in the list is written through its own
     * writeToParcel by writeTypedList. Any new field must be added here and in the Parcel
     * constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay first: the Parcel constructor reads the list before anything else.
        parcel.writeTypedList(events);
        parcel.writeInt(rc);
        parcel.writeString(rm);
        parcel.writeInt(EventsCount);
        parcel.writeInt(PhotosCount);
        parcel.writeInt(MembersCount);
        parcel.writeInt(MessagesCount);
        parcel.writeLong(server_timestamp);

    }

    /**
     * The accessors below only get or set their field. rc and rm travel in the Parcel between the
     * event list and the counters.
     */
    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getRm() {
        return rm;
    }

    public void setRm(String rm) {
        this.rm = rm;
    }

    public int getEventsCount() {
        return EventsCount;
    }

    public void setEventsCount(int eventsCount) {
        EventsCount = eventsCount;
    }

    public int getPhotosCount() {
        return PhotosCount;
    }

    public void setPhotosCount(int photosCount) {
        PhotosCount = photosCount;
    }

    public int getMembersCount() {
        return MembersCount;
    }

    public void setMembersCount(int membersCount) {
        MembersCount = membersCount;
    }

    public int getMessagesCount() {
        return MessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        MessagesCount = messagesCount;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public void setServer_timestamp(long server_timestamp) {
        this.server_timestamp = server_timestamp;
    }

    /**
     * One event record inside GroupEvents. It is also Parcelable on its own and is a ListItem.
     * Nearly all of its data is kept as raw strings, so flags, times, coordinates and scores are
     * passed on without parsing or validation.
     */
    public static class Event implements Parcelable, ListItem {
        /**
         * All the String fields below, including the Is-prefixed flags, are stored exactly as set.
         * writeString and readString keep a null value as null.
         */
        private String EventId;
        private String ConfigId;
        private String GroupId;
        private String UserId;
        private String Title;
        private String EventTime;
        private String EventEndTime;
        private String Location;
        private String Address;
        private String EventDetails;
        private String IsForecastOn;

        /**
         * Returns the nested forecast object itself, not a copy. It may be null when none was set
         * or none was parcelled.
         */
        public WeatherForecast getWeatherForecast() {
            return WeatherForecast;
        }

        public void setWeatherForecast(WeatherForecast weatherForecast) {
            WeatherForecast = weatherForecast;
        }

        /**
         * The field has the same name as its type. In expressions the name means this field, while
         * WeatherForecast.class in the Parcel constructor still names the type.
         */
        private com.mirivex.groupchat.mvp.data.WeatherForecast WeatherForecast;

        private String Latitude;
        private String Longitude;
        private String IsReminderSet;
        private String ReminderTime;
        private String IsAttendanceSet;
        private String TimeZone;
        private String Reoccurring;
        private String CreatedOn;
        private String ModifiedOn;
        private String Inactive;
        private String APNSProcessed;
        private String IsReleased;
        private String GCMProcessed;
        private String IsProcessed;
        private String CompletedOn;
        private String CustomFieldData;
        private String CSTEventTime;
        private String CSTEventEndTime;
        private String MapType;
        private String Label1;
        private String Value1;
        private String Label2;
        private String Value2;
        private String IsEmailProcessed;
        private String IsAllDay;
        private String UntilDateTime;
        private String CSTUntilDateTime;
        private String DisplayEventTime;
        private String DisplayEventEndTime;
        private String ReminderTimeLabel;
        private String Attendance;
        private String Comments;
        private String OnSiteLocation;
        private String IsNew;
        private String IsIcalEvent;
        private String IcalFeedId;
        private String IcalUID;
        private String IsIcalEventUpdated;
        /**
         * The only numeric field in Event. Its parcel slot sits between IsIcalEventUpdated and
         * EventStatus in both the read and write sequences.
         */
        private long EventTimeStamp;
        private String EventStatus;
        private String EventResult;
        private String Place;
        private String ScoreUs;
        private String ScoreOpponent;
        private String EventResultOn;

        /**
         * Leaves every String and the forecast null and EventTimeStamp at 0, for filling through
         * the setters.
         */
        public Event() {
        }

        /**
         * Reads fields in the same order writeToParcel writes them, one slot per field. Inserting
         * or moving a read here without the matching write shifts every later field, for example
         * putting a Title value into EventTime.
         */
        public Event(Parcel p) {
            EventId = p.readString();
            ConfigId = p.readString();
            GroupId = p.readString();
            UserId = p.readString();
            Title = p.readString();
            EventTime = p.readString();
            EventEndTime = p.readString();
            Location = p.readString();
            Address = p.readString();
            EventDetails = p.readString();
            IsForecastOn = p.readString();
            // readParcelable reads the class name that writeParcelable stored and loads it through
            // the given class loader, so the forecast comes back as its concrete class. A null
            // written by writeParcelable reads back as null.
            WeatherForecast = p.readParcelable(WeatherForecast.class.getClassLoader());
            Latitude = p.readString();
            Longitude = p.readString();
            IsReminderSet = p.readString();
            ReminderTime = p.readString();
            IsAttendanceSet = p.readString();
            TimeZone = p.readString();
            Reoccurring = p.readString();
            CreatedOn = p.readString();
            ModifiedOn = p.readString();
            Inactive = p.readString();
            APNSProcessed = p.readString();
            IsReleased = p.readString();
            GCMProcessed = p.readString();
            IsProcessed = p.readString();
            CompletedOn = p.readString();
            CustomFieldData = p.readString();
            CSTEventTime = p.readString();
            CSTEventEndTime = p.readString();
            MapType = p.readString();
            Label1 = p.readString();
            Value1 = p.readString();
            Label2 = p.readString();
            Value2 = p.readString();
            IsEmailProcessed = p.readString();
            IsAllDay = p.readString();
            UntilDateTime = p.readString();
            CSTUntilDateTime = p.readString();
            DisplayEventTime = p.readString();
            DisplayEventEndTime = p.readString();
            ReminderTimeLabel = p.readString();
            Attendance = p.readString();
            Comments = p.readString();
            OnSiteLocation = p.readString();
            IsNew = p.readString();
            IsIcalEvent = p.readString();
            IcalFeedId = p.readString();
            IcalUID = p.readString();
            IsIcalEventUpdated = p.readString();
            // Read with readLong to match the writeLong in writeToParcel; reading it as a string
            // here would misalign the six fields that follow.
            EventTimeStamp = p.readLong();
            EventStatus = p.readString();
            EventResult = p.readString();
            Place = p.readString();
            ScoreUs = p.readString();
            ScoreOpponent = p.readString();
            EventResultOn = p.readString();

        }

        /**
         * Used by GroupEvents' readTypedList and by any other Parcel read of a single Event to
         * build each record from the stream.
         */
        public static final Creator<Event> CREATOR = new Creator<Event>() {
            @Override
            public Event[] newArray(int i) {
                return new Event[i];
            }

            @Override
            public Event createFromParcel(Parcel parcel) {
                return new Event(parcel);
            }
        };

        /**
         * Each getter and setter below only returns or replaces its field, with no trimming,
         * conversion or null check. The Is-prefixed flags therefore come back as whatever text was
         * stored.
         */
        public String getEventId() {
            return EventId;
        }

        public void setEventId(String eventId) {
            EventId = eventId;
        }

        public String getConfigId() {
            return ConfigId;
        }

        public void setConfigId(String configId) {
            ConfigId = configId;
        }

        public String getGroupId() {
            return GroupId;
        }

        public void setGroupId(String groupId) {
            GroupId = groupId;
        }

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getEventTime() {
            return EventTime;
        }

        public void setEventTime(String eventTime) {
            EventTime = eventTime;
        }

        public String getEventEndTime() {
            return EventEndTime;
        }

        public void setEventEndTime(String eventEndTime) {
            EventEndTime = eventEndTime;
        }

        /**
         * ReminderTime and IsReminderSet are separate strings; nothing here keeps them consistent
         * with each other.
         */
        public String getReminderTime() {
            return ReminderTime;
        }

        public void setReminderTime(String reminderTime) {
            ReminderTime = reminderTime;
        }

        public String getIsReminderSet() {
            return IsReminderSet;
        }

        public void setIsReminderSet(String isReminderSet) {
            IsReminderSet = isReminderSet;
        }

        public String getLocation() {
            return Location;
        }

        public void setLocation(String location) {
            Location = location;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public String getEventDetails() {
            return EventDetails;
        }

        public void setEventDetails(String eventDetails) {
            EventDetails = eventDetails;
        }

        public String getIsForecastOn() {
            return IsForecastOn;
        }

        public void setIsForecastOn(String isForecastOn) {
            IsForecastOn = isForecastOn;
        }


        /**
         * Coordinates are stored as text, so callers must parse them before any numeric use.
         */
        public String getLatitude() {
            return Latitude;
        }

        public void setLatitude(String latitude) {
            Latitude = latitude;
        }

        public String getLongitude() {
            return Longitude;
        }

        public void setLongitude(String longitude) {
            Longitude = longitude;
        }

        public String getIsAttendanceSet() {
            return IsAttendanceSet;
        }

        public void setIsAttendanceSet(String isAttendanceSet) {
            IsAttendanceSet = isAttendanceSet;
        }

        public String getTimeZone() {
            return TimeZone;
        }

        public void setTimeZone(String timeZone) {
            TimeZone = timeZone;
        }

        public String getReoccurring() {
            return Reoccurring;
        }

        public void setReoccurring(String reoccurring) {
            Reoccurring = reoccurring;
        }

        public String getCreatedOn() {
            return CreatedOn;
        }

        public void setCreatedOn(String createdOn) {
            CreatedOn = createdOn;
        }

        public String getModifiedOn() {
            return ModifiedOn;
        }

        public void setModifiedOn(String modifiedOn) {
            ModifiedOn = modifiedOn;
        }

        public String getInactive() {
            return Inactive;
        }

        public void setInactive(String inactive) {
            Inactive = inactive;
        }

        public String getAPNSProcessed() {
            return APNSProcessed;
        }

        public void setAPNSProcessed(String APNSProcessed) {
            this.APNSProcessed = APNSProcessed;
        }

        public String getIsReleased() {
            return IsReleased;
        }

        public void setIsReleased(String isReleased) {
            IsReleased = isReleased;
        }

        public String getGCMProcessed() {
            return GCMProcessed;
        }

        public void setGCMProcessed(String GCMProcessed) {
            this.GCMProcessed = GCMProcessed;
        }

        public String getIsProcessed() {
            return IsProcessed;
        }

        public void setIsProcessed(String isProcessed) {
            IsProcessed = isProcessed;
        }

        public String getCompletedOn() {
            return CompletedOn;
        }

        public void setCompletedOn(String completedOn) {
            CompletedOn = completedOn;
        }

        public String getCustomFieldData() {
            return CustomFieldData;
        }

        public void setCustomFieldData(String customFieldData) {
            CustomFieldData = customFieldData;
        }

        public String getCSTEventTime() {
            return CSTEventTime;
        }

        public void setCSTEventTime(String CSTEventTime) {
            this.CSTEventTime = CSTEventTime;
        }

        public String getCSTEventEndTime() {
            return CSTEventEndTime;
        }

        public void setCSTEventEndTime(String CSTEventEndTime) {
            this.CSTEventEndTime = CSTEventEndTime;
        }

        public String getMapType() {
            return MapType;
        }

        public void setMapType(String mapType) {
            MapType = mapType;
        }

        public String getLabel1() {
            return Label1;
        }

        public void setLabel1(String label1) {
            Label1 = label1;
        }

        public String getValue1() {
            return Value1;
        }

        public void setValue1(String value1) {
            Value1 = value1;
        }

        public String getLabel2() {
            return Label2;
        }

        public void setLabel2(String label2) {
            Label2 = label2;
        }

        public String getValue2() {
            return Value2;
        }

        public void setValue2(String value2) {
            Value2 = value2;
        }

        public String getIsEmailProcessed() {
            return IsEmailProcessed;
        }

        public void setIsEmailProcessed(String isEmailProcessed) {
            IsEmailProcessed = isEmailProcessed;
        }

        public String getIsAllDay() {
            return IsAllDay;
        }

        public void setIsAllDay(String isAllDay) {
            IsAllDay = isAllDay;
        }

        public String getUntilDateTime() {
            return UntilDateTime;
        }

        public void setUntilDateTime(String untilDateTime) {
            UntilDateTime = untilDateTime;
        }

        public String getCSTUntilDateTime() {
            return CSTUntilDateTime;
        }

        public void setCSTUntilDateTime(String CSTUntilDateTime) {
            this.CSTUntilDateTime = CSTUntilDateTime;
        }

        public String getDisplayEventTime() {
            return DisplayEventTime;
        }

        public void setDisplayEventTime(String displayEventTime) {
            DisplayEventTime = displayEventTime;
        }

        public String getDisplayEventEndTime() {
            return DisplayEventEndTime;
        }

        public void setDisplayEventEndTime(String displayEventEndTime) {
            DisplayEventEndTime = displayEventEndTime;
        }

        public String getReminderTimeLabel() {
            return ReminderTimeLabel;
        }

        public void setReminderTimeLabel(String reminderTimeLabel) {
            ReminderTimeLabel = reminderTimeLabel;
        }

        public String getAttendance() {
            return Attendance;
        }

        public void setAttendance(String attendance) {
            Attendance = attendance;
        }

        public String getComments() {
            return Comments;
        }

        public void setComments(String comments) {
            Comments = comments;
        }

        public String getOnSiteLocation() {
            return OnSiteLocation;
        }

        public void setOnSiteLocation(String onSiteLocation) {
            OnSiteLocation = onSiteLocation;
        }

        public String getIsNew() {
            return IsNew;
        }

        public void setIsNew(String isNew) {
            IsNew = isNew;
        }

        public String getIsIcalEvent() {
            return IsIcalEvent;
        }

        public void setIsIcalEvent(String isIcalEvent) {
            IsIcalEvent = isIcalEvent;
        }

        public String getIcalFeedId() {
            return IcalFeedId;
        }

        public void setIcalFeedId(String icalFeedId) {
            IcalFeedId = icalFeedId;
        }

        public String getIcalUID() {
            return IcalUID;
        }

        public void setIcalUID(String icalUID) {
            IcalUID = icalUID;
        }

        public String getIsIcalEventUpdated() {
            return IsIcalEventUpdated;
        }

        public void setIsIcalEventUpdated(String isIcalEventUpdated) {
            IsIcalEventUpdated = isIcalEventUpdated;
        }

        /**
         * Stored as a long, unlike EventTime and the other time fields, which are strings; nothing
         * here derives one from the other.
         */
        public long getEventTimeStamp() {
            return EventTimeStamp;
        }

        public void setEventTimeStamp(long eventTimeStamp) {
            EventTimeStamp = eventTimeStamp;
        }

        public String getEventStatus() {
            return EventStatus;
        }

        public void setEventStatus(String eventStatus) {
            EventStatus = eventStatus;
        }

        public String getEventResult() {
            return EventResult;
        }

        public void setEventResult(String eventResult) {
            EventResult = eventResult;
        }

        public String getPlace() {
            return Place;
        }

        public void setPlace(String place) {
            Place = place;
        }

        public String getScoreUs() {
            return ScoreUs;
        }

        public void setScoreUs(String scoreUs) {
            ScoreUs = scoreUs;
        }

        public String getScoreOpponent() {
            return ScoreOpponent;
        }

        public void setScoreOpponent(String scoreOpponent) {
            ScoreOpponent = scoreOpponent;
        }

        public String getEventResultOn() {
            return EventResultOn;
        }

        public void setEventResultOn(String eventResultOn) {
            EventResultOn = eventResultOn;
        }

        /**
         * Returns 0: the nested WeatherForecast is written as a Parcelable and no file descriptors
         * are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order is the Parcel layout and must match the Event(Parcel) constructor field for
         * field. The flags argument i is not passed on; the forecast is always written with flags
         * 0.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {

            parcel.writeString(EventId);
            parcel.writeString(ConfigId);
            parcel.writeString(GroupId);
            parcel.writeString(UserId);
            parcel.writeString(Title);
            parcel.writeString(EventTime);
            parcel.writeString(EventEndTime);
            parcel.writeString(Location);
            parcel.writeString(Address);
            parcel.writeString(EventDetails);
            parcel.writeString(IsForecastOn);
            // writeParcelable stores the forecast's class name before its contents, which lets the
            // constructor recreate the right class. It also accepts a null forecast.
            parcel.writeParcelable(WeatherForecast,0);
            parcel.writeString(Latitude);
            parcel.writeString(Longitude);
            parcel.writeString(IsReminderSet);
            parcel.writeString(ReminderTime);
            parcel.writeString(IsAttendanceSet);
            parcel.writeString(TimeZone);
            parcel.writeString(Reoccurring);
            parcel.writeString(CreatedOn);
            parcel.writeString(ModifiedOn);
            parcel.writeString(Inactive);
            parcel.writeString(APNSProcessed);
            parcel.writeString(IsReleased);
            parcel.writeString(GCMProcessed);
            parcel.writeString(IsProcessed);
            parcel.writeString(CompletedOn);
            parcel.writeString(CustomFieldData);
            parcel.writeString(CSTEventTime);
            parcel.writeString(CSTEventEndTime);
            parcel.writeString(MapType);
            parcel.writeString(Label1);
            parcel.writeString(Value1);
            parcel.writeString(Label2);
            parcel.writeString(Value2);
            parcel.writeString(IsEmailProcessed);
            parcel.writeString(IsAllDay);
            parcel.writeString(UntilDateTime);
            parcel.writeString(CSTUntilDateTime);
            parcel.writeString(DisplayEventTime);
            parcel.writeString(DisplayEventEndTime);
            parcel.writeString(ReminderTimeLabel);
            parcel.writeString(Attendance);
            parcel.writeString(Comments);
            parcel.writeString(OnSiteLocation);
            parcel.writeString(IsNew);
            parcel.writeString(IsIcalEvent);
            parcel.writeString(IcalFeedId);
            parcel.writeString(IcalUID);
            parcel.writeString(IsIcalEventUpdated);
            // The only writeLong in the sequence; its position after IsIcalEventUpdated must match
            // the readLong in the constructor.
            parcel.writeLong(EventTimeStamp);
            parcel.writeString(EventStatus);
            parcel.writeString(EventResult);
            parcel.writeString(Place);
            parcel.writeString(ScoreUs);
            parcel.writeString(ScoreOpponent);
            // Last slot in the layout: a field added after it must also be read last in the
            // constructor.
            parcel.writeString(EventResultOn);
        }
    }

}
