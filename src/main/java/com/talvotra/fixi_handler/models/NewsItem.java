package com.talvotra.fixi_handler.models;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;

/**
 * One release in news.json: its version and build, date, whether it must be shown, and its changes.
 */
public class NewsItem {
    private long id;
    private String version;
    private String build;
    private boolean forced;
    private Date date;
    private List<String> changes;

    /**
     * "1.2 (7)" for version 1.2 build 7, or the version alone without a build.
     */
    public static String formatVersionAndString(String version, String build) {
        return TextUtils.isEmpty(build) ? version : version + " (" + build + ")";
    }

    public String getVersionAndBuild() {
        return formatVersionAndString(version, build);
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public void setVersion(String version) { this.version = version; }
    public void setBuild(String build) { this.build = build; }
    public boolean isForced() { return forced; }
    public void setForced(boolean forced) { this.forced = forced; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public List<String> getChanges() { return changes; }
    public void setChanges(List<String> changes) { this.changes = changes; }
}
