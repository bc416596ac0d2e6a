/*
 * Shows a list of Feed entries as rows with the poster's name, a time, the feed picture, the
 * poster's avatar, and like and comment counts. setDatas keeps the given list as the full set and
 * copies it into the shown list, and filter rebuilds the shown list from the full set. getView
 * reuses rows through a holder stored in each row's tag. Tapping a row puts the matching User into
 * Commons.user and opens UserFeedsActivity for that feed. The protected timeOf and timeLabel
 * choose which time and label a row shows, so a subclass can override them.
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
import com.selvirex.selvirex.main.UserFeedsActivity;
import com.selvirex.selvirex.models.Feed;
import com.selvirex.selvirex.models.User;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LikedFeedsAdapter extends BaseAdapter{
    private Context _context;
    /**
     * _datas holds the rows currently shown; _alldatas is the unfiltered set that filter reads
     * from.
     */
    private ArrayList<Feed> _datas = new ArrayList<Feed>();
    private ArrayList<Feed> _alldatas = new ArrayList<Feed>();

    public LikedFeedsAdapter(Context context){
        this._context = context;
    }

    /**
     * _alldatas keeps the caller's list itself, while _datas gets its own copy. The caller must
     * call notifyDataSetChanged afterwards, because this method does not.
     */
    public void setDatas(ArrayList<Feed> datas){
        this._alldatas = datas;
        this._datas.clear();
        this._datas.addAll(this._alldatas);
    }

    @Override
    public int getCount() {
        return this._datas.size();
    }

    @Override
    public Object getItem(int position) {
        return _datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the feed id, so ids change after filter reorders the
        // shown list.
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomHolder holder;
        // Child views are looked up only when a row is first inflated; a recycled row reuses the
        // holder saved in its tag.
        if(convertView == null){
            holder = new CustomHolder();
            LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.liked_feeds_item,parent,false);
            holder.userPicture = convertView.findViewById(R.id.userPicture);
            holder.feedPicture = convertView.findViewById(R.id.feedPicture);
            holder.userNameBox = convertView.findViewById(R.id.userName);
            holder.likedTimeBox = convertView.findViewById(R.id.timeBox);
            holder.likesBox = convertView.findViewById(R.id.likesBox);
            holder.commentsBox = convertView.findViewById(R.id.commentsBox);
            holder.progressBar = convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        }
        else{
            holder = (CustomHolder) convertView.getTag();
        }
        final Feed entity = _datas.get(position);
        holder.userNameBox.setText(entity.getUserName());
        // An empty time string leaves 0 for DateMain.getDateStr. A non-empty string must hold only
        // the digits of a long, or Long.parseLong throws NumberFormatException.
        long likedTime = 0;
        if(timeOf(entity).length() > 0)
            likedTime = Long.parseLong(timeOf(entity));
        // The text is the label from timeLabel, a space, then the formatted date.
        holder.likedTimeBox.setText(_context.getString(timeLabel()) + " " + DateMain.getDateStr(likedTime));
        // The full picture is preferred and the thumbnail is used only when there is no picture
        // URL. If both are empty, a load still running for a recycled row is cancelled, the
        // placeholder shows and the progress bar hides.
        if(entity.getPictureUrl().length() > 0){
            // The callback hides this row's progress bar whether the picture loads or fails, and
            // the error drawable is shown on failure.
            final CustomHolder holderRef = holder;
            Picasso.with(_context).load(entity.getPictureUrl()).error(R.drawable.noresult)
                    .placeholder(R.drawable.noresult)
                    .into(holder.feedPicture, new Callback() {
                        @Override
                        public void onSuccess() {
                            holderRef.progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            holderRef.progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
        }
        else if(entity.getThumbUrl().length() > 0){
            final CustomHolder holderRef = holder;
            Picasso.with(_context).load(entity.getThumbUrl()).error(R.drawable.noresult)
                    .placeholder(R.drawable.noresult)
                    .into(holder.feedPicture, new Callback() {
                        @Override
                        public void onSuccess() {
                            holderRef.progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            holderRef.progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
        }
        else {
            Picasso.with(_context).load((String) null).placeholder(R.drawable.noresult).into(holder.feedPicture);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
        // An empty photo URL loads nothing and shows the placeholder (the library refuses "").
        Picasso.with(_context).load(entity.getUserPhoto().length() > 0 ? entity.getUserPhoto() : null).error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(holder.userPicture);
        // For example, 5 likes with the string "Likes" gives "Likes: 5".
        holder.likesBox.setText(_context.getString(R.string.likes)+": "+String.valueOf(entity.getLikes()));
        holder.commentsBox.setText(_context.getString(R.string.comments)+": "+String.valueOf(entity.getComments()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Commons.homeActivity.users .size() > 0){
                    // Looks for the poster in the home screen's user list by id. If no user
                    // matches, Commons.user keeps whatever value it had before.
                    for (User user : Commons.homeActivity.users) {
                        if(user.get_idx() == entity.getUserId()){
                            Commons.user = user;
                            break;
                        }
                    }
                }
                Intent intent = new Intent(_context, UserFeedsActivity.class);
                // The feed id is sent as a string extra under the key "feed_id".
                intent.putExtra("feed_id", String.valueOf(entity.getIdx()));
                _context.startActivity(intent);
            }
        });
        return convertView;
    }

    public void filter(String charText) {
        // The query and each user name are both lowercased, so matching ignores case.
        charText = charText.toLowerCase();
        this._datas.clear();
        // An empty query restores every entry in the full set.
        if (charText.length() == 0) {
            this._datas.addAll(this._alldatas);
        }else
        {
            for (Feed feed : this._alldatas) {
                // Null entries in the full set are skipped here, although setDatas copies them
                // into the shown list.
                if(feed != null){
                    if (feed.getUserName().toLowerCase()
                            .contains(charText)) {
                        this._datas.add(feed);
                    }
                }
            }
        }
        // Tells the list to redraw with the rebuilt _datas.
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches a row's child views so getView does not search the layout again for each bind.
     */
    class CustomHolder{
        CircleImageView userPicture;
        ImageView feedPicture;
        TextView userNameBox;
        TextView likedTimeBox;
        TextView likesBox;
        TextView commentsBox;
        ProgressBar progressBar;
    }

    /** The time shown in a row: when the feed was liked. */
    protected String timeOf(Feed feed) {
        // The returned string must be empty or a decimal long, because getView parses it with
        // Long.parseLong.
        return feed.getLikedTime();
    }

    /**
     * Returns a string resource id that getView puts before the date. A subclass can override it
     * together with timeOf to show a different time.
     */
    protected int timeLabel() {
        return R.string.liked_at;
    }
}
