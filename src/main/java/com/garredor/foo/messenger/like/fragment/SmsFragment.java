/*
 * Reads the SMS inbox once when the view is created and shows it through an ItemAdapter whose
 * bindItem fills sender, text and time. Nothing refreshes the list later, so new messages appear
 * only when the view is created again.
 */
package com.garredor.foo.messenger.like.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.base.BaseFragment;
import com.garredor.foo.messenger.like.base.ItemAdapter;
import com.garredor.foo.messenger.like.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SMS tab: the inbox, newest first, each row the sender, the text and the time. Empty when the
 * permission or the SMS provider is missing.
 */
public class SmsFragment extends BaseFragment {

    private List<String[]> messages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_sms, container, false);
        RecyclerView smsRecycler = view.findViewById(R.id.rv_sms);
        // The list is read before the adapter is built, so the adapter and bindItem share this
        // same list.
        messages = readInbox();
        smsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        smsRecycler.setAdapter(new ItemAdapter(messages, R.layout.item_sms) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                String[] message = messages.get(position);
                ((TextView) holder.findView(R.id.tv_address)).setText(message[0]);
                ((TextView) holder.findView(R.id.tv_body)).setText(message[1]);
                ((TextView) holder.findView(R.id.tv_time)).setText(message[2]);
            }
        });
        return view;
    }

    /**
     * Each message as {sender, text, formatted time}.
     */
    private List<String[]> readInbox() {
        List<String[]> inbox = new ArrayList<>();
        // Only checks the permission and never requests it, so without it the tab stays empty.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            return inbox;
        }
        Cursor cursor = null;
        try {
            // The projection's order fixes the column indexes 0, 1 and 2 read below, and DATE DESC
            // puts the newest first.
            cursor = getContext().getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                    new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE},
                    null, null, Telephony.Sms.DATE + " DESC");
            // query may return null, which ends the loop at once.
            while (cursor != null && cursor.moveToNext()) {
                // Each row becomes {address, body, time text}, matching message[0], [1] and [2] in
                // bindItem.
                inbox.add(new String[]{cursor.getString(0), cursor.getString(1),
                        NotificationHelper.formatTime(cursor.getLong(2))});
            }
        } catch (RuntimeException e) {
            // No SMS provider that lets this app read: the list stays empty.
        } finally {
            // Runs after success and after a caught failure, so the cursor is closed either way.
            if (cursor != null) {
                cursor.close();
            }
        }
        return inbox;
    }
}
