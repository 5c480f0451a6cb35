/*
 * Loads news items from the news.json asset and answers whether any must be shown or are new. The
 * constructor reads and parses the file once, building NewsItem objects sorted newest first, and
 * later queries read only that array. shouldForceShow checks for any forced item,
 * getMostRecentItem takes the first, and isUpdateAvailable compares its id with the one stored
 * under PREFERENCE_LATEST_NEWS_ID. If parsing fails the array stays null and the queries report
 * nothing.
 */
package com.talvotra.fixi_handler.helpers;

import android.content.Context;

import com.talvotra.fixi_handler.models.NewsItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsHelper {
    private Context context;
    private NewsItem[] newsItems;
    /**
     * Built by the first sharedInstance call with that call's context; later contexts are ignored
     * and the file is never read again.
     */
    private static NewsHelper mInstance = null;

    public NewsItem[] getNewsItems() {
        return newsItems;
    }

    public static NewsHelper sharedInstance(Context _context) {
        if (mInstance == null) {
            mInstance = new NewsHelper(_context);
        }
        return mInstance;
    }

    public NewsHelper(Context _context) {
        super();
        context = _context;
        loadNews();
    }

    private String loadNewsJSONFromAsset()
    {
        String json = null;
        try {

            InputStream is = context.getAssets().open("news.json");

            // The asset length is taken from available() and read in a single call into a buffer
            // of that size.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {

            ex.printStackTrace();

            return null;

        }
        return json;
    }

    private void loadNews() {
        try {

            // build, forced and date are optional, but a missing id, version or changes key throws
            // JSONException, caught below, which leaves newsItems null so nothing is loaded.
            JSONArray _items = new JSONArray(loadNewsJSONFromAsset());
            NewsItem[] _newsItems = new NewsItem[_items.length()];
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);

            for (int index = 0; index < _items.length(); index++) {
                JSONObject _item = _items.getJSONObject(index);
                NewsItem newsItem = new NewsItem();
                newsItem.setId(_item.getLong("id"));
                if (_item.has("build")) {
                    newsItem.setBuild(_item.getString("build"));
                }
                newsItem.setVersion(_item.getString("version"));
                if (_item.has("forced")) {
                    newsItem.setForced(_item.getBoolean("forced"));
                }
                if (_item.has("date")) {
                    // Convert seconds into milliseconds
                    Long timestamp = _item.getLong("date");
                    // The value is in seconds, so 60 becomes 60000 milliseconds; the calendar is
                    // reused, but getTime returns a new Date each time.
                    cal.setTimeInMillis(timestamp * 1000L);
                    newsItem.setDate(cal.getTime());
                }
                JSONArray _changes = _item.getJSONArray("changes");
                if (_changes != null) {
                    ArrayList<String> changes = new ArrayList<>();
                    for (int cIndex = 0; cIndex < _changes.length(); cIndex++) {
                        String _change = _changes.getString(cIndex);
                        changes.add(_change);
                    }
                    newsItem.setChanges(changes);
                }
                _newsItems[index] = newsItem;
            }
            // Two dated items order by date, newest first; if either lacks a date the pair is
            // ordered by id, highest first, so ids 5 and 3 give 5 then 3.
            Arrays.sort(_newsItems, new Comparator<NewsItem>() {
                @Override
                public int compare(NewsItem item1, NewsItem item2) {
                    if (item1.getDate() != null && item2.getDate() != null) {
                        // Compare in descending order so that most recent item
                        // is on top of the list
                        return item2.getDate().compareTo(item1.getDate());
                    }
                    // Compare on IDs instead (highest ID = newest item)
                    return Long.compare(item2.getId(), item1.getId());
                }
            });
            newsItems = _newsItems;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean shouldForceShow()
    {
        if (newsItems != null) {
            for (NewsItem item : newsItems) {
                if (item.isForced()) {
                    return true;
                }
            }
        }
        return false;
    }

    public NewsItem getMostRecentItem()
    {
        // Index 0 is newest because of the sort in loadNews; null comes back when nothing loaded
        // or the array was empty.
        if (newsItems != null && newsItems.length > 0) {
            // Items are already sorted at this point
            return newsItems[0];
        }
        return null;
    }

    public boolean isUpdateAvailable() {
        NewsItem latest = getMostRecentItem();
        // Any difference counts, not only a higher id: stored 4 with newest 5 gives true, and
        // stored 5 gives false.
        if (latest != null && PreferenceHelper.getLong("PREFERENCE_LATEST_NEWS_ID") != latest.getId()) {

            return true;

        }
        return false;
    }

}
