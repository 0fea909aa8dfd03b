/*
 * A fragment that only inflates the contact list layout; nothing is bound to the list here.
 */
package com.lorviria.loco.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorviria.loco.R;

public class ContactList extends Fragment{
    private SimpleCursorAdapter mAdapter;
    ListView lvContactList;

    Cursor cursor;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ContactList(){

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_list, container, false);
    }
}
