/*
 * Moves issue data between server JSON, the local issue table and the download service.
 * getIssueList turns a Gson array into ModelFixiIssue objects tagged as type 0 or type 1, and
 * insertIntoDataBase stores them, updating ids that exist and creating the rest. readIssuesType
 * reads them back filtered by the flag column that getWhereClause picks, and callServiceDownload
 * starts a download only when that read finds nothing. Each database method builds its own
 * DaoIssue over the application's shared database, so no state is kept between calls.
 */
package com.talvotra.fixi_handler.helpers;

import android.content.ContentValues;
import android.content.Context;

import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.db.dao.DaoIssue;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.service.ServiceDownloadIssues;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class IssueHelpers {

    /**
     * Created on the first getSingleTon call and reused after; the class has no instance fields,
     * so the shared instance only groups the methods.
     */
    private static IssueHelpers issueHelpers = null;

    public static IssueHelpers getSingleTon() {
        if (issueHelpers == null) {
            issueHelpers = new IssueHelpers();
        }
        return issueHelpers;
    }

    /**
     * Types 0 and 1 each read their own stored loading flag; any other type returns false.
     */
    public boolean isIssuesLoading(int type) {
        boolean check = false;
        switch (type) {
            case 0:
                check = PreferenceHelper.getBoolean("PREFERENCE_IS_LOADING_MY_ISSUE");
                break;
            case 1:
                check = PreferenceHelper.getBoolean("PREFERENCE_IS_LOADING_DEPARTMENT_ISSUE");
                break;
        }
        return check;
    }

    public void callServiceDownload(Context context, boolean isRefresh, int type, int issueStatus, int
            catId, double latitude, double longitude, String sortby, String sortorder, int skip) {

        // A refresh deletes every stored issue of all types, not only the requested one, so the
        // read below finds nothing and a download always starts.
        if (isRefresh) {
            DaoIssue daoIssue = new DaoIssue(FixiApplication.getFixiApplicationContext(), ((FixiApplication)
                    FixiApplication.getFixiApplicationContext()).getDbHelperInstance().getSQLiteDatabase());
            daoIssue.deleteAll();
        }
        // Without a refresh, a type that already has stored rows, say three type-0 issues, starts
        // no download; the final empty string goes to the service unchanged.
        List<ModelFixiIssue> mListIsuue = readIssuesType(type);
        if (mListIsuue == null || mListIsuue.isEmpty()) {
            context.startService(ServiceDownloadIssues.getIntent(context, type, issueStatus, catId, latitude,
                    longitude, sortby, sortorder, skip, ""));
        }
    }

    /**
     * read the data from database
     */

    public List<ModelFixiIssue> readIssuesType(int typeIssue) {

        DaoIssue daoIssue;
        daoIssue = new DaoIssue(FixiApplication.getFixiApplicationContext(), ((FixiApplication)
                FixiApplication.getFixiApplicationContext()).getDbHelperInstance().getSQLiteDatabase());
        // Types 0 and 1 add a WHERE on their flag column equal to boolToInt(true); any other type
        // skips the switch and returns every row.
        String sql = "SELECT * FROM " + DaoIssue.TABLE_NAME;
        switch (typeIssue) {
            case 0:
            case 1:
                sql = sql + " WHERE " + getWhereClause(typeIssue);
                break;
        }
        return daoIssue.rawQuery(sql);
    }

    /**
     * insert into db
     */
    public void insertIntoDataBase(Context context, List<ModelFixiIssue> imcModels, int mType) {
        DaoIssue issueDao = new DaoIssue(context, ((FixiApplication)
                FixiApplication.getFixiApplicationContext()).getDbHelperInstance().getSQLiteDatabase());
        for (ModelFixiIssue modelFixiIssue : imcModels) {
            // Ids already stored go to updateImcIssue, which checks existence again and keeps the
            // other list's flag; new ids are created whole.
            if (issueDao.exists(DaoIssue.COLUMN_ISSUE_ID, String.valueOf(modelFixiIssue.getIssueId()))) {
                updateImcIssue(modelFixiIssue, mType);
            } else {
                issueDao.create(modelFixiIssue);
            }
        }
    }


    /**
     * Fields read without a null check must be present and non-null, or Gson throws and the whole
     * list is lost. The counts use toString(), so a JSON string keeps its quotes and a JSON null
     * becomes the text null.
     */
    public List<ModelFixiIssue> getIssueList(JsonArray jsonArray, int type) {
        // The isJsonNull checks still need each key present, since JsonObject.get returns null for
        // a missing member and the check would then throw; only userID is tested with has() first,
        // so it alone may be absent.
        JsonObject jObj;
        List<ModelFixiIssue> imcModels = new ArrayList<>();
        for (int count = 0; count < jsonArray.size(); count++) {
            JsonElement jsonElement = jsonArray.get(count);
            jObj = jsonElement.getAsJsonObject();
            ModelFixiIssue issueUtil = new ModelFixiIssue();
            issueUtil.setIssueId(jObj.get("id").getAsInt());
            issueUtil.setTitle(jObj.get("title").getAsString());
            issueUtil.setLat(jObj.get("latitude").getAsDouble());
            issueUtil.setLon(jObj.get("longitude").getAsDouble());
            issueUtil.setDescription(jObj.get("description").getAsString());
            issueUtil.setAddress(jObj.get("address").getAsString());
            issueUtil.setTotalSupports(jObj.get("totalSupport").toString());
            issueUtil.setCommentsCount(jObj.get("totalComment").toString());
            issueUtil.setStatus(jObj.get("status").getAsInt());
            if (!jObj.get("acknowledgedDate").isJsonNull())
                issueUtil.setAcknowledgeDate(jObj.get("acknowledgedDate").getAsString());
            if (!jObj.get("resolvedDate").isJsonNull())
                issueUtil.setCloseDate(jObj.get("resolvedDate").getAsString());
            issueUtil.setReportedDate(jObj.get("createdDate").getAsString());
            issueUtil.setImageName(jObj.get("imageName").getAsString());
            issueUtil.setCategoryName(jObj.get("Category").getAsString());

            if (!jObj.get("categoryID").isJsonNull())
                issueUtil.setCategoryID(jObj.get("categoryID").getAsInt());

            if (!jObj.get("departmentID").isJsonNull())
                issueUtil.setDepartmentID(jObj.get("departmentID").getAsInt());

            if (!jObj.get("handlerID").isJsonNull())
                issueUtil.setHandlerID(jObj.get("handlerID").getAsInt());


            if (!jObj.get("CategoryInternalName").isJsonNull())
                issueUtil.setCategoryInternalName(jObj.get("CategoryInternalName").getAsString());
            if (!jObj.get("DepartmentName").isJsonNull())
                issueUtil.setDepartmentName(jObj.get("DepartmentName").getAsString());
            if (!jObj.get("handlerName").isJsonNull())
                issueUtil.setHandlerName(jObj.get("handlerName").getAsString());
            if (!jObj.get("handlerEmail").isJsonNull())
                issueUtil.setHandlerEmail(jObj.get("handlerEmail").getAsString());
            if (jObj.has("userID"))
                if (!jObj.get("userID").isJsonNull())
                    issueUtil.setUserId(jObj.get("userID").getAsInt());
            // 0 marks the issue as mine, 1 as department, and any other type sets neither flag.
            if (type == 0)
                issueUtil.setMy(true);
            else if (type == 1) {
                issueUtil.setDepart(true);
            }
            imcModels.add(issueUtil);
        }
        return imcModels;
    }

    /**
     * Updates the issue when its id is stored and creates it otherwise.
     */
    public void updateImcIssue(ModelFixiIssue issueUtil, int type) {

        DaoIssue daoIssue = new DaoIssue(FixiApplication.getFixiApplicationContext(), ((FixiApplication)
                FixiApplication.getFixiApplicationContext()).getDbHelperInstance().getSQLiteDatabase());
        if (daoIssue.exists(DaoIssue.COLUMN_ISSUE_ID, String.valueOf(issueUtil.getIssueId()))) {
            ContentValues contentValues = daoIssue.values(issueUtil);
            // The other list's flag column is left out so it is not overwritten: an issue stored
            // as department that arrives with type 0 keeps its department flag and takes the me
            // value from the model. Any other type leaves out both flags, so only issue fields
            // change.
            if (type == 0) {
                contentValues.remove(DaoIssue.COLUMN_IS_DEPARTMENT);
            } else if (type == 1) {
                contentValues.remove(DaoIssue.COLUMN_IS_ME);
            } else {
                contentValues.remove(DaoIssue.COLUMN_IS_DEPARTMENT);
                contentValues.remove(DaoIssue.COLUMN_IS_ME);
            }
            // The row is chosen by the issue id read back from the values, so the model's id must
            // be among them.
            daoIssue.update(contentValues.getAsString(DaoIssue.COLUMN_ISSUE_ID), contentValues);
        } else {
            daoIssue.create(issueUtil);
        }

    }

    /**
     * Returns a filter for types 0 and 1 and null otherwise; readIssuesType calls it only for 0
     * and 1.
     */
    public String getWhereClause(int type) {

        String whereClause = null;
        switch (type) {
            case 0:
                whereClause = DaoIssue.COLUMN_IS_ME + "=" + BooleanUtils.boolToInt(true);
                break;
            case 1:
                whereClause = DaoIssue.COLUMN_IS_DEPARTMENT + "=" + BooleanUtils.boolToInt(true);
                break;
        }
        return whereClause;
    }


    /**
     * Lenient single-object parse: each field is read only if its key exists, and missing ones
     * stay unset. A key present with JSON null still throws on the getAs reads, except Category,
     * which is checked.
     */
    public ModelFixiIssue jsonToIssueObject(JsonObject jsonObject) {
        ModelFixiIssue issueUtil = new ModelFixiIssue();
        if (jsonObject.has("id")) {
            issueUtil.setIssueId(jsonObject.get("id").getAsInt());
        }
        if (jsonObject.has("title")) {
            issueUtil.setTitle(jsonObject.get("title").getAsString());
        }
        if (jsonObject.has("latitude")) {
            issueUtil.setLat(jsonObject.get("latitude").getAsDouble());
        }
        if (jsonObject.has("longitude")) {
            issueUtil.setLon(jsonObject.get("longitude").getAsDouble());
        }
        if (jsonObject.has("description")) {
            issueUtil.setDescription(jsonObject.get("description").getAsString());
        }
        if (jsonObject.has("address")) {
            issueUtil.setAddress(jsonObject.get("address").getAsString());
        }
        if (jsonObject.has("totalSupport")) {
            issueUtil.setTotalSupports(jsonObject.get("totalSupport").toString());
        }
        // publicComment wins when both keys exist, and with neither the count is the text 0.
        if (jsonObject.has("totalComment") || jsonObject.has("publicComment")) {
            if (jsonObject.has("publicComment")) {
                issueUtil.setCommentsCount(jsonObject.get("publicComment").toString());
            } else if (jsonObject.has("totalComment")) {
                issueUtil.setCommentsCount(jsonObject.get("totalComment").toString());
            }
        } else {
            issueUtil.setCommentsCount("0");

        }

        if (jsonObject.has("status")) {
            issueUtil.setStatus(jsonObject.get("status").getAsInt());
        }
        // Unlike getIssueList, dates use toString here, so a JSON null is stored as the text null
        // and a date string keeps its quotes.
        if (jsonObject.has("acknowledgedDate")) {
            issueUtil.setAcknowledgeDate(jsonObject.get("acknowledgedDate").toString());
        }
        if (jsonObject.has("resolvedDate")) {
            issueUtil.setCloseDate(jsonObject.get("resolvedDate").toString());
        }
        if (jsonObject.has("createdDate")) {
            issueUtil.setReportedDate(jsonObject.get("createdDate").getAsString());
        }
        if (jsonObject.has("imageName")) {
            issueUtil.setImageName(jsonObject.get("imageName").getAsString());
        }
        // A missing Category becomes an empty name, while a present but null one leaves the name
        // unset.
        if (jsonObject.has("Category")) {

            if (!jsonObject.get("Category").isJsonNull()) {
                issueUtil.setCategoryName(jsonObject.get("Category").getAsString());
            }
        } else {
            issueUtil.setCategoryName("");
        }

        return issueUtil;
    }

}
