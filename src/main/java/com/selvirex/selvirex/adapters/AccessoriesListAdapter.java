/*
 * Shows a filterable list of Accessory items as rows of an adapter-backed list view. setDatas
 * keeps the caller's list as the full set and copies it into the shown list. filter rebuilds the
 * shown list from the full set and notifies the view. getView binds one shown item to each row and
 * loads its photo with Picasso. A row click hands the item over through the static
 * Commons.accessory field, then opens one of two detail screens depending on whether the current
 * user owns the item.
 */
package com.selvirex.selvirex.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.main.AccessoryDetailActivity;
import com.selvirex.selvirex.main.MyAccessoryDetailActivity;
import com.selvirex.selvirex.models.Accessory;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AccessoriesListAdapter extends BaseAdapter{
    /**
     * Rows currently shown, kept in the full set's order; it equals the full set until filter
     * narrows it.
     */
    private ArrayList<Accessory> _datas = new ArrayList<>();
    private Context _context;
    /**
     * The full set, held as the caller's own list object rather than a copy, so changes the caller
     * makes to it take effect at the next filter call.
     */
    private ArrayList<Accessory> _alldatas = new ArrayList<>();

    public AccessoriesListAdapter(Context context) {
        _context = context;
    }

    /**
     * Resets the shown rows to the whole new set but does not call notifyDataSetChanged, so an
     * attached view is not told about the change here.
     */
    public void setDatas(ArrayList<Accessory> datas) {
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
        // Ids are positions in the shown list, so the same item can get a different id after
        // filtering.
        return i;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A row is inflated and its child views looked up only when no recycled view is passed in. The
     * lookups are kept in a CustomHolder stored as the view's tag, so a recycled row reuses them
     * and only the data is rebound.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CustomHolder holder;
        View v = view;
        if (v == null) {
            holder = new CustomHolder();
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_accessories_list, viewGroup, false);
            holder.picture=v.findViewById(R.id.picture);
            holder.title=v.findViewById(R.id.title);
            holder.ratingsBox=v.findViewById(R.id.ratingsBox);
            holder.priceBox=v.findViewById(R.id.priceBox);
            holder.inventoryBox=v.findViewById(R.id.inventoryBox);
            holder.reviewsBox=v.findViewById(R.id.reviewsBox);
            holder.ratingBar=v.findViewById(R.id.ratingbar);
            holder.descriptionBox=v.findViewById(R.id.descriptionBox);
            holder.progressBar = v.findViewById(R.id.progressBar);
            v.setTag(holder);

        } else {
            holder = (CustomHolder) v.getTag();
        }
        final Accessory entity = _datas.get(i);
        holder.title.setText(entity.get_name());

        final CustomHolder finalHolder = holder;
        // Placeholder and error share one drawable, and both callbacks hide the progress bar, so
        // it disappears whether the photo loads or fails.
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

        holder.descriptionBox.setText(entity.get_description());


        // The same ratings value fills both the text box and the star bar.
        holder.ratingsBox.setText(String.valueOf(entity.get_ratings()));
        holder.ratingBar.setRating(entity.get_ratings());
        holder.reviewsBox.setText(String.valueOf(entity.getReviews())+" "+_context.getString(R.string.reviews2));
        // Price gets a "$" prefix and inventory an "Inv# " prefix, e.g. inventory 7 shows as "Inv#
        // 7".
        holder.priceBox.setText("$"+String.valueOf(entity.get_price()));
        holder.inventoryBox.setText("Inv# "+String.valueOf(entity.get_inventory()));


        Log.d("ratings!!!",String.valueOf(entity.get_ratings()) );
        Log.d("inventory!!!",String.valueOf(entity.get_inventory()) );


        // Both branches store the item in Commons.accessory before starting the activity, and the
        // Intent carries no extras. An item whose user id differs from the current user's idx
        // opens AccessoryDetailActivity; the user's own items open MyAccessoryDetailActivity.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(entity.get_userId()!=Commons.thisUser.get_idx()) {
                    Commons.accessory = entity;
                    Intent intent = new Intent(_context, AccessoryDetailActivity.class);
                    _context.startActivity(intent);
                }
                else
                {
                    Commons.accessory = entity;
                    Intent intent = new Intent(_context, MyAccessoryDetailActivity.class);
                    _context.startActivity(intent);
                }
            }
        });
        return v;
    }
    /**
     * Rebuilds the shown rows from the full set. The query is lowercased once, an empty query
     * restores every row, and notifyDataSetChanged runs in both cases so the view redraws.
     */
    public void filter(String text) {
        text = text.toLowerCase();
        _datas.clear();


        if(text.length()==0){
            _datas.addAll(_alldatas);
        }
        else
        {

            for(Accessory accessory: _alldatas){
                // Null entries are skipped, and the else-if chain adds each item at most once even
                // when several fields match.
                if(accessory != null){

                    // Name, description, category, instructions and warranty match by
                    // case-insensitive substring, and inventory by substring of its text. Price
                    // matches only when its text equals the whole query: for query "12", inventory
                    // 3120 matches, while a price must print exactly as "12".
                    if(accessory.get_name().toLowerCase().contains(text))
                        _datas.add(accessory);

                    else if(String.valueOf(accessory.get_inventory()).contains(text))
                        _datas.add(accessory);

                    else if(accessory.get_description().toLowerCase().contains(text))
                        _datas.add(accessory);

                    else if(accessory.get_category().toLowerCase().contains(text))
                        _datas.add(accessory);
                    else if(accessory.get_instructions().toLowerCase().contains(text))
                        _datas.add(accessory);
                    else if(accessory.get_warranty().toLowerCase().contains(text))
                        _datas.add(accessory);
                    else if(String.valueOf(accessory.get_price()).equals(text))
                        _datas.add(accessory);

                }
            }

        }

        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views so getView reaches them without searching the layout again.
     */
    class CustomHolder{
        ImageView picture;
        TextView title;
        TextView ratingsBox;
        TextView priceBox;
        TextView inventoryBox;
        TextView reviewsBox;
        RatingBar ratingBar;
        TextView descriptionBox;
        ProgressBar progressBar;

    }
}
