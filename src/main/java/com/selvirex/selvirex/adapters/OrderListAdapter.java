/*
 * Lists Order entries as rows showing the order id, the date formatted from an epoch-milliseconds
 * string, and the price followed by its unit. setDatas and filter keep a full set and a shown
 * copy, as the other list adapters in this package do. Tapping a row puts that order into
 * Commons.order and opens OrderDetailActivity.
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
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.main.OrderDetailActivity;
import com.selvirex.selvirex.models.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter{
    private Context _context;
    private ArrayList<Order> _datas = new ArrayList<Order>();
    private ArrayList<Order> _alldatas = new ArrayList<Order>();

    public OrderListAdapter(Context context){
        this._context = context;
    }

    public void setDatas(ArrayList<Order> datas){
        // The caller's list is kept by reference as the full set, and the shown list gets its own
        // copy. No redraw is requested here.
        this._alldatas = datas;
        this._datas.clear();
        this._datas.addAll(_alldatas);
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
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomHolder holder;
        if(convertView == null){
            holder = new CustomHolder();
            LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_list_item,parent,false);
            holder.orderId = convertView.findViewById(R.id.order_id);
            holder.date = convertView.findViewById(R.id.date);
            holder.total = convertView.findViewById(R.id.total);
            convertView.setTag(holder);
        }
        else{
            holder = (CustomHolder) convertView.getTag();
        }
        final Order entity = _datas.get(position);
        holder.orderId.setText(entity.getOrder_id());

        // getDate must hold epoch milliseconds as a decimal string, or Long.parseLong throws. The
        // date uses a 12-hour clock in the default time zone; "0" shows as 01/01/1970 12:00 AM
        // when that zone is UTC.
        String dateString = new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(Long.parseLong(entity.getDate()));
        holder.date.setText(dateString);
        // The price is followed by the unit with no space between them, for example 12.5 and "USD"
        // give "12.5USD".
        holder.total.setText(String.valueOf(entity.getPrice())+entity.getUnit());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, OrderDetailActivity.class);
                // The order reaches the detail screen through the shared Commons.order field, not
                // through an intent extra, so it is set before the activity starts.
                Commons.order = entity;
                _context.startActivity(intent);
            }
        });

        return convertView;
    }

    public void filter(String charText) {
        charText = charText.toLowerCase();
        this._datas.clear();
        if (charText.length() == 0) {
            this._datas.addAll(this._alldatas);
        }else
        {
            for (Order order : this._alldatas) {
                if(order != null){
                    // Matching uses the raw millisecond string, not the formatted date shown in
                    // the row. For example, date "1700000000000" matches the query "1700" but not
                    // "11/14".
                    if (order.getDate().toLowerCase()
                            .contains(charText)){
                        this._datas.add(order);
                    }
                    else if ((String.valueOf(order.getPrice())+order.getUnit()).toLowerCase()
                            .contains(charText)) {
                        this._datas.add(order);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    class CustomHolder{
        TextView orderId, date, total;
    }
}
