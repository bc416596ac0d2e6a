package com.selvirex.selvirex.adapters;

import android.content.Context;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.models.Feed;

/**
 * Backs the list of saved feeds: the rows of LikedFeedsAdapter, showing when each feed was saved.
 */
public class SavedFeedsAdapter extends LikedFeedsAdapter {

    public SavedFeedsAdapter(Context context) {
        super(context);
    }

    /**
     * Each row's time is when the feed was saved, shown under R.string.saved_at.
     */
    @Override
    protected String timeOf(Feed feed) {
        return feed.getSavedTime();
    }

    @Override
    protected int timeLabel() {
        return R.string.saved_at;
    }
}
