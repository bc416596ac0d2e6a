/*
 * Supplies comment rows to an AdapterView. Each row shows the author's name in bold, the comment
 * time formatted from a millisecond string, the comment text with Java-style escapes expanded, and
 * the author's photo in a circular view loaded by Picasso. setDatas keeps the source list and a
 * visible copy that filter narrows by author name or comment text. Rows are recycled through a
 * holder kept in the view tag.
 */
package com.selvirex.selvirex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.models.FeedComment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;

public class FeedCommentListAdapter extends BaseAdapter {
    /**
     * Child views of one comment row, cached in the row's tag so recycling skips findViewById.
     */
    class CustomHolder {
        CircleImageView picture;
        TextView name;
        TextView date;
        TextView comment;
        ProgressBar progressBar;
    }

    private Context _context = null;
    private ArrayList<FeedComment> _datas = new ArrayList<>();
    private ArrayList<FeedComment> _alldatas = new ArrayList<>();

    public FeedCommentListAdapter(Context context) {
        _context = context;
    }

    /**
     * Keeps the caller's list as the filter source and copies it for display; no
     * notifyDataSetChanged is sent here.
     */
    public void setDatas(ArrayList<FeedComment> items) {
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

        // A fresh row is inflated only when the AdapterView has none to recycle.
        if( view == null ) {
            holder = new CustomHolder();
            LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_comment, parent, false);
            holder.picture = v.findViewById(R.id.userPicture);
            holder.name = v.findViewById(R.id.name);
            holder.comment = v.findViewById(R.id.comment);
            holder.date = v.findViewById(R.id.date);
            holder.progressBar = v.findViewById(R.id.progressBar);
            v.setTag(holder);
        }
        else {
            holder = (CustomHolder) view.getTag();
            v = view;
        }

        final FeedComment entity = _datas.get(pos);

        // Loaded from assets on every bind and applied to the name.
        Typeface bold = Typeface.createFromAsset(_context.getAssets(), "Quicksand-Bold.otf");

        // set name
        holder.name.setText(entity.getUserName());
        holder.name.setTypeface(bold);

        // set date
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        // commented_time must be a decimal string of epoch milliseconds: Long.parseLong throws
        // NumberFormatException on anything else. The pattern shows a 12-hour clock with an AM/PM
        // marker, in the device's default time zone and locale.
        String timestamp = entity.getCommented_time();
        Date commentDate = new Date(Long.parseLong(timestamp));
        String dateString = sdf.format(commentDate);
        holder.date.setText(dateString);

        // unescapeJava turns stored escape sequences into characters, so text stored with a
        // backslash-n shows as two lines.
        holder.comment.setText(StringEscapeUtils.unescapeJava(entity.getComment()));

        // set picture
        Picasso.with(_context)
                .load(entity.getUserPhoto())
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(holder.picture, new com.squareup.picasso.Callback() {
                    // Either outcome hides the spinner; a failed photo leaves the noresult image.
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return v;
    }

    /**
     * Rebuilds the visible list from the source by case-insensitive substring; an empty query
     * restores every comment. Matching runs on the raw stored comment, before the unescaping that
     * getView applies.
     */
    public void filter(String strFilter) {

        String strSearch;

        strSearch = strFilter.toLowerCase();
        _datas.clear();

        if (strSearch.length() == 0) {
            _datas.addAll(_alldatas);
        } else {

            // The author name is tried first, then the comment text; continue adds each comment at
            // most once.
            for(FeedComment comment: _alldatas) {

                if (comment == null) continue;
                if (comment.getUserName().toLowerCase().contains(strSearch)) {
                    _datas.add(comment);
                    continue;
                }
                if (comment.getComment().toLowerCase().contains(strSearch)) {
                    _datas.add(comment);
                    continue;
                }

            }

        }

        // Tells the AdapterView to re-read the rebuilt list.
        notifyDataSetChanged();
    }
}
