/*
 * Shows a filterable list of User contacts for a UserListActivity. Each row shows name, last
 * contact time, photo and a pair of add-friend and remove-friend buttons. The buttons call back
 * into the owning activity's requestFriend or removeFriend. A row click stores the user in
 * Commons.user before opening UserProfileActivity. setDatas keeps the caller's list as the full
 * set and copies it into the shown rows, and filter narrows them by name and notifies the view.
 */
package com.selvirex.selvirex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.selvirex.selvirex.main.UserListActivity;
import com.selvirex.selvirex.main.UserProfileActivity;
import com.selvirex.selvirex.models.User;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter{
    private ArrayList<User> _datas = new ArrayList<>();
    /**
     * Typed as UserListActivity rather than Context so the button listeners can call its friend
     * methods. It also serves as the Context for inflating, strings and Picasso.
     */
    private UserListActivity _context;
    /**
     * The full set, kept as the caller's list object; setDatas copies it into the shown rows
     * without notifying the view.
     */
    private  ArrayList<User> _alldatas = new ArrayList<>();

    public ContactsAdapter(UserListActivity context) {
        _context = context;
    }

    public void setDatas(ArrayList<User> datas) {
        _alldatas = datas;
        _datas.clear();
        _datas.addAll(_alldatas);
    }

    @Override
    public int getCount() {
        return _datas.size();
    }

    @Override
    public Object getItem(int i) {
        return _datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions in the shown list, so they shift when filtering removes earlier rows.
        return i;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Child views are inflated and looked up only for a new row; a recycled row gets its
     * CustomHolder back from the tag.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CustomHolder holder;
        View v = view;
        if (v == null) {
            holder = new CustomHolder();
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.contactors_item, viewGroup, false);
            holder.picture = v.findViewById(R.id.picture);
            holder.name = v.findViewById(R.id.name);
            holder.dateTime =v.findViewById(R.id.date_time);
            holder.addfriendButton=v.findViewById(R.id.addfriendButton);
            holder.removefriendButton=v.findViewById(R.id.removefriendButton);
            holder.progressBar = v.findViewById(R.id.progressBar);
            v.setTag(holder);

        } else {
            holder = (CustomHolder) v.getTag();
        }

        final User entity = _datas.get(i);

        holder.name.setText(entity.get_name());

        // An empty contacted time becomes 0. Otherwise the string is parsed as a decimal long, and
        // a non-numeric value makes parseLong throw NumberFormatException out of getView.
        long time = 0;
        if(entity.get_contactedTime().length()>0)
            time = Long.parseLong(entity.get_contactedTime());
        holder.dateTime.setText(_context.getString(R.string.contacted_at) + " " +DateMain.getDateStr(time));

        final CustomHolder finalHolder = holder;
        // Placeholder and error share one drawable, and both callbacks hide the progress bar
        // whether the photo loads or fails.
        Picasso.with(_context)
                .load(entity.get_photoUrl())
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(holder.picture, new Callback() {

                    @Override
                    public void onSuccess() {
                        finalHolder.progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        finalHolder.progressBar.setVisibility(View.INVISIBLE);

                    }
                });



        // Friends get the filled style on the remove button and the outlined style on add;
        // non-friends get the reverse. Both branches set background and text color on both
        // buttons, so a recycled row keeps nothing from its previous user.
        if(entity.is_isFriend())
        {
            holder.addfriendButton.setBackgroundResource(R.drawable.primary_rect_stroke);
            holder.addfriendButton.setTextColor(_context.getResources().getColor(R.color.colorPrimary));
            holder.removefriendButton.setBackgroundResource(R.drawable.primary_rect_fill);
            holder.removefriendButton.setTextColor(Color.WHITE);
        }
        else
        {
            holder.addfriendButton.setBackgroundResource(R.drawable.primary_rect_fill);
            holder.addfriendButton.setTextColor(Color.WHITE);
            holder.removefriendButton.setBackgroundResource(R.drawable.primary_rect_stroke);
            holder.removefriendButton.setTextColor(_context.getResources().getColor(R.color.colorPrimary));
        }
        // The buttons' current text is uppercased again on every bind, which leaves already
        // uppercase text unchanged.
        holder.addfriendButton.setText(holder.addfriendButton.getText().toString().toUpperCase());
        holder.removefriendButton.setText(holder.removefriendButton.getText().toString().toUpperCase());
        // Each button acts only when it would change the state: add only for non-friends, remove
        // only for friends. Pressing the other one does nothing.
        holder.addfriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!entity.is_isFriend())
                    _context.requestFriend(entity);
            }
        });

        holder.removefriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(entity.is_isFriend())
                    _context.removeFriend(entity);
            }
        });


        // Commons.user carries the user to the profile screen, and the Intent holds no extras.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Commons.user = entity;
                Intent intent = new Intent(_context, UserProfileActivity.class);
                _context.startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Keeps rows whose name contains the lowercased query, e.g. "ann" keeps "Joanna". An empty
     * query restores every row, and null entries are skipped.
     */
    public void filter(String text) {
        text = text.toLowerCase();
        _datas.clear();

        if(text.length()==0){
            _datas.addAll(_alldatas);
        }
        else
        {

            for(User user: _alldatas){
                if(user != null){
                    if(user.get_name().toLowerCase().contains(text))
                        _datas.add(user);
                }
            }

        }

        notifyDataSetChanged();
    }

    /**
     * Caches one contact row's child views, including both friend buttons, for reuse on recycled
     * rows.
     */
    class CustomHolder{
        CircleImageView picture;
        TextView name;
        TextView dateTime;
        TextView addfriendButton;
        TextView removefriendButton;
        ProgressBar progressBar;
    }
}
