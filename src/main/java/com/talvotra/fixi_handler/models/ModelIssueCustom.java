package com.talvotra.fixi_handler.models;

/**
 * One group of the sort and filter list: 0 sort header, 1 filter header, 2 sort, 3 issue type, 4 issue status.
 */
public class ModelIssueCustom {
    private int groupType;

    public ModelIssueCustom() {
    }

    public ModelIssueCustom(int groupType) {
        this.groupType = groupType;
    }

    public int getGroupType() { return groupType; }
}
