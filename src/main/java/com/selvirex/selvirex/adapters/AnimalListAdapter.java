/*
 * Shows a filterable list of Animal items as grid rows, keeping a full set and a shown subset of
 * it. getView binds name, view count, price and photo. The shared Commons.animallistguide string
 * decides whether the price is made visible and which detail screen a click opens. A click stores
 * the item in Commons.animal before starting that screen. filter narrows the shown rows by name
 * only and notifies the view.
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
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.main.MyPetDetailInfoActivity;
import com.selvirex.selvirex.main.PetDetailInfoActivity;
import com.selvirex.selvirex.models.Animal;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AnimalListAdapter extends BaseAdapter{
    private ArrayList<Animal> _datas = new ArrayList<>();
    private Context _context;
    /**
     * The full set, kept as the caller's list itself; setDatas copies it into the shown list
     * without notifying the view.
     */
    private ArrayList<Animal> _alldatas = new ArrayList<>();

    public AnimalListAdapter(Context context) {
        _context = context;
    }

    public void setDatas(ArrayList<Animal> datas) {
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
        // Ids are positions in the shown list, so they change when filtering removes earlier rows.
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
            v = inflater.inflate(R.layout.item_grid, viewGroup, false);
            holder.picture=v.findViewById(R.id.picrure);
            holder.name=v.findViewById(R.id.name);
            holder.views=v.findViewById(R.id.views);
            holder.price=v.findViewById(R.id.price);
            holder.progressBar = v.findViewById(R.id.progressBar);
            v.setTag(holder);

        } else {
            holder = (CustomHolder) v.getTag();
        }
        final Animal entity = _datas.get(i);
        holder.name.setText(entity.get_name());
        // Exactly 1 uses the singular string and any other count the plural, e.g. 1 gives "1 "
        // plus the view string and 0 gives "0 " plus the views string.
        if(entity.get_views()==1)
        holder.views.setText(String.valueOf(entity.get_views())+" "+_context.getString(R.string.view));
        else
            holder.views.setText(String.valueOf(entity.get_views())+" "+_context.getString(R.string.views));

        holder.price.setText("$"+String.valueOf(entity.get_price()));
        // Only the "marketanimals" mode makes the price visible; other modes leave its visibility
        // as it already is.
        if(Commons.animallistguide.equals("marketanimals")){
            holder.price.setVisibility(View.VISIBLE);
        }
        // An empty photo URL cancels a load still running for a recycled row and shows the
        // placeholder.
        if(entity.get_photoUrl().length()>0){
            final CustomHolder finalHolder = holder;
            // Both callbacks hide the progress bar, so it goes away whether the photo loads or
            // fails.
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
        }
        else {
            Picasso.with(_context).load((String) null).placeholder(R.drawable.noresult).into(holder.picture);
            // No load is started here, so no callback will hide the progress bar; it is hidden
            // directly instead.
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        // Commons.animal is set first for every branch. In "myanimals" mode the click always opens
        // MyPetDetailInfoActivity. In other modes the user's own animals open it too, and everyone
        // else's open PetDetailInfoActivity.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Commons.animal = entity;
                if(!Commons.animallistguide.equals("myanimals")){
                    if(entity.get_userId()==Commons.thisUser.get_idx()){
                        Intent intent = new Intent(_context, MyPetDetailInfoActivity.class);
                        _context.startActivity(intent);
                        // Returning here keeps the own-animal case from also starting
                        // PetDetailInfoActivity.
                        return;
                    }
                    Intent intent = new Intent(_context, PetDetailInfoActivity.class);
                    _context.startActivity(intent);
                }
                else{
                    Intent intent = new Intent(_context, MyPetDetailInfoActivity.class);
                    _context.startActivity(intent);
                }
            }
        });
        return v;
    }
    /**
     * Keeps rows whose name contains the lowercased query, e.g. "cat" keeps "Bobcat". An empty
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
            for(Animal animal: _alldatas){
                if(animal != null){
                    if(animal.get_name().toLowerCase().contains(text))
                        _datas.add(animal);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Caches one grid cell's child views for reuse on recycled rows.
     */
    class CustomHolder{
        RoundedImageView picture;
        TextView name;
        TextView views;
        TextView price;
        ProgressBar progressBar;
    }
}
