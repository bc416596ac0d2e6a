/*
 * Supplies rows for a list of groups. Each row shows the name, the contact count (hidden at zero),
 * a like mark and a logo loaded through Picasso. It keeps a full list from setDatas and a working
 * list that getView reads and filter rebuilds by name. Tapping a row puts its Group into
 * Commons.group and starts an activity with the group's category as an extra. When the adapter's
 * context is MyGroupsActivity that activity is NewGroupActivity, and otherwise it is
 * GroupDetailActivity.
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
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.main.GroupDetailActivity;
import com.selvirex.selvirex.main.MyGroupsActivity;
import com.selvirex.selvirex.main.NewGroupActivity;
import com.selvirex.selvirex.models.Group;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {

    private ArrayList<Group> _datas = new ArrayList<>();
    private ArrayList<Group> _alldatas = new ArrayList<>();
    private Context _context;

    public GroupListAdapter(Context mcontext){
        _context = mcontext;
    }

    /**
     * Keeps the caller's list by reference and copies it into the working list; the view is not
     * notified here.
     */
    public void setDatas(ArrayList<Group> datas){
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
        // Position doubles as the id, so ids change whenever filter changes the working list.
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
            row = inflater.inflate(R.layout.item_group_list, parent, false);

            holder.logo = row.findViewById(R.id.logo);
            holder.name = row.findViewById(R.id.nameBox);
            holder.contacts = row.findViewById(R.id.contactsBox);
            holder.progressBar = row.findViewById(R.id.progressBar);
            holder.mark = row.findViewById(R.id.like_mark);

            row.setTag(holder);
        } else {
            holder = (CustomHolder) row.getTag();
        }

        final Group entity = _datas.get(position);

        holder.name.setText(entity.getName());

        // Zero contacts hides the count; any other count shows it again on a recycled row.
        if(entity.getContacts() == 0){
            holder.contacts.setVisibility(View.INVISIBLE);
        } else {
            holder.contacts.setVisibility(View.VISIBLE);
        }
        // The count is written even when it is hidden, so the text is already right if a later
        // bind makes it visible.
        holder.contacts.setText(String.valueOf(entity.getContacts()));

        // The like mark is shown for liked groups and hidden for the others, so recycled rows do
        // not carry it over to unliked groups.
        if(entity.isLike()) {
            holder.mark.setVisibility(View.VISIBLE);
        } else {
            holder.mark.setVisibility(View.GONE);
        }

        // With an empty logo URL no load runs: a load still running for a recycled row is
        // cancelled, the placeholder shows and the spinner hides.
        if(entity.getLogo_url().length() > 0) {

            // holder is reassigned above and not effectively final, so the Callback captures this
            // final copy.
            final CustomHolder h = holder;
            Picasso.with(_context).load(entity.getLogo_url()).error(R.drawable.noresult).
                    placeholder(R.drawable.noresult).into(holder.logo, new Callback() {
                @Override
                public void onSuccess() {
                    h.progressBar.setVisibility(ProgressBar.INVISIBLE);
                }

                @Override
                public void onError() {
                    h.progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
            });
        } else {
            Picasso.with(_context).load((String) null).placeholder(R.drawable.noresult).into(holder.logo);
            holder.progressBar.setVisibility(ProgressBar.INVISIBLE);
        }

        row.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // The chosen group goes through a shared static field that the detail screen is
                // started after; in My groups a tile opens the group's form to edit it.
                Commons.group = entity;
                // The screen is chosen by the adapter's Context, not by the group. An adapter
                // built with any other Context, such as the application, always opens the detail
                // screen.
                Intent intent = new Intent(_context, _context instanceof MyGroupsActivity ? NewGroupActivity.class : GroupDetailActivity.class);
                // The category travels as an intent extra alongside the static Commons.group.
                intent.putExtra("category", entity.getCategory());
                _context.startActivity(intent);
            }
        });

        return row;
    }

    class CustomHolder {
        CircleImageView logo;
        TextView name, contacts;
        ImageView mark;
        ProgressBar progressBar;
    }

    /**
     * Rebuilds from the full list on each call, matching the lowercased query as a substring of
     * the group name. For example, "club" keeps "Book Club". An empty query restores all groups
     * and null entries are skipped.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        _datas.clear();
        if (charText.length() == 0) {
            _datas.addAll(_alldatas);
        } else {

            for (Group group : _alldatas) {

                if(group != null) {
                    if (group.getName().toLowerCase().contains(charText)) {
                        _datas.add(group);
                    }
                }

            }
        }

        this.notifyDataSetChanged();
    }
}
