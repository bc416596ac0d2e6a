/*
 * Supplies event rows to an AdapterView. Each row shows the title, address, cover picture, a
 * start-to-end date range and a favorite icon. setDatas keeps the full source list and a visible
 * copy; filter narrows the copy by title, and getView binds it to recycled rows through a tagged
 * holder. Tapping a row stores the event in Commons.event, then opens AddEventActivity if the
 * current user owns it and EventDetailActivity otherwise.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.classes.DateMain;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.main.AddEventActivity;
import com.selvirex.selvirex.main.EventDetailActivity;
import com.selvirex.selvirex.models.Event;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {

    /**
     * Child views of one row, found once on inflation and kept in the row's tag for reuse.
     */
    class CustomHolder {
        RoundedImageView picture;
        ImageView favoriteButton;
        TextView title;
        TextView address;
        TextView date;
        ProgressBar progressBar;
    }

    private Context _context = null;
    /**
     * Visible events that getCount and getView read; filter rebuilds it from the source list
     * below.
     */
    private ArrayList<Event> _datas = new ArrayList<>();
    private ArrayList<Event> _alldatas = new ArrayList<>();

    public EventListAdapter(Context context) {
        _context = context;
    }

    /**
     * Keeps the caller's list as the source and copies it into the visible list. The caller must
     * call notifyDataSetChanged afterwards.
     */
    public void setDatas(ArrayList<Event> items) {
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

        // Inflates a new row only when there is nothing to recycle; a recycled row brings its
        // holder back through getTag.
        if( view == null ) {
            holder = new CustomHolder();
            LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.event_list_item, parent, false);
            holder.picture = v.findViewById(R.id.event_img_cover);
            holder.favoriteButton = v.findViewById(R.id.btn_favorite);
            holder.title = v.findViewById(R.id.event_txt_title);
            holder.address = v.findViewById(R.id.event_txt_address);
            holder.date = v.findViewById(R.id.event_txt_date);
            holder.progressBar = v.findViewById(R.id.progressBar);
            v.setTag(holder);
        }
        else {
            holder = (CustomHolder) view.getTag();
            v = view;
        }

        // pos is a position in the filtered list, not in the source.
        final Event entity = _datas.get(pos);

        // set title
        holder.title.setText(entity.getTitle());

        // set address
        holder.address.setText(entity.getEventAddress());

        // set picture
        Picasso.with(_context)
                .load(entity.getEventPicture())
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(holder.picture, new com.squareup.picasso.Callback() {
                    // The spinner is hidden whether the cover loads or fails; on failure the
                    // noresult image stays.
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                });

        // The timestamps are epoch milliseconds, as EventActivity reads them.
        holder.date.setText(DateMain.getDateStr(entity.getStartTimestamp()) + " - " + DateMain.getDateStr(entity.getEndTimestamp()));

        // set favorite
        if (entity.isFavorite()) {
            // Both branches set an icon, so a recycled row never keeps the previous event's
            // favorite state.
            holder.favoriteButton.setImageResource(R.drawable.favorite_white_fill);
        } else {
            holder.favoriteButton.setImageResource(R.drawable.favorite_white);
        }
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The listener is replaced on each bind, so it always acts on the event this row currently
        // shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Commons.event = entity;

                // Neither intent carries extras, so the target screen gets the event only through
                // Commons.event set just above.
                if (Commons.event.getUserId() == Commons.thisUser.get_idx()){
                    Intent intent = new Intent(_context, AddEventActivity.class);
                    _context.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(_context, EventDetailActivity.class);
                    _context.startActivity(intent);
                }
            }
        });

        return v;
    }

    /**
     * Lowercases the query and rebuilds the visible list. An empty query restores all events;
     * otherwise only titles are matched, by case-insensitive substring. A null query throws.
     */
    public void filter(String strFilter) {

        String strSearch;

        strSearch = strFilter.toLowerCase();
        _datas.clear();

        if (strSearch.length() == 0) {
            _datas.addAll(_alldatas);
        } else {

            for(Event event: _alldatas) {

                if (event == null) continue;
                if (event.getTitle().toLowerCase().contains(strSearch)) {
                    _datas.add(event);
                    continue;
                }

            }

        }

        // Makes the AdapterView redraw from the rebuilt list.
        notifyDataSetChanged();
    }
}
