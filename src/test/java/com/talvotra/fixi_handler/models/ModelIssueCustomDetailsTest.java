/*
 * Checks that a ModelIssueCustomDetails set up for a location sort comes back from an Android
 * Parcel under Robolectric with the same sort type, latitude and longitude.
 */
package com.talvotra.fixi_handler.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelIssueCustomDetailsTest {
    @Test
    public void aLocationSortKeepsItsPositionThroughAParcel() {
        ModelIssueCustomDetails sort = new ModelIssueCustomDetails();
        sort.setIssueSortSelected(true);
        sort.setChildSortType("location");
        sort.setValSortByLat(52.075);
        sort.setValSortByLon(5.115);
        Parcel parcel = Parcel.obtain();
        sort.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data, so it is reset to 0 before
        // the creator reads it back.
        parcel.setDataPosition(0);
        ModelIssueCustomDetails back = (ModelIssueCustomDetails) ModelIssueCustomDetails.CREATOR.createFromParcel(parcel);
        assertEquals("location", back.getChildSortType());
        assertEquals(52.075, back.getValSortByLat(), 0);
        assertEquals(5.115, back.getValSortByLon(), 0);
    }
}
