/*
 * Supplies rows for a list of followed users. Each row shows the user's name, when the following
 * started, their following and follower counts, and their photo. Like the other list adapters, it
 * keeps a full list from setDatas and a working list that getView reads and filter rebuilds by
 * name. Tapping a row puts its User into the static Commons.user and then starts
 * UserFeedsActivity.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.classes.DateMain;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.main.UserFeedsActivity;
import com.selvirex.selvirex.models.User;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FollowedFeedsAdapter extends BaseAdapter{

    private ArrayList<User> _datas = new ArrayList<>();
    private ArrayList<User> _alldatas = new ArrayList<>();
    private Context _context;

    public FollowedFeedsAdapter(Context mcontext){
        _context = mcontext;
    }

    /**
     * Keeps the caller's list by reference and copies its items into the working list without
     * notifying the view.
     */
    public void setDatas(ArrayList<User> datas){
        _alldatas = datas;
        _datas.clear();
        _datas.addAll( _alldatas);
    }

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
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CustomHolder holder = null;
        View row = convertView;
        if (row == null) {
            holder = new CustomHolder();
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.followed_feeds_item, parent, false);

            holder.userPicture = row.findViewById(R.id.userPicture);
            holder.userName = row.findViewById(R.id.userName);
            holder.followedTimeBox = row.findViewById(R.id.followedTimeBox);
            holder.followingsBox = row.findViewById(R.id.followingsBox);
            holder.followersBox = row.findViewById(R.id.followersBox);
            holder.progressBar = row.findViewById(R.id.progressBar);

            row.setTag(holder);
        } else {
            holder = (CustomHolder) row.getTag();
        }

        final User entity = _datas.get(position);

        holder.userName.setText(entity.get_name());

        // An empty followed time stays 0 rather than being parsed, because parseLong would throw
        // on an empty string; a non-empty, non-numeric value still throws.
        long time = 0;
        if(entity.get_followedTime().length() > 0){
            time = Long.parseLong(entity.get_followedTime());
        }
        // Prefixes the date with the started_following_at string resource, giving the label, a
        // space and the formatted date.
        holder.followedTimeBox.setText(_context.getString(R.string.started_following_at) + " " + DateMain.getDateStr(time));
        holder.followingsBox.setText(_context.getString(R.string.followings) + ": " + String.valueOf(entity.get_followings()));
        holder.followersBox.setText(_context.getString(R.string.followers) + ": " + String.valueOf(entity.get_followers()));

        // holder is not effectively final, so this final copy is what the Callback captures to
        // hide the spinner when the load succeeds or fails.
        final CustomHolder h = holder;
        Picasso.with(_context).load(entity.get_photoUrl()).error(R.drawable.noresult).
                placeholder(R.drawable.noresult).into(holder.userPicture, new Callback() {
            @Override
            public void onSuccess() {
                h.progressBar.setVisibility(ProgressBar.INVISIBLE);
            }

            @Override
            public void onError() {
                h.progressBar.setVisibility(ProgressBar.INVISIBLE);
            }
        });

        row.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // The user is handed over through a shared static field that is set before the
                // activity starts. entity is final per bind, and the listener is replaced on every
                // bind, so a recycled row opens the user it now shows.
                Commons.user = entity;
                Intent intent = new Intent(_context, UserFeedsActivity.class);
                _context.startActivity(intent);
            }
        });

        return row;
    }

    class CustomHolder {
        CircleImageView userPicture;
        TextView userName, followedTimeBox, followingsBox, followersBox;
        ProgressBar progressBar;
    }

    /**
     * Matches the lowercased query against each user's name from the full list; an empty query
     * restores all users and null entries are skipped.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        _datas.clear();
        if (charText.length() == 0) {
            _datas.addAll(_alldatas);
        } else {

            for (User user : _alldatas) {

                if(user != null) {
                    if (user.get_name().toLowerCase().contains(charText)) {
                        _datas.add(user);
                    }
                }

            }
        }

        this.notifyDataSetChanged();
    }
}
