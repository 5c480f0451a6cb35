/*
 * Carries a comment's seven fields and flattens them into a Parcel, so it can be put into an
 * Intent or a Bundle. The parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.talvotra.fixi_handler.models;

import android.os.Parcel;
import android.os.Parcelable;

/** One comment of an issue, as the comment calls return it. */
public class ModelComment implements Parcelable {

    private String name;
    private String description;
    private String createdDate;
    private String commentType;
    private String imageName;
    private String imageUrl;
    /**
     * Parcel has no boolean write here, so this field travels as one byte.
     */
    private boolean isPublic;

    public ModelComment() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means
     * changing both methods in step, or every later value shifts.
     */
    protected ModelComment(Parcel in) {
        name = in.readString();
        description = in.readString();
        createdDate = in.readString();
        commentType = in.readString();
        imageName = in.readString();
        imageUrl = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 that is written.
        isPublic = in.readByte() != 0;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCreatedDate() { return createdDate; }
    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }
    public String getCommentType() { return commentType; }
    public void setCommentType(String commentType) { this.commentType = commentType; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public boolean isPublic() { return isPublic; }
    public void setPublic(boolean isPublic) { this.isPublic = isPublic; }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the parcel constructor reads back.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(createdDate);
        dest.writeString(commentType);
        dest.writeString(imageName);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (isPublic ? 1 : 0));
    }

    /**
     * Android uses this static field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ModelComment> CREATOR = new Creator<ModelComment>() {
        public ModelComment createFromParcel(Parcel in) { return new ModelComment(in); }
        public ModelComment[] newArray(int size) { return new ModelComment[size]; }
    };
}
