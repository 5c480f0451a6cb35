/*
 * Shows news items in an expandable list backed by NewsAdapter, with a done button that closes the
 * screen. On creation it stores the id of the most recent item as PREFERENCE_LATEST_NEWS_ID.
 */
package com.talvotra.fixi_handler.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.adapters.NewsAdapter;
import com.talvotra.fixi_handler.helpers.NewsHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.models.NewsItem;

public class ActivityNews extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        ExpandableListView el = (ExpandableListView) findViewById(R.id.news_list);
        NewsAdapter adapter = new NewsAdapter(this);
        el.setAdapter(adapter);
        el.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
               // Returning true consumes the tap, so tapping a group header neither expands nor
               // collapses it.
               return true;
            }
         });
    
        Button done = (Button) findViewById(R.id.news_button_done);
        done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        NewsItem newsItem = NewsHelper.sharedInstance(ActivityNews.this).getMostRecentItem();
    	// With no item the stored id is left unchanged.
    	if (null != newsItem) {
    		Long latestNewsId = newsItem.getId();
    		PreferenceHelper.putLong("PREFERENCE_LATEST_NEWS_ID", latestNewsId);
    	}
    }
}
