/*
 * Holds one issue as parsed from a server response, with Gson mapping each JSON key named in
 * @SerializedName onto a field. The same object moves between Android components as a Parcelable,
 * where writeToParcel and readParcel must handle the fields in one identical order. It is stored
 * through the DbModel interface, which takes its table name and create statement from DaoIssue and
 * its primary key from issueId. Identity is the issue id alone: equals, hashCode and getPrimaryKey
 * all use it, so two copies of one issue with different details count as the same.
 */
package com.talvotra.fixi_handler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvotra.fixi_handler.db.DbModel;
import com.talvotra.fixi_handler.db.dao.DaoIssue;
import com.talvotra.fixi_handler.helpers.BooleanHelper;
import com.google.gson.annotations.SerializedName;

/**
 * ModelIssue helps to see and parse parameter from server response
 */
public class ModelFixiIssue implements Parcelable, DbModel{

    /**
     * Server id of the issue and the sole input to equals, hashCode, toString and getPrimaryKey,
     * so changing it on an object already in a set or map breaks lookups.
     */
    @SerializedName("id")
    private int issueId;

    @SerializedName("userID")
    private int userId;

    @SerializedName("title")
    private String title;

    @SerializedName("latitude")
    private double lat;

    @SerializedName("longitude")
    private double lon;

    @SerializedName("description")
    private String description;

    @SerializedName("address")
    private String address;

    /**
     * Support and comment counts arrive as strings, not numbers, so callers must parse them before
     * doing arithmetic.
     */
    @SerializedName("totalSupport")
    private String totalSupports;

    @SerializedName("totalComment")
    private String commentsCount;

    /**
     * Numeric status code taken straight from the response; this class gives the values no
     * meaning.
     */
    @SerializedName("status")
    private int status;

    /**
     * The three dates are kept as the raw strings from the server. Nothing here parses them or
     * checks their format, and a key missing from the response leaves the field null.
     */
    @SerializedName("createdDate")
    private String reportedDate;

    @SerializedName("acknowledgedDate")
    private String acknowledgeDate;

    @SerializedName("resolvedDate")
    private String closeDate;

    @SerializedName("imageName")
    private String imageName;

    @SerializedName("CategoryInternalName")
    private String categoryInternalName;

    @SerializedName("CategoryName")
    private String categoryName;

    @SerializedName("categoryID")
    private int categoryID;

    @SerializedName("departmentID")
    private int departmentID;

    @SerializedName("DepartmentName")
    private String departmentName;

    @SerializedName("handlerID")
    private int handlerID;

    @SerializedName("handlerName")
    private String handlerName;

    @SerializedName("handlerEmail")
    private String handlerEmail;

    private boolean isMy = false;

    private boolean isDepart = false;



    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getIssueId() {
        return issueId;
    }

    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTotalSupports() {
        return totalSupports;
    }

