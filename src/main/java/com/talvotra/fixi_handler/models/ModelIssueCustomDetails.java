/*
 * Carries one set of issue list choices and passes them between Android components as a
 * Parcelable. The choices are a status, an issue type, a sort type with titles, a reference
 * longitude and latitude, and three flags for which of these are selected. writeToParcel and
 * readParcel use one shared field order, and equality and hashing rest on childIssueTypeId alone.
 */
package com.talvotra.fixi_handler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvotra.fixi_handler.helpers.BooleanHelper;

public class ModelIssueCustomDetails implements Parcelable {

    /**
     * Static CREATOR that Android uses to rebuild instances. It calls the private Parcel
     * constructor, and newArray only makes an empty array.
     */
    public static final Creator CREATOR = new Creator() {
        public ModelIssueCustomDetails createFromParcel(Parcel in) {
            return new ModelIssueCustomDetails(in);
        }

        public ModelIssueCustomDetails[] newArray(int size) {
            return new ModelIssueCustomDetails[size];
        }
    };
    private int childIssueStatus;
    private String childIssueStatusTitle;
    private String childSortType;
    private int childIssueTypeId;
    private String childIssueTypeName;
    /**
     * Three independent flags; nothing here stops more than one of them from being true at once.
     */
    private boolean isIssueTypeSelected;
    private boolean isIssueStatusSelected;
    private boolean isIssueSortSelected;
    private String childSortTypeTitle;
    /**
     * Reference coordinates stored with a sort choice; this class does no distance math with them.
     */
    private double valSortByLon;
    private double valSortByLat;

    /**
     * The public no-arg constructor leaves ints and doubles at 0, strings null and flags false.
     */
    public ModelIssueCustomDetails() {
    }

    private ModelIssueCustomDetails(Parcel in) {
        readParcel(in);
    }

    /**
     * The order must mirror writeToParcel exactly: status int, two strings, type id, type name,
     * three flags as ints, sort title, then longitude before latitude.
     */
    private void readParcel(Parcel in) {

        this.childIssueStatus = in.readInt();
        this.childIssueStatusTitle = in.readString();
        this.childSortType = in.readString();
        this.childIssueTypeId = in.readInt();
        this.childIssueTypeName = in.readString();
        this.isIssueTypeSelected = BooleanHelper.intToBool(in.readInt());
        this.isIssueStatusSelected = BooleanHelper.intToBool(in.readInt());
        this.isIssueSortSelected = BooleanHelper.intToBool(in.readInt());
        this.childSortTypeTitle = in.readString();
        this.valSortByLon = in.readDouble();
        this.valSortByLat = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.childIssueStatus);
        dest.writeString(this.childIssueStatusTitle);
        dest.writeString(this.childSortType);
        dest.writeInt(this.childIssueTypeId);
        dest.writeString(this.childIssueTypeName);
        // Flags are written as ints via boolToInt in the order type, status, sort, which matches
        // readParcel.
        dest.writeInt(BooleanHelper.boolToInt(isIssueTypeSelected));
        dest.writeInt(BooleanHelper.boolToInt(isIssueStatusSelected));
        dest.writeInt(BooleanHelper.boolToInt(isIssueSortSelected));
        dest.writeString(this.childSortTypeTitle);
        // Longitude is written before latitude, and readParcel reads them back in that same order.
        dest.writeDouble(this.valSortByLon);
        dest.writeDouble(this.valSortByLat);
    }

    /**
     * Hash and equality both use only childIssueTypeId, so two objects with type id 3 but a
     * different status or sort count as equal, and a HashSet keeps just one of them.
     */
    @Override
    public int hashCode() {
        return childIssueTypeId;
    }

    @Override
    public boolean equals(Object o) {

        // Any object that is not a ModelIssueCustomDetails, including null, fails instanceof and
        // gives false.
        if (o instanceof ModelIssueCustomDetails) {
            ModelIssueCustomDetails imcUtil = (ModelIssueCustomDetails) o;
            return imcUtil.childIssueTypeId == this.childIssueTypeId;

        }
        return false;
    }

    @Override
    public String toString() {
        return "child Issue Id: " + String.valueOf(childIssueTypeId);
    }

    public boolean isIssueStatusSelected() {
        return isIssueStatusSelected;
    }

    public void setIssueStatusSelected(boolean isIssueStatusSelected) {
        this.isIssueStatusSelected = isIssueStatusSelected;
    }

    public boolean isIssueTypeSelected() {
        return isIssueTypeSelected;
    }

    public void setIssueTypeSelected(boolean isIssueTypeSelected) {
        this.isIssueTypeSelected = isIssueTypeSelected;
    }

    public int getChildIssueStatus() {
        return childIssueStatus;
    }

    public void setChildIssueStatus(int childIssueStatus) {
        this.childIssueStatus = childIssueStatus;
    }

    public String getChildSortType() {
        return childSortType;
    }

    public void setChildSortType(String childSortType) {
        this.childSortType = childSortType;
    }

    /**
     * Getter for the sort flag, named without the "is" prefix that the other two flag getters use.
     */
    public boolean issueSortSelected() {
        return isIssueSortSelected;
    }

    public void setIssueSortSelected(boolean issueSortSelected) {
        isIssueSortSelected = issueSortSelected;
    }

    public String getChildIssueStatusTitle() {
        return childIssueStatusTitle;
    }

    public void setChildIssueStatusTitle(String childIssueStatusTitle) {
        this.childIssueStatusTitle = childIssueStatusTitle;
    }

    public int getChildIssueTypeId() {
        return childIssueTypeId;
    }

    public void setChildIssueTypeId(int childIssueTypeId) {
        this.childIssueTypeId = childIssueTypeId;
    }

    public String getChildIssueTypeName() {
        return childIssueTypeName;
    }

    public void setChildIssueTypeName(String childIssueTypeName) {
        this.childIssueTypeName = childIssueTypeName;
    }

    public String getChildSortTypeTitle() {
        return childSortTypeTitle;
    }

    public void setChildSortTypeTitle(String childSortTypeTitle) {
        this.childSortTypeTitle = childSortTypeTitle;
    }

    public double getValSortByLon() {
        return valSortByLon;
    }

    public void setValSortByLon(double valSortByLon) {
        this.valSortByLon = valSortByLon;
    }

    public double getValSortByLat() {
        return valSortByLat;
    }

    public void setValSortByLat(double valSortByLat) {
        this.valSortByLat = valSortByLat;
    }
}
