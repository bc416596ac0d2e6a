/*
 * Supplies deal rows to an AdapterView and lets the list be narrowed by a search string. setDatas
 * keeps the full source list and a visible copy; filter rebuilds the visible copy from the source,
 * and getView binds visible deals to recycled rows through a holder kept in each row's tag.
 * Pictures load asynchronously with Picasso, which hides the row's progress bar when loading ends.
 * Tapping a row puts the deal into the shared Commons state, marks it "mydeal" when the current
 * user owns it, and opens DealDetailActivity.
 */
package com.selvirex.selvirex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.main.DealDetailActivity;
import com.selvirex.selvirex.models.Deal;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DealListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views after the one findViewById pass on inflation, so rebinding a
     * recycled row only sets values. It is stored as the row's tag.
     */
    class CustomHolder {
        ImageView picture;
        TextView title;
        TextView company;
        TextView views;
        TextView remaining;
        TextView address;
        LinearLayout viewsLayout;
        ProgressBar progressBar;
    }

    private Context _context = null;
    /**
     * Deals currently shown; getCount, getItem and getView all index this list.
     */
    private ArrayList<Deal> _datas = new ArrayList<>();
    /**
     * Unfiltered source list that filter reads from; it is the caller's list itself, not a copy.
     */
    private ArrayList<Deal> _alldatas = new ArrayList<>();

    public DealListAdapter(Context context) {
        _context = context;
    }

    /**
     * Keeps the caller's list as the source and copies it into the visible list. It does not call
     * notifyDataSetChanged, so the caller must do that before the view refreshes.
     */
    public void setDatas(ArrayList<Deal> items) {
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
        // The position doubles as the id, so ids follow the filtered list and change after each
        // filter call.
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

        // With no row to recycle, inflate one with attachToRoot false so the AdapterView adds it
        // itself; otherwise reuse the row and its holder from the tag.
        if( view == null ) {
            holder = new CustomHolder();
            LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_deal_list, parent, false);
            holder.picture = v.findViewById(R.id.picture);
            holder.title = v.findViewById(R.id.title);
            holder.company = v.findViewById(R.id.company);
            holder.views = v.findViewById(R.id.views);
            holder.remaining = v.findViewById(R.id.remaining);
            holder.address = v.findViewById(R.id.address);
            holder.viewsLayout = v.findViewById(R.id.viewsLayout);
            holder.progressBar = v.findViewById(R.id.progressBar);
            v.setTag(holder);
        }
        else {
            holder = (CustomHolder) view.getTag();
            v = view;
        }

        // pos indexes the filtered list, which matches what getCount reports.
        final Deal entity = _datas.get(pos);

        // set title
        Typeface bold = Typeface.createFromAsset(_context.getAssets(), "Quicksand-Bold.otf");
        // The bold typeface is loaded from assets on every bind.
        holder.title.setText(entity.getTitle());
        holder.title.setTypeface(bold);

        // set picture
        Picasso.with(_context)
                .load(entity.getPictureUrl())
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(holder.picture, new com.squareup.picasso.Callback() {
                    // Success and error both hide the progress bar, so a failed load leaves only
                    // the noresult image.
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                });

        // set company
        holder.company.setText(entity.getCompany());
        // One regular typeface serves company, address, views and remaining.
        Typeface regularTypeface = Typeface.createFromAsset(_context.getAssets(), "Quicksand-Regular.otf");
        holder.company.setTypeface(regularTypeface);

        // set address
        holder.address.setTypeface(regularTypeface);
        holder.address.setText(entity.getAddress());

        // set views and remaining
        holder.views.setTypeface(regularTypeface);
        // The remaining text below is set only when quantity is at least the grabbed count: a
        // quantity of 10 with 3 grabbed gives "7 " plus the lowercased available string.
        holder.remaining.setTypeface(regularTypeface);

        // set remaining
        if (entity.getQuantity() >= entity.getGrabbed_count())
            holder.remaining.setText(String.valueOf(entity.getQuantity() - entity.getGrabbed_count()) + " " + _context.getString(R.string.available).toLowerCase());

        // set views
        holder.views.setText(String.valueOf(entity.getViewed_count()) + " " +_context.getString(R.string.views));

        // Lists opened as favorites hide the views count.
        if (Commons.deallistguide.equals("favorites")){
            holder.viewsLayout.setVisibility(View.GONE);
        }

        // The listener captures this bind's deal, and each bind replaces it, so a recycled row
        // opens the deal it currently shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The intent carries no extras, so the tapped deal reaches the detail screen only
                // through this shared static field.
                Commons.deal = entity;

                // Owners get "mydeal"; everyone else gets an empty string, which clears the value
                // left by an earlier tap.
                if (Commons.deal.getUserId() == Commons.thisUser.get_idx()){
                    Commons.dealdetailguide = "mydeal";
                }
                else {
                    Commons.dealdetailguide = "";
                }

                Log.d("DEAL GUIDE!!!", Commons.dealdetailguide);

                Intent intent = new Intent(_context, DealDetailActivity.class);
                _context.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Lowercases the query and rebuilds the visible list from the source; an empty query restores
     * every deal. strFilter must not be null, or toLowerCase throws.
     */
    public void filter(String strFilter) {

        String strSearch = strFilter.toLowerCase();
        _datas.clear();

        if (strSearch.length() == 0) {
            _datas.addAll(_alldatas);
        } else {

            // Fields are checked in order: title, quantity, address, company, category,
            // description. The first hit adds the deal and continue skips the rest, so no deal is
            // added twice. A quantity of 25 matches the search "5" because its decimal text
            // contains it.
            for(Deal deal: _alldatas) {

                if (deal == null) continue;
                if (deal.getTitle().toLowerCase().contains(strSearch)) {
                    _datas.add(deal);
                    continue;
                }
                if (String.valueOf(deal.getQuantity()).contains(strSearch)) {
                    _datas.add(deal);
                    continue;
                }
                if (deal.getAddress().toLowerCase().contains(strSearch)) {
                    _datas.add(deal);
                    continue;
                }
                if (deal.getCompany().toLowerCase().contains(strSearch)) {
                    _datas.add(deal);
                    continue;
                }
                if (deal.getCategory().toLowerCase().contains(strSearch)) {
                    _datas.add(deal);
                    continue;
                }
                if (deal.getDescription().toLowerCase().contains(strSearch)) {
                    _datas.add(deal);
                    continue;
                }
            }

        }

        // Makes the AdapterView query getCount and getView again against the rebuilt list.
        notifyDataSetChanged();
    }
}
