// Stand-in for CWAC EndlessAdapter: wraps a list adapter and ends it with a pending row whose showing asks the subclass for more data.
package com.commonsware.cwac.endless;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {
    private final ListAdapter wrapped;
    private View pendingView;
    private boolean keepOnAppending = true;
    private boolean runInBackground = true;

    public EndlessAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /** Fetches more data; true when there may be more after it. Runs off the main thread unless setRunInBackground(false). */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Adds the fetched data to the wrapped adapter, on the main thread. */
    protected abstract void appendCachedData();

    protected abstract View getPendingView(ViewGroup parent);

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    /** Drops the pending row, so that the next time the end shows, more is asked for. */
    public void onDataReady() {
        pendingView = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < wrapped.getCount() ? wrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < wrapped.getCount() ? wrapped.getItemViewType(position) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < wrapped.getCount() && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < wrapped.getCount()) {
            return wrapped.getView(position, convertView, parent);
        }
        if (pendingView == null) {
            pendingView = getPendingView(parent);
            if (runInBackground) {
                new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (!fetch()) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        stopAppending();
                    }
                });
            }
        }
        return pendingView;
    }

    private boolean fetch() {
        try {
            return cacheInBackground();
        } catch (Exception e) {
            return false;
        }
    }

    private void stopAppending() {
        keepOnAppending = false;
        onDataReady();
    }

    private class AppendTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return fetch();
        }

        @Override
        protected void onPostExecute(Boolean more) {
            appendCachedData();
            if (more) onDataReady(); else stopAppending();
        }
    }
}
