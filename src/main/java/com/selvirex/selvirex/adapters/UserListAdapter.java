package com.selvirex.selvirex.adapters;

import com.selvirex.selvirex.main.UserListActivity;

/**
 * Backs the list of all members: the same rows as ContactsAdapter, with their friend buttons.
 */
public class UserListAdapter extends ContactsAdapter {

    public UserListAdapter(UserListActivity context) {
        super(context);
    }
}
