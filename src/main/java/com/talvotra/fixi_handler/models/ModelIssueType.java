/*
 * Holds a category's id, title and a selection flag, and sends them through a Parcel in the order
 * int, string, int. The CREATOR fills a blank instance instead of calling a parcel constructor.
 */
package com.talvotra.fixi_handler.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An issue category of a municipality. Equality stays that of the object, so the selected flag
 * never moves it in a HashMap.
 */
public class ModelIssueType implements Parcelable {

    /**
     * Reads in writeToParcel's order, setting the private fields directly.
     */
    public static final Creator<ModelIssueType> CREATOR = new Creator<ModelIssueType>() {
        public ModelIssueType createFromParcel(Parcel in) {
            ModelIssueType type = new ModelIssueType();
            type.categoryId = in.readInt();
            type.title = in.readString();
            // The flag travels as an int; any nonzero value reads as selected.
            type.userSelected = in.readInt() != 0;
            return type;
        }

        public ModelIssueType[] newArray(int size) {
            return new ModelIssueType[size];
        }
    };
    private int categoryId;
    private String title;
    /**
     * A toggle that the UI can flip in place, without replacing the object.
     */
    private boolean userSelected;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUserSelected() {
        return userSelected;
    }

    public void setUserSelected(boolean userSelected) {
        this.userSelected = userSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the format the CREATOR reads back.
        dest.writeInt(categoryId);
        dest.writeString(title);
        // true is written as 1 and false as 0.
        dest.writeInt(userSelected ? 1 : 0);
    }
}
