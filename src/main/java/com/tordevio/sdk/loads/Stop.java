/*
 * Holds one stop on a load: its address and location, contacts, cargo flags and counts, time
 * window, identifiers, actions and a free-form JSON object, plus display state such as expansion
 * and weather and routing data such as routes, truck and route options. Most fields only have
 * getters, and a few setters let UI code change display state, weather, routes, the feedback token
 * and the time an action was triggered. The object moves between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must write and read the fields in
 * exactly the same order, and CREATOR exposes that constructor to the platform.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.Truck;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.List;

public class Stop implements Parcelable {

    /**
     * Boxed so that a missing value stays null; writeValue and readValue keep that null across
     * parceling.
     */
    protected Long stopNumber;
    protected String name;
    protected String address;
    protected String city;
    protected String state;
    protected String postalCode;
    protected String country;
    protected Coordinate location;
    protected Contact accountManager;
    protected Contact contact;
    /**
     * These cargo flags are boxed, and their getters hand back null unchanged, unlike the UI flags
     * below, whose getters turn null into false.
     */
    protected Boolean driverLoadUnload;
    protected Boolean highValue;
    protected Boolean limitCommunication;
    protected Boolean locksRequired;
    protected Boolean sealRequired;
    protected Boolean hazmat;
    protected String billOfLadingNumber;
    protected String specialNotes;
    protected String stopType;
    protected String stopTypeLabel;
    protected String commodityTemperatureRange;
    protected String temperatureSetPoint;
    protected String product;
    protected String runMode;
    protected String purchaseOrder;
    protected Long weight;
    protected Long pieces;
    protected Long pallets;
    protected TimeWindow timeWindow;
    protected List<Identifier> identifiers;
    protected Action[] actions;

    /**
     * Free-form JSON; it is parceled as its string form and parsed again on the way back.
     */
    protected JsonObject custom;

    // UI Properties
    protected Boolean expanded = false;

    // Weather
    protected Boolean showWeather = false;
    /**
     * Set by UI code through setWeatherData; it is parceled with the rest of the stop.
     */
    protected WeatherData weatherData;

    /**
     * The class has no setter for this flag, so apart from subclasses it changes only by reading a
     * parcel.
     */
    protected Boolean showCurrentLocation = false;

    protected Boolean preventNavigation = false;

    /**
     * One string that Stop never interprets; it is parceled as it is.
     */
    protected String routes;
    protected String feedbackToken;
    protected Truck truck;

    protected RouteOptions routeOptions;

    /**
     * Parceled as epoch milliseconds, with 0 meaning that no time was set.
     */
    protected Date actionTriggered;

    /**
     * Leaves every field null except the four UI flags, which start as false.
     */
    public Stop() {
    }

    public Long getStopNumber() {
        return stopNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String nm) {
        name = nm;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String addr) {
        address = addr;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String c) {
        city = c;
    }

    public String getState() {
        return state;
    }

    public void setState(String st) {
        state = st;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String code) {
        postalCode = code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String c) {
        country = c;
    }

    public Coordinate getLocation() {
        return location;
    }

    public void setLocation(Coordinate coord) {
        location = coord;
    }

    public Contact getAccountManager() {
        return accountManager;
    }

    public Contact getContact() {
        return contact;
    }

    public Boolean getDriverLoadUnload() {
        return driverLoadUnload;
    }

    public Boolean getHighValue() {
        return highValue;
    }

    public Boolean getLimitCommunication() {
        return limitCommunication;
    }

    public Boolean getLocksRequired() {
        return locksRequired;
    }

    public Boolean getSealRequired() {
        return sealRequired;
    }

    public Boolean getHazmat() {
        return hazmat;
    }

    public String getBillOfLadingNumber() {
        return billOfLadingNumber;
    }

    public String getSpecialNotes() {
        return specialNotes;
    }

    public String getStopType() {
        return stopType;
    }

    public String getStopTypeLabel() {
        return stopTypeLabel;
    }

    public String getCommodityTemperatureRange() {
        return commodityTemperatureRange;
    }

    public String getTemperatureSetPoint() {
        return temperatureSetPoint;
    }

    public String getProduct() {
        return product;
    }

    public String getRunMode() {
        return runMode;
    }

    public String getPurchaseOrder() {
        return purchaseOrder;
    }

    public Long getWeight() {
        return weight;
    }

    public Long getPieces() {
        return pieces;
    }

    public Long getPallets() {
        return pallets;
    }

    public TimeWindow getTimeWindow() {
        return timeWindow;
    }

    /**
     * Joins the values with plain string concatenation: "Dallas" and "TX" give "Dallas, TX", and a
     * null city gives "null, TX".
     */
    public String getCityState() {
        return getCity() + ", " + getState();
    }

    public List<Identifier> getIdentifiers() {
        return identifiers;
    }

    public JsonObject getCustom() {
        return custom;
    }

    public Action[] getActions() {
        return actions;
    }

    public boolean isExpanded()  {
        // Unboxes the flag and treats null as false, so callers always get a primitive.
        return this.expanded == null ? false : this.expanded.booleanValue();
    }

    public void setExpanded(boolean state) {
        this.expanded = state;
    }

    public boolean isShowWeather()  {
        return this.showWeather == null ? false : this.showWeather.booleanValue();
    }

    public void setShowWeather(boolean state) {
        this.showWeather = state;
    }

    public WeatherData getWeatherData() {
        return this.weatherData;
    }

    public void setWeatherData(WeatherData data) {
        this.weatherData = data;
    }

    public boolean getShowCurrentLocation()  {
        // Treats null as false, like isExpanded.
        return this.showCurrentLocation == null ? false : this.showCurrentLocation.booleanValue();
    }

    public boolean getPreventNavigation() {
        return this.preventNavigation == null ? false : this.preventNavigation.booleanValue();
    }

    public void setRoutes(String list) {
        this.routes = list;
    }

    /**
     * Get the list of routes.
     */
    public String getRoutes() {
        return this.routes;
    }

    public void setFeedbackToken(String token) {
        this.feedbackToken = token;
    }

    public String getFeedbackToken() {
        return this.feedbackToken;
    }

    public Truck getTruck() {
        return this.truck;
    }

    public RouteOptions getRouteOptions() {
        return this.routeOptions;
    }

    public void setActionTriggered(Date triggered) {
        this.actionTriggered = triggered;
    }

    public Date getActionTriggered() {
        return this.actionTriggered;
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format. Every field added or moved here needs
        // the same change in Stop(Parcel), or each later field reads the wrong bytes.
        dest.writeValue(this.stopNumber);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.postalCode);
        dest.writeString(this.country);
        // Nested Parcelables are written with their class name, and Stop(Parcel) reads them back
        // with each type's class loader.
        dest.writeParcelable(this.location, 0);
        dest.writeParcelable(this.accountManager, 0);
        dest.writeParcelable(this.contact, 0);
        dest.writeValue(this.driverLoadUnload);
        dest.writeValue(this.highValue);
        dest.writeValue(this.limitCommunication);
        dest.writeValue(this.locksRequired);
        dest.writeValue(this.sealRequired);
        dest.writeValue(this.hazmat);
        dest.writeString(this.billOfLadingNumber);
        dest.writeString(this.specialNotes);
        dest.writeString(this.stopType);
        dest.writeString(this.stopTypeLabel);
        dest.writeString(this.commodityTemperatureRange);
        dest.writeString(this.temperatureSetPoint);
        dest.writeString(this.product);
        dest.writeString(this.runMode);
        dest.writeString(this.purchaseOrder);
        dest.writeValue(this.weight);
        dest.writeValue(this.pieces);
        dest.writeValue(this.pallets);
        dest.writeParcelable(this.timeWindow, 0);
        // A null list or array is written as a null marker, and createTypedArrayList or
        // createTypedArray returns null for it.
        dest.writeTypedList(this.identifiers);
        dest.writeTypedArray(this.actions, 0);
        dest.writeValue(this.expanded);
        dest.writeValue(this.showWeather);
        dest.writeParcelable(this.weatherData, 0);
        dest.writeValue(this.showCurrentLocation);
        dest.writeValue(this.preventNavigation);
        dest.writeString(this.routes);
        dest.writeString(this.feedbackToken);
        dest.writeParcelable(this.truck, 0);
        dest.writeParcelable(this.routeOptions, 0);
        // Dates go as milliseconds with 0 standing for null. The reader maps 0 back to null, so a
        // Date at epoch millisecond 0 also comes back as null.
        dest.writeLong(this.actionTriggered == null ? 0 : this.actionTriggered.getTime());
        // The JsonObject is written as its JSON text because it is not Parcelable itself.
        dest.writeString(this.custom == null ? null : this.custom.toString());
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. Android reaches this
     * constructor only through CREATOR.
     */
    private Stop(Parcel in) {
        // readValue needs a class loader for boxed types; a null that was written comes back as
        // null.
        this.stopNumber = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.postalCode = in.readString();
        this.country = in.readString();
        this.location = in.readParcelable(Coordinate.class.getClassLoader());
        this.accountManager = in.readParcelable(Contact.class.getClassLoader());
        this.contact = in.readParcelable(Contact.class.getClassLoader());
        this.driverLoadUnload = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.highValue = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.limitCommunication = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.locksRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.sealRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hazmat = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.billOfLadingNumber = in.readString();
        this.specialNotes = in.readString();
        this.stopType = in.readString();
        this.stopTypeLabel = in.readString();
        this.commodityTemperatureRange = in.readString();
        this.temperatureSetPoint = in.readString();
        this.product = in.readString();
        this.runMode = in.readString();
        this.purchaseOrder = in.readString();
        this.weight = (Long) in.readValue(Long.class.getClassLoader());
        this.pieces = (Long) in.readValue(Long.class.getClassLoader());
        this.pallets = (Long) in.readValue(Long.class.getClassLoader());
        this.timeWindow = in.readParcelable(TimeWindow.class.getClassLoader());
        this.identifiers = in.createTypedArrayList(Identifier.CREATOR);
        this.actions = in.createTypedArray(Action.CREATOR);
        this.expanded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.showWeather = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.weatherData = in.readParcelable(WeatherData.class.getClassLoader());
        this.showCurrentLocation = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.preventNavigation = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.routes = in.readString();
        this.feedbackToken = in.readString();
        this.truck = in.readParcelable(Truck.class.getClassLoader());
        this.routeOptions = in.readParcelable(RouteOptions.class.getClassLoader());
        // 0 is the sentinel that writeToParcel uses for a null actionTriggered.
        long temp = in.readLong();
        this.actionTriggered = temp == 0 ? null : new Date(temp);
        String customJson = in.readString();
        // The text came from JsonObject.toString, so it parses back to an object. getAsJsonObject
        // throws IllegalStateException for any other JSON element.
        this.custom = customJson == null ? null : new JsonParser().parse(customJson).getAsJsonObject();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Stop instances and arrays of
     * them.
     */
    public static Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {
        public Stop createFromParcel(Parcel source) {
            return new Stop(source);
        }

        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };
}
