/*
 * Carries a photo's id and path between screens as a Parcelable. writeToParcel writes the id and
 * then the path, and CREATOR reads them back in that same order. The two must stay in step, or the
 * fields are read back wrongly.
 */
package com.talvotra.fixi_handler.galleryfixi.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One photo: its media store id and its file path (or URL). */
public class PhotoInfo implements Parcelable {

    private int photoId;
    private String photoPath;

    public PhotoInfo() {
    }

    public PhotoInfo(int photoId, String photoPath) {
        this.photoId = photoId;
        this.photoPath = photoPath;
    }

    public int getPhotoId() { return photoId; }
    public void setPhotoId(int photoId) { this.photoId = photoId; }
    public String getPhotoPath() { return photoPath; }
    public void setPhotoPath(String photoPath) { this.photoPath = photoPath; }

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photoId);
        dest.writeString(photoPath);
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        // The reads run in the order that writeToParcel writes: the int first, then the string.
        public PhotoInfo createFromParcel(Parcel in) { return new PhotoInfo(in.readInt(), in.readString()); }
        public PhotoInfo[] newArray(int size) { return new PhotoInfo[size]; }
    };
}