    public void setTotalSupports(String supports) {
        this.totalSupports = supports;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReportedDate() {
        return reportedDate;
    }

    public void setReportedDate(String reportedDate) {
        this.reportedDate = reportedDate;
    }

    public String getAcknowledgeDate() {
        return acknowledgeDate;
    }

    public void setAcknowledgeDate(String acknowledgeDate) {
        this.acknowledgeDate = acknowledgeDate;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getCategoryInternalName() {
        return categoryInternalName;
    }

    public void setCategoryInternalName(String categoryInternalName) {
        this.categoryInternalName = categoryInternalName;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(int departmentID) {
        this.departmentID = departmentID;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public int getHandlerID() {
        return handlerID;
    }

    public void setHandlerID(int handlerID) {
        this.handlerID = handlerID;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String getHandlerEmail() {
        return handlerEmail;
    }

    public void setHandlerEmail(String handlerEmail) {
        this.handlerEmail = handlerEmail;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isMy() {
        return isMy;
    }

    public void setMy(boolean isMy) {
        this.isMy = isMy;
    }

    public boolean isDepart() {
        return isDepart;
    }

    public void setDepart(boolean isDepart) {
        this.isDepart = isDepart;
    }

    /**
     * The hash is the issue id itself, which matches equals, so every issue with id 7 lands in the
     * same bucket whatever its other fields hold.
     */
    @Override
    public int hashCode() {
        return issueId;
    }

    /**
     * Equal only to another ModelFixiIssue with the same issueId; null or any other type fails
     * instanceof and gives false.
     */
    @Override
    public boolean equals(Object o) {

        if (o instanceof ModelFixiIssue) {
            ModelFixiIssue imcUtil = (ModelFixiIssue) o;
            return imcUtil.issueId == this.issueId;

        }
        return false;
    }

    @Override
    public String toString() {
        // Shows only the id, so issueId 42 gives "Issue Id: 42".
        return "Issue Id: " + String.valueOf(issueId) ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that readParcel reads back one for one. Adding, removing
     * or reordering a field here without the same change there shifts every later value into the
     * wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.issueId);
        dest.writeInt(this.userId);
        dest.writeString(this.title);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeString(this.description);
        dest.writeString(this.address);
        dest.writeString(this.totalSupports);
        dest.writeString(this.commentsCount);
        dest.writeInt(this.status);
        dest.writeString(this.reportedDate);
        dest.writeString(this.acknowledgeDate);
        dest.writeString(this.closeDate);
        dest.writeString(this.imageName);
        // Here categoryName comes before categoryID and categoryInternalName, unlike the field
        // declarations; readParcel follows this order, not the declaration order.
        dest.writeString(this.categoryName);
        dest.writeInt(this.categoryID);
        dest.writeString(this.categoryInternalName);
        dest.writeInt(this.departmentID);
        dest.writeString(this.departmentName);
        dest.writeInt(this.handlerID);
        dest.writeString(this.handlerName);
        dest.writeString(this.handlerEmail);
        // Each flag is stored as an int via BooleanHelper.boolToInt and restored with intToBool in
        // readParcel.
        dest.writeInt(BooleanHelper.boolToInt(this.isMy));
        dest.writeInt(BooleanHelper.boolToInt(this.isDepart));
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModelFixiIssue createFromParcel(Parcel in) {
            return new ModelFixiIssue(in);
        }

        public ModelFixiIssue[] newArray(int size) {
            return new ModelFixiIssue[size];
        }
    };

    /**
     * Private, so that rebuilding from a Parcel goes only through CREATOR.
     */
    private ModelFixiIssue(Parcel in) {
        readParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel writes, including the two trailing flags encoded as
     * ints.
     */
    private void readParcel(Parcel in){
        issueId = in.readInt();
        userId = in.readInt();
        title = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        description = in.readString();
        address = in.readString();
        totalSupports = in.readString();
        commentsCount = in.readString();
        status = in.readInt();
        reportedDate = in.readString();
        acknowledgeDate = in.readString();
        closeDate = in.readString();
        imageName = in.readString();
        categoryName = in.readString();
        categoryID = in.readInt();
        categoryInternalName = in.readString();
        departmentID = in.readInt();
        departmentName = in.readString();
        handlerID = in.readInt();
        handlerName = in.readString();
        handlerEmail = in.readString();
        isMy = BooleanHelper.intToBool(in.readInt());
        isDepart = BooleanHelper.intToBool(in.readInt());
    }

    /**
     * Leaves every field at its default (0, 0.0, null, false) for Gson or callers to fill.
     */
    public ModelFixiIssue() {
    }

    /**
     * Both DbModel table methods return constants from DaoIssue, the same for every instance.
     */
    @Override
    public String getTableName() {
        return DaoIssue.TABLE_NAME;
    }

    @Override
    public String getCreateStatement() {
        return DaoIssue.CREATE_TABLE;
    }

    @Override
    public String getPrimaryKey() {
        // The primary key is the id as text, so issueId 42 gives "42".
        return String.valueOf(issueId);
    }
}
