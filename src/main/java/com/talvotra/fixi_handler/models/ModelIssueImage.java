/*
 * Holds an image row's id, name and type, and writes them to a Parcel and reads them back in a
 * fixed order: int, string, string.
 */
package com.talvotra.fixi_handler.models;

import android.os.Parcel;
import android.os.Parcelable;

/** One row of the image table: its id, the blob name (url) and its type (issueImage or solvedimage). */
public class ModelIssueImage implements Parcelable {

    private int imageId;
    private String imageName;
    private String imageType;

    public ModelIssueImage() {
    }

    /**
     * Must read in writeToParcel's order: the id first, then the name, then the type.
     */
    protected ModelIssueImage(Parcel in) {
        // An id that was never set travels as 0.
        imageId = in.readInt();
        imageName = in.readString();
        imageType = in.readString();
    }

    public int getImageId() { return imageId; }
    public void setImageId(int imageId) { this.imageId = imageId; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public String getImageType() { return imageType; }
    public void setImageType(String imageType) { this.imageType = imageType; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes first so the parcel constructor can read it with readInt before the two
        // strings.
        dest.writeInt(imageId);
        dest.writeString(imageName);
        dest.writeString(imageType);
    }

    /**
     * Android looks up this field to rebuild parcelled instances.
     */
    public static final Creator<ModelIssueImage> CREATOR = new Creator<ModelIssueImage>() {
        public ModelIssueImage createFromParcel(Parcel in) { return new ModelIssueImage(in); }
        public ModelIssueImage[] newArray(int size) { return new ModelIssueImage[size]; }
    };
}
