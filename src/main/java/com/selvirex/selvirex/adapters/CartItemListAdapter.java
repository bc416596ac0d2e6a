/*
 * Shows CartItem rows on several screens and works out which screen it is on from whichever static
 * activity references in Commons are non-null. getView binds name, subcategory, formatted price,
 * quantity and photo. It also sets the delete and confirm buttons for the current screen and
 * routes their clicks back to that screen's activity. setDatas keeps the caller's list as the full
 * set and copies it into the shown rows, and filter narrows the shown rows and notifies the view.
 */
package com.selvirex.selvirex.adapters;

import android.content.Context;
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
import com.selvirex.selvirex.models.CartItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CartItemListAdapter extends BaseAdapter{
    private ArrayList<CartItem> _datas = new ArrayList<>();
    private Context _context;
    /**
     * The full set, kept as the caller's list object; setDatas copies it into the shown rows
     * without notifying the view.
     */
    private ArrayList<CartItem> _alldatas = new ArrayList<>();

    public CartItemListAdapter(Context context) {
        _context = context;
    }

    public void setDatas(ArrayList<CartItem> datas) {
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
        // Ids are positions in the shown list, not item identifiers.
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
            v = inflater.inflate(R.layout.cart_list_item, viewGroup, false);
            holder.name=v.findViewById(R.id.nameBox);
            holder.category=v.findViewById(R.id.categoryBox);
            holder.price=v.findViewById(R.id.priceBox);
            holder.quantity=v.findViewById(R.id.quantityBox);
            holder.picture=v.findViewById(R.id.picture);
            holder.confirmButton=v.findViewById(R.id.btn_confirm);
            holder.deleteButton=v.findViewById(R.id.btn_delete);
            holder.progressBar=v.findViewById(R.id.progressBar);
            v.setTag(holder);

        } else {
            holder = (CustomHolder) v.getTag();
        }
        final CartItem entity = _datas.get(i);
        holder.name.setText(entity.getProduct_name());
        holder.category.setText(entity.getSubcategory());
        // When the price prints with a trailing ".0", that ".0" is removed and "USD" appended, so
        // 12.0 shows "12USD". Any other price keeps its digits and takes the item's unit, so 12.5
        // with unit "EUR" shows "12.5EUR". No space separates number and unit.
        if(String.valueOf(entity.getPrice()).endsWith(".0")){
            holder.price.setText(String.valueOf(entity.getPrice()).replace(".0","")+"USD");

        }
        else {
            holder.price.setText(String.valueOf(entity.getPrice()) + entity.getUnit());
        }

        holder.quantity.setText(String.valueOf(entity.getQuantity()));

        // Delete is hidden on the confirm screen, and on the order detail screen for items the
        // current user does not own. Each bind starts from visible, so a recycled row does not
        // keep the hidden state of its last item.
        holder.deleteButton.setVisibility(View.VISIBLE);
        if(Commons.orderConfirmActivity!=null){
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
        if(Commons.orderDetailActivity!=null) {
            if (entity.getUser_id() != Commons.thisUser.get_idx()) {
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
        }

        // Only the order detail screen makes the confirm button visible: btn_ok marks shipped
        // items and ok marks unshipped ones. Other screens leave its visibility as it already is.
        if(Commons.orderDetailActivity!=null){
            holder.confirmButton.setVisibility(View.VISIBLE);
            if(entity.isShipped())
                holder.confirmButton.setImageResource(R.drawable.btn_ok);
            else
                holder.confirmButton.setImageResource(R.drawable.ok);

        }
        // The first non-null screen reference handles the delete, checked in this order: cart,
        // market animal products, market place, then order detail. Order detail calls
        // deleteOrderItem instead of deleteCart. If all four are null the click does nothing.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Commons.cartActivity!=null){
                    Commons.cartActivity.deleteCart(entity);
                }
                else if(Commons.marketAnimalProductsActivity!=null){
                    Commons.marketAnimalProductsActivity.deleteCart(entity);
                }
                else if(Commons.marketPlaceActivity!=null){
                    Commons.marketPlaceActivity.deleteCart(entity);
                }
                else if(Commons.orderDetailActivity!=null){
                    Commons.orderDetailActivity.deleteOrderItem(entity);
                }
            }
        });
        // A final copy of the holder, so the click listener and Picasso callbacks below can reach
        // its views.
        final CustomHolder finalHolder = holder;
        // Confirm acts only on the order detail screen, and only for an item that is not yet
        // shipped and is owned by the current user. The pressed button is put in
        // Commons.confirmShippedButton before confirmShipped is called.
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Commons.orderDetailActivity!=null){
                    if(!entity.isShipped()){
                        if(entity.getUser_id()==Commons.thisUser.get_idx()) {
                            Commons.confirmShippedButton = finalHolder.confirmButton;
                            Commons.orderDetailActivity.confirmShipped(entity);

                        }
                    }
                }
            }
        });
        // The image is cropped to 100x100. An empty URL cancels a load still running for a
        // recycled row and shows the placeholder.
        if(entity.getPicture().length()>0){
            // Both callbacks hide the progress bar, whether the photo loads or fails.
            Picasso.with(_context)
                    .load(entity.getPicture())
                    .centerCrop().resize(100, 100)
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
            // directly.
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return v;
    }
    /**
     * Keeps rows whose product name or category contains the lowercased query, or whose price or
     * quantity text contains it, e.g. "5" keeps quantity 15 or price 2.5. Category is checked here
     * while the row shows the subcategory, so the matching text may not be visible in the row. An
     * empty query restores every row.
     */
    public void filter(String text) {
        text = text.toLowerCase();
        _datas.clear();

        if(text.length()==0){
            _datas.addAll(_alldatas);
        }
        else
        {
            for(CartItem item: _alldatas){
                if(item != null){
                    if(item.getProduct_name().toLowerCase().contains(text))
                        _datas.add(item);
                    else if(item.getCategory().toLowerCase().contains(text))
                        _datas.add(item);
                    else if(String.valueOf(item.getPrice()).contains(text))
                        _datas.add(item);
                    else if(String.valueOf(item.getQuantity()).contains(text))
                        _datas.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }
    /**
     * Caches one cart row's child views, including both action buttons, for reuse on recycled
     * rows.
     */
    class CustomHolder{
        TextView name;
        TextView category;
        TextView price;
        TextView quantity;
        ImageView picture;
        ImageView confirmButton;
        ImageView deleteButton;
        ProgressBar progressBar;
    }
}
