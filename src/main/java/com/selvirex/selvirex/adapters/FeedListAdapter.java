/*
 * Supplies the rows of a list view of Feed posts. It keeps the full list handed to setDatas beside
 * a working list, and getCount, getItem and getView read only the working list. filter rebuilds
 * the working list from the full one by a case-insensitive match on the poster's name and then
 * notifies the list view. getView inflates feeds_list_item only when no recycled row is passed in
 * and keeps the row's views in a CustomHolder stored as its tag. On every call it rebinds the
 * text, visibility and Picasso image loads. Commons.thisUser must be set before rows are drawn,
 * because each row compares against its id and loads its photo.
 */
package com.selvirex.selvirex.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.classes.DateMain;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.Feed;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FeedListAdapter extends BaseAdapter {
    /**
     * Working list the list view reads; setDatas and filter clear and refill this same object in
     * place.
     */
    private ArrayList<Feed> _datas = new ArrayList<>();
    /**
     * Refers to the caller's own ArrayList, not a copy, so items the caller adds to or removes
     * from it are picked up the next time filter runs.
     */
    private ArrayList<Feed> _alldatas = new ArrayList<>();
    private Context _context;

    public FeedListAdapter(Context mcontext){
        _context = mcontext;
    }

    /**
     * Copies every item into the working list but does not call notifyDataSetChanged itself;
     * passing null makes addAll throw a NullPointerException.
     */
    public void setDatas(ArrayList<Feed> datas){
        _alldatas = datas;
        _datas.clear();
        _datas.addAll( _alldatas);
    }

    /**
     * BaseAdapter's default getItemViewType returns 0 for every position, so all rows share one
     * recycling pool.
     */
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return this._datas.size();
    }

    @Override
    public Object getItem(int position) {
        return this._datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the working list, so the same Feed gets a different id
        // once filter shortens that list.
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CustomHolder holder = null;
        View row = convertView;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views are looked up once; recycled rows get them back from the tag.
        if (row == null) {
            holder = new CustomHolder();
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.feeds_list_item, parent, false);

            holder.myCommentFrame = row.findViewById(R.id.myCommentFrame);
            holder.feedPicture = row.findViewById(R.id.feedPicture);
            holder.myPicture2 = row.findViewById(R.id.myPicture2);
            holder.userPicture = row.findViewById(R.id.userPicture);
            holder.userName = row.findViewById(R.id.userName);
            holder.postedTime = row.findViewById(R.id.postDate);
            holder.myComment = row.findViewById(R.id.myComment);
            holder.menuButton = row.findViewById(R.id.btn_menu);
            holder.heartButton = row.findViewById(R.id.btn_heart);
            holder.commentButton = row.findViewById(R.id.btn_comment);
            holder.shareButton = row.findViewById(R.id.btn_share);
            holder.saveButton = row.findViewById(R.id.btn_save);
            holder.videoMark = row.findViewById(R.id.videomark);
            holder.progressBar = row.findViewById(R.id.progressBar);
            holder.progressBar_user = row.findViewById(R.id.progressBar_user);

            row.setTag(holder);
        } else {
            holder = (CustomHolder) row.getTag();
        }

        // The position indexes the working list, so after filter it refers to the filtered
        // results, not the full list.
        final Feed entity = _datas.get(position);

        // The frame is hidden for the current user's own feeds and shown again for others', so a
        // recycled row does not keep the state its last item left.
        if(entity.getUserId() == Commons.thisUser.get_idx()){
            holder.myCommentFrame.setVisibility(View.GONE);
        } else {
            holder.myCommentFrame.setVisibility(View.VISIBLE);
        }
        holder.userName.setText(entity.getUserName());
        // The posted time is stored as a string and parsed as a long, so an empty or non-numeric
        // value throws a NumberFormatException here.
        holder.postedTime.setText(DateMain.getDateStr(Long.parseLong(entity.getPostedTime())));

        // With an empty photo URL no load starts: a load still running for a recycled row is
        // cancelled, the placeholder shows and the spinner hides.
        if(entity.getUserPhoto().length() > 0) {

            // holder is reassigned above and so is not effectively final; this final copy is what
            // the anonymous Callback can capture.
            final CustomHolder h = holder;
            Picasso.with(_context).load(entity.getUserPhoto()).error(R.drawable.noresult).
                    placeholder(R.drawable.noresult).into(holder.userPicture, new Callback() {
                @Override
                public void onSuccess() {
                    h.progressBar_user.setVisibility(ProgressBar.INVISIBLE);
                }

                @Override
                public void onError() {
                    h.progressBar_user.setVisibility(ProgressBar.INVISIBLE);
                }
            });
        } else {
            Picasso.with(_context).load((String) null).placeholder(R.drawable.noresult).into(holder.userPicture);
            holder.progressBar_user.setVisibility(ProgressBar.INVISIBLE);
        }

        // A picture URL takes priority over the thumbnail; only the thumbnail branch shows the
        // video mark. If both are empty, the placeholder shows without the mark.
        if(entity.getPictureUrl().length() > 0){
            final CustomHolder h = holder;
            Picasso.with(_context).load(entity.getPictureUrl()).error(R.drawable.noresult).
                    placeholder(R.drawable.noresult).into(holder.feedPicture, new Callback() {
                @Override
                public void onSuccess() {
                    h.progressBar.setVisibility(ProgressBar.INVISIBLE);
                }

                @Override
                public void onError() {
                    h.progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
            });

            holder.videoMark.setVisibility(View.GONE);
        }else if(entity.getThumbUrl().length() > 0){
            final CustomHolder h = holder;
            Picasso.with(_context).load(entity.getThumbUrl()).error(R.drawable.noresult).
                    placeholder(R.drawable.noresult).into(holder.feedPicture, new Callback() {
                @Override
                public void onSuccess() {
                    h.progressBar.setVisibility(ProgressBar.INVISIBLE);
                }

                @Override
                public void onError() {
                    h.progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
            });

            holder.videoMark.setVisibility(View.VISIBLE);
        } else {
            Picasso.with(_context).load((String) null).placeholder(R.drawable.noresult).into(holder.feedPicture);
            holder.progressBar.setVisibility(ProgressBar.INVISIBLE);
            holder.videoMark.setVisibility(View.GONE);
        }

        // The current user's photo is loaded into every row, including rows whose comment frame is
        // hidden. No callback is attached, so no spinner is updated for it.
        Picasso.with(_context).load(Commons.thisUser.get_photoUrl()).error(R.drawable.noresult).
                placeholder(R.drawable.noresult).into(holder.myPicture2);

        holder.feedPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        holder.heartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        holder.videoMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        row.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

            }
        });

        return row;
    }

    /**
     * Always filters from the full list, so typing "ann" after "an" does not narrow the previous
     * result; it scans everything again. Lowercasing uses the default locale. Null entries are
     * skipped, a null charText throws, and an empty string restores every item.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        _datas.clear();
        if (charText.length() == 0) {
            _datas.addAll(_alldatas);
        } else {

            for (Feed feed : _alldatas) {

                if(feed != null) {
                    // Substring match: "an" keeps "Dana" and "ANNA". A Feed with a null user name
                    // would throw here.
                    if (feed.getUserName().toLowerCase().contains(charText)) {
                        _datas.add(feed);
                    }
                }

            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Caches the views found in one inflated row so rebinding a recycled row skips findViewById.
     */
    class CustomHolder {

        LinearLayout myCommentFrame;
        CircleImageView userPicture, myPicture2;
        TextView userName, postedTime, myComment;
        ImageView feedPicture, menuButton, heartButton, commentButton, shareButton, saveButton;
        ImageButton videoMark;
        ProgressBar progressBar, progressBar_user;
    }

}
