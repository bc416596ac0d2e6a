/*
 * Supplies feed tiles to a grid. A tile shows the feed's picture when it has a picture URL.
 * Otherwise it shows the thumbnail with a video mark, or just a placeholder. Tapping the tile or
 * its video mark looks up the feed's author in Commons.homeActivity.users and stores the author in
 * Commons.user. It then opens UserFeedsActivity with the feed id as an extra. setDatas and filter
 * keep a source list and a visible copy, and filter narrows the copy by user name.
 */
package com.selvirex.selvirex.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.main.UserFeedsActivity;
import com.selvirex.selvirex.models.Feed;
import com.selvirex.selvirex.models.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FeedGridListAdapter extends BaseAdapter {
    /**
     * Views of one tile, cached in the tile's tag for recycling.
     */
    class CustomHolder {
        ImageView feedPicture;
        ProgressBar progressBar;
        ImageButton videoMark;
    }

    private Context _context = null;
    private ArrayList<Feed> _datas = new ArrayList<>();
    private ArrayList<Feed> _alldatas = new ArrayList<>();

    public FeedGridListAdapter(Context context) {
        _context = context;
    }

    /**
     * Keeps the caller's list as the filter source and copies it for display; the caller must call
     * notifyDataSetChanged.
     */
    public void setDatas(ArrayList<Feed> items) {
        _alldatas = items;
        _datas.clear();
        _datas.addAll(_alldatas);
    }

    @Override
    public int getCount() {
        return _datas.size();
    }

    @Override
    public Object getItem(int position) {
        return _datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView( int pos, View view, ViewGroup parent) {

        final View v;
        final CustomHolder holder;

        // Inflates only when there is no recycled tile; otherwise the holder comes back from the
        // tag.
        if( view == null ) {
            holder = new CustomHolder();
            LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.feed_grid_item, parent, false);
            holder.feedPicture = v.findViewById(R.id.feedPicture);
            holder.videoMark = v.findViewById(R.id.videomark);
            holder.progressBar = v.findViewById(R.id.progressBar);
            v.setTag(holder);
        }
        else {
            holder = (CustomHolder) view.getTag();
            v = view;
        }

        // pos indexes the filtered list.
        final Feed entity = _datas.get(pos);

        // set picture
        if (entity.getPictureUrl().length() > 0) {
            // A non-empty picture URL wins over the thumbnail. Both URLs must be non-null, since
            // length() is called on them.
            Picasso.with(_context)
                    .load(entity.getPictureUrl())
                    .error(R.drawable.noresult)
                    .placeholder(R.drawable.noresult)
                    .into(holder.feedPicture, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
            // Hidden right away because a recycled tile may have shown the mark for a video.
            holder.videoMark.setVisibility(View.GONE);

        }
        else if(entity.getThumbUrl().length() > 0){
            // Reached only when the picture URL is empty; such feeds are shown as videos through
            // their thumbnail.
            Picasso.with(_context)
                    .load(entity.getThumbUrl())
                    .error(R.drawable.noresult)
                    .placeholder(R.drawable.noresult)
                    .into(holder.feedPicture, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            // The mark appears only once loading ends, on success or on error, so
                            // it also covers the error image.
                            holder.videoMark.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.videoMark.setVisibility(View.VISIBLE);
                        }
                    });

        }
        else {
            // Neither picture nor thumbnail: the placeholder, without a recycled tile's image.
            Picasso.with(_context).load((String) null).placeholder(R.drawable.noresult).into(holder.feedPicture);
            // No load callback will fire here, so the spinner is hidden directly.
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.videoMark.setVisibility(View.GONE);
        }

        // Tapping the video mark does the same as tapping the tile below.
        holder.videoMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set user for user detail page
                if(Commons.homeActivity.users.size() > 0) {
                    // Linear search that stops at the first user whose id matches the feed's
                    // author. With no match, Commons.user keeps whatever it held before.
                    for (User user : Commons.homeActivity.users) {
                        if (user.get_idx() == entity.getUserId()) {
                            Commons.user = user;
                            break;
                        }
                    }
                }
                Intent intent = new Intent(_context, UserFeedsActivity.class);
                // The feed id travels as a string extra under "feed_id"; an idx of 42 is sent as
                // "42".
                intent.putExtra("feed_id", String.valueOf(entity.getIdx()));
                _context.startActivity(intent);
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set user for user detail page
                if(Commons.homeActivity.users.size() > 0) {
                    // Same author lookup as the video mark handler, so both entry points set
                    // Commons.user the same way.
                    for (User user : Commons.homeActivity.users) {
                        if (user.get_idx() == entity.getUserId()) {
                            Commons.user = user;
                            break;
                        }
                    }
                }
                Intent intent = new Intent(_context, UserFeedsActivity.class);
                intent.putExtra("feed_id", String.valueOf(entity.getIdx()));
                _context.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Lowercases the query and rebuilds the visible list. An empty query restores every feed;
     * otherwise only user names are matched, by case-insensitive substring.
     */
    public void filter(String strFilter) {

        String strSearch = strFilter.toLowerCase();
        _datas.clear();

        if (strSearch.length() == 0) {
            _datas.addAll(_alldatas);
        } else {

            for(Feed feed: _alldatas) {

                if (feed == null) continue;
                if (feed.getUserName().toLowerCase().contains(strSearch)) {
                    _datas.add(feed);
                    continue;
                }

            }

        }

        // Makes the grid redraw from the rebuilt list.
        notifyDataSetChanged();
    }
}
