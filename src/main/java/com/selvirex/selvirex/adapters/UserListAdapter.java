package com.selvirex.selvirex.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.main.UserListActivity;

/**
 * Backs the list of all members: the same rows as ContactsAdapter, with their friend buttons,
 * without the "contacted at" line (members in this list carry no contacted time).
 */
public class UserListAdapter extends ContactsAdapter {

    public UserListAdapter(UserListActivity context) {
        super(context);
    }

    /**
     * Builds the contact row, then hides its date line on every call, including recycled rows.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = super.getView(i, view, viewGroup);
        v.findViewById(R.id.date_time).setVisibility(View.GONE);
        return v;
    }
}
