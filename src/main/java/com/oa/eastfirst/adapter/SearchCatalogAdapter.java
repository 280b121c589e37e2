/*
 * Filters a fixed full catalog list by a case-insensitive substring of the typed text, and puts
 * the result into the parent adapter's catalogs field. The parent gets a copy at construction, so
 * filtering never changes the full list kept here. performFiltering runs on the Filter's worker
 * thread and only builds a new list. The list swap and the subscribed marking happen in
 * publishResults.
 */
package com.oa.eastfirst.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.oa.eastfirst.domain.SubscribtCatalogInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.view.OnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchView's catalog results: SubscribtCatalogAdapter's rows (with their subscribe button) over
 * the catalogs whose title contains the typed text. A tap on a row hands its
 * SubscribtCatalogInfo to the listener.
 */
public class SearchCatalogAdapter extends SubscribtCatalogAdapter implements Filterable {
    /**
     * The caller's full list; every filter pass reads it from the start.
     */
    private List<SubscribtCatalogInfo> allCatalogs;
    private Filter filter;

    public SearchCatalogAdapter(Context context, List<SubscribtCatalogInfo> catalogs, ArrayList<TitleInfo> userChannels,
                                ArrayList<TitleInfo> otherChannels) {
        // The copy keeps the parent's displayed list apart from allCatalogs, so replacing the
        // shown list never touches the source.
        super(context, new ArrayList<SubscribtCatalogInfo>(catalogs), userChannels, otherChannels);
        this.allCatalogs = catalogs;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        setOnActionListener(listener);
    }

    @Override
    public Filter getFilter() {
        // One Filter per adapter, created on first use.
        if (filter == null) {
            filter = new CatalogFilter();
        }
        return filter;
    }

    class CatalogFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Null or blank text matches every catalog. Example: " Eco " becomes "eco" and matches
            // the title "Economy".
            String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
            List<SubscribtCatalogInfo> matches = new ArrayList<SubscribtCatalogInfo>();
            for (SubscribtCatalogInfo info : allCatalogs) {
                // A null title never matches non-empty text.
                if (text.length() == 0 || (info.getTitle() != null && info.getTitle().toLowerCase().contains(text))) {
                    matches.add(info);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The parent's list is replaced by a new list on each pass; allCatalogs itself is not
            // altered.
            catalogs = (List<SubscribtCatalogInfo>) results.values;
            // A catalog already among the user's channels shows the cancel button.
            for (SubscribtCatalogInfo info : catalogs) {
                if (AppUtils.findTitleIndex(subscribedTitles, info.getTitle()) != -1) {
                    // Only ever sets 1, never clears it. These are the same objects as in
                    // allCatalogs, so the mark stays for later filter passes.
                    info.setSubscribt(1);
                }
            }
            notifyDataSetChanged();
        }
    }
}
