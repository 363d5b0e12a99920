/*
 * Models one load: identifiers, status labels, shipper, consignee and intermediate stops,
 * free-form custom JSON, and attached actions, fields, truck, route options and attachments. It
 * implements Parcelable, so writeToParcel and the private Parcel constructor must handle the same
 * fields in the same order, with sentinel values for nullable numbers, booleans and the trigger
 * date. getStop, getStopCount and isWeatherShown look through shipper, consignee and the stops
 * list, and clearWorkflowActions resets the trigger date on the load and on each of those stops.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.Truck;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Load implements Parcelable {

    protected String id;
    protected String displayIdentifier;
    protected String displayIdentifierTitle;
    protected String loadStatus;
    protected String loadStatusLabel;
    protected String loadStatusTitle;
    protected String pickupTitle;
    protected String documentStatus;
    protected String paymentStatus;
    protected String paymentStatusLabel;
    protected String trailerType;
    protected String orderNumber;
    protected String specialNotes;

    protected Integer mileage;
    protected String truckNumber;
    protected String dispatch;
    protected Integer sort;
    protected Boolean active;
    protected Boolean current;
    protected String customerName;
    protected Stop shipper;
    protected Stop consignee;
    protected List<Stop> stops;
    /**
     * Kept as a general JsonElement, so it may hold a non-object value; getCustom() only exposes
     * it when it is a JSON object.
     */
    protected JsonElement custom;
    protected String[] formCodes;
    protected Action[] actions;
    protected List<Identifier> fields;
    protected Truck truck;
    protected RouteOptions routeOptions;
    protected List<Attachment> attachments;
    protected String stopListLabel;
    /**
     * Set through setActionTriggered, cleared by clearWorkflowActions, and sent through a Parcel
     * as epoch milliseconds.
     */
    protected Date actionTriggered;

    public Load() {

    }

    public String getId() {
        return id;
    }

    public String getDisplayIdentifier() {
        return displayIdentifier;
    }

    public String getDisplayIdentifierTitle() {
        return displayIdentifierTitle;
    }

    public String getLoadStatus() {
        return loadStatus;
    }

    public String getLoadStatusLabel() {
        return loadStatusLabel;
    }

    public String getLoadStatusTitle() {
        return loadStatusTitle;
    }

    public String getPickupTitle() {
        return pickupTitle;
    }

    public String getDocumentStatus() {
        return documentStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPaymentStatusLabel() {
        return paymentStatusLabel;
    }

    public String getTrailerType() {
		return trailerType;
	}

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getSpecialNotes() {
        return specialNotes;
    }

    public Integer getSort() {
        return sort;
    }

    /**
     * Unlike getCurrent, this returns the boxed value as is, so it may be null.
     */
    public Boolean getActive() {
        return active;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Stop getShipper() {
        return shipper;
    }

    public Stop getConsignee() {
        return consignee;
    }

    public String getTruckNumber() {
        return truckNumber;
    }

    public Integer getMileage() {
        return mileage;
    }

    public String getDispatch() {
        return dispatch;
    }

    public List<Stop> getStops() {
        return stops;
    }

    /**
     * Returns the stored object itself when custom is a JSON object. Otherwise it returns a new
     * empty object, and changes to that empty object are not kept on the load.
     */
    public JsonObject getCustom() {
        return custom != null && custom.isJsonObject() ?
                custom.getAsJsonObject() : new JsonObject();
    }

    /**
     * Binds the raw custom JSON to the given class with the caller's Gson instance; returns null
     * only when custom is absent.
     */
    public <T> T getCustom(Class<T> classOfT, Gson gson) {
        return custom != null ? gson.fromJson(custom, classOfT) : null;
    }

    /**
     * A null flag is reported as false, so this never returns null.
     */
    public Boolean getCurrent() {
        return current != null && current;
    }

    public String[] getFormCodes() {
        return formCodes;
    }

    public Action[] getActions() {
        return actions;
    }

    public List<Identifier> getFields() {
        return fields;
    }

    public Truck getTruck() { return truck; }

    public RouteOptions getRouteOptions() { return routeOptions; }

    public List<Attachment> getAttachments() { return this.attachments; }

    public String getStopListLabel() {
        return stopListLabel;
    }

    public void setActionTriggered(Date actionTriggered) {
        this.actionTriggered = actionTriggered;
    }

    public Date getActionTriggered() {
        return this.actionTriggered;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match Load(Parcel) exactly, because a Parcel is read by position with
     * no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayIdentifier);
        dest.writeString(displayIdentifierTitle);
        dest.writeString(loadStatus);
        dest.writeString(loadStatusLabel);
        dest.writeString(loadStatusTitle);
        dest.writeString(pickupTitle);
        dest.writeString(documentStatus);
        dest.writeString(paymentStatus);
        dest.writeString(paymentStatusLabel);
        dest.writeString(trailerType);
        dest.writeString(orderNumber);
        dest.writeString(specialNotes);
        // Writes -1 for a missing mileage, so the reader can turn it back into null.
        if (mileage == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(mileage);
        }
        dest.writeString(truckNumber);
        dest.writeString(dispatch);
        // A null sort is written as 0, and a null active or current is written as false.
        dest.writeInt(sort == null ? 0 : sort);
        // Both flags go in one two-element array: index 0 is active and index 1 is current, the
        // same order the constructor reads them.
        dest.writeBooleanArray(new boolean[] {active != null && active, current != null && current});
        dest.writeString(customerName);
        dest.writeParcelable(shipper, 0);
        dest.writeParcelable(consignee, 0);
        dest.writeTypedList(stops);
        // The custom JSON travels as text and is parsed again on the reading side.
        dest.writeString(new Gson().toJson(custom));
        dest.writeStringArray(formCodes);
        dest.writeTypedArray(actions, 0);
        dest.writeTypedList(fields);
        dest.writeParcelable(truck, 0);
        dest.writeParcelable(routeOptions, 0);
        dest.writeTypedList(attachments);
        dest.writeString(stopListLabel);
        // A missing date is written as 0, which the reader turns back into null.
        dest.writeLong(actionTriggered == null ? 0 : actionTriggered.getTime());
    }

    /**
     * Android uses this to rebuild a Load, or an array of them, from a Parcel.
     */
    public static Creator<Load> CREATOR = new Creator<Load>() {
        @Override
        public Load createFromParcel(Parcel source) {
            return new Load(source);
        }

        @Override
        public Load[] newArray(int size) {
            return new Load[size];
        }
    };

    /**
     * Reads the values back in exactly the order writeToParcel wrote them, undoing each sentinel
     * encoding.
     */
    private Load(Parcel in) {
        id = in.readString();
        displayIdentifier = in.readString();
        displayIdentifierTitle = in.readString();
        loadStatus = in.readString();
        loadStatusLabel = in.readString();
        loadStatusTitle = in.readString();
        pickupTitle = in.readString();
        documentStatus = in.readString();
        paymentStatus = in.readString();
        paymentStatusLabel = in.readString();
        trailerType = in.readString();
        orderNumber = in.readString();
        specialNotes = in.readString();
        mileage = in.readInt();
        // Any negative value becomes null, so a negative mileage does not survive the round trip
        // either.
        if (mileage < 0) mileage = null;
        truckNumber = in.readString();
        dispatch = in.readString();
        // Zero has no sentinel meaning, so a sort that was null before writing comes back as 0,
        // and active and current come back as false, not null.
        sort = in.readInt();
        boolean[] activeAndCurrent = new boolean[2];
        in.readBooleanArray(activeAndCurrent);
        active = activeAndCurrent[0];
        current = activeAndCurrent[1];
        customerName = in.readString();
        shipper = in.readParcelable(Stop.class.getClassLoader());
        consignee = in.readParcelable(Stop.class.getClassLoader());
        stops = new ArrayList<>();
        stops = in.createTypedArrayList(Stop.CREATOR);
        // Any failure to parse the JSON text leaves custom null instead of stopping the rest of
        // the read.
        try {
            custom = new Gson().fromJson(in.readString(), JsonObject.class);
        } catch (Exception e) {
            custom = null;
        }

        formCodes = in.createStringArray();
        actions = in.createTypedArray(Action.CREATOR);
        fields = in.createTypedArrayList(Identifier.CREATOR);
        truck = in.readParcelable(Truck.class.getClassLoader());
        routeOptions = in.readParcelable(RouteOptions.class.getClassLoader());
        attachments = in.createTypedArrayList(Attachment.CREATOR);
        stopListLabel = in.readString();
        long temp = in.readLong();
        // A stored 0 means no date, so a Date at exactly epoch 0 also reads back as null.
        actionTriggered = temp == 0 ? null : new Date(temp);
    }

    /**
     * Checks the consignee first, then the shipper, then each entry of the stops list, and returns
     * the first whose stop number equals the argument, or null. For a consignee numbered 3, a
     * shipper numbered 1 and stops [2], getStop(2L) misses both ends and returns the list entry.
     */
    public Stop getStop(Long stopNumber) {
        Stop stop = null;

        if (consignee != null
                && consignee.getStopNumber() != null
                && consignee.getStopNumber().equals(stopNumber)) {
            stop = consignee;
        } else if (shipper != null
                && shipper.getStopNumber() != null
                && shipper.getStopNumber().equals(stopNumber)) {
            stop = shipper;
        } else if (getStops() != null) {
            // Ends at the first list entry whose number matches.
            for (Stop s : getStops()) {
                if (s.getStopNumber().equals(stopNumber)) {
                    stop = s;
                    break;
                }
            }
        }
        return stop;
    }

    /**
     * Counts the shipper and consignee when present, plus every list entry. For example, both ends
     * plus three list stops gives 5, and an empty load gives 0.
     */
    public int getStopCount() {
        int stopCount = 0;
        if (getShipper() != null) {
            stopCount++;
        }
        if (getConsignee() != null) {
            stopCount++;
        }
        if (getStops() != null) {
            stopCount += getStops().size();
        }
        return stopCount;
    }

    /**
     * Reads the weather flag from only one stop: the shipper if present, otherwise the consignee,
     * otherwise the first list entry. It returns false when there are no stops.
     */
    public boolean isWeatherShown() {
        boolean show = false;
        if (getShipper() != null) {
            show = getShipper().isShowWeather();
        } else if (getConsignee() != null) {
            show =  getConsignee().isShowWeather();
        } else if (getStops() != null && getStops().size() > 0) {
            Stop s = getStops().get(0);
            show =  s.isShowWeather();
        }
        return show;
    }

    /**
     * Clears the trigger date on the load and on every stop it holds, so no stop keeps a stale
     * value after the reset.
     */
    public void clearWorkflowActions() {
        setActionTriggered(null);
        if (getShipper() != null) {
            getShipper().setActionTriggered(null);
        }
        if (getConsignee() != null) {
            getConsignee().setActionTriggered(null);
        }
        if (getStops() != null) {
            for (Stop s : getStops()) {
                s.setActionTriggered(null);
            }
        }
    }
}
