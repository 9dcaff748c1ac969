/*
 * Lists every phone-number row from the contacts provider, sorted by display name, with the name
 * above the number. A tap moves the held cursor to that row and returns its name and number as
 * result extras, then closes the picker. The cursor stays open while the list shows it and is
 * closed in onDestroy.
 */
package com.obletec.bplusc.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.obletec.bplusc.app.CMActivity;

/**
 * Lists the phone's contacts with their numbers; a tap returns RESULT_OK with the contact's
 * PICKER_CONTACT_NAME and PICKER_CONTACT_NUMBER.
 */
public class PickContactsNew20 extends CMActivity {
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query yields one row per phone number, so a contact with two numbers appears twice.
        // The column order _ID, name, number is what getString(1) and getString(2) rely on, and
        // the adapter needs the _id column.
        cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER },
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        ListView list = new ListView(this);
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reads this same cursor, so the list position is the cursor row.
                cursor.moveToPosition(position);
                Intent data = new Intent();
                data.putExtra("PICKER_CONTACT_NAME", cursor.getString(1));
                data.putExtra("PICKER_CONTACT_NUMBER", cursor.getString(2));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
    }

    @Override
    protected void onDestroy() {
        // The provider query can return null, so the cursor is only closed when one was obtained.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
