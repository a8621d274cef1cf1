package com.pellefen.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellefen.R;
import com.pellefen.network.model.Invite;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.activities.ImportContactsActivity;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CustomFontEditText;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.AddressBookItem;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Invites people by e-mail, typed or picked from the address book.
 */
public class InviteFragment extends BaseFragment {

    public static final int IMPORT_CONTACTS = 4100;

    private CustomFontEditText emails;
    private CustomFontTextView result;
    private ButtonWithLoading send;

    public static InviteFragment newInstance() {
        return new InviteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_invite, container, false);
        emails = (CustomFontEditText) layout.findViewById(R.id.invite_emails);
        result = (CustomFontTextView) layout.findViewById(R.id.invite_result);
        send = (ButtonWithLoading) layout.findViewById(R.id.invite_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvites();
            }
        });
        layout.findViewById(R.id.invite_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importContacts();
            }
        });
        return layout;
    }

    private void importContacts() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, IMPORT_CONTACTS);
            return;
        }
        ArrayList<AddressBookItem> contacts = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new AddressBookItem(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        Intent intent = new Intent(activity, ImportContactsActivity.class);
        intent.putExtra(ImportContactsActivity.CONTACTS_DATA, contacts);
        startActivityForResult(intent, IMPORT_CONTACTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == IMPORT_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            importContacts();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMPORT_CONTACTS && resultCode == Activity.RESULT_OK) {
            String picked = data.getStringExtra(ImportContactsActivity.CONTACTS_DATA).trim();
            String typed = emails.getText().toString().trim();
            emails.setText(TextUtils.isEmpty(typed) ? picked : typed + " " + picked);
        }
    }

    private void sendInvites() {
        String recipients = emails.getText().toString().trim();
        if (TextUtils.isEmpty(recipients)) {
            activity.showMessage(R.string.err_no_invites);
            return;
        }
        Invite invite = new Invite();
        invite.existingrcp = recipients;
        send.startLoading();
        api.invite(invite.mapalize()).enqueue(new Callback<Map<String, Invite>>() {
            @Override
            public void onResponse(Call<Map<String, Invite>> call, Response<Map<String, Invite>> response) {
                send.stopLoading();
                if (response.isSuccessful() && response.body() != null && response.body().get("invite") != null) {
                    Invite sent = response.body().get("invite");
                    String text = sent.successmsg;
                    if (!sent.existing.isEmpty()) {
                        text += "\n" + getString(R.string.invite_existing) + " " + TextUtils.join(", ", sent.existing);
                    }
                    result.setText(text);
                    emails.setText("");
                } else {
                    activity.showError(R.string.title_invite);
                }
            }

            @Override
            public void onFailure(Call<Map<String, Invite>> call, Throwable t) {
                send.stopLoading();
                activity.showConnectionError();
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_invite);
    }

    @Override
    public String getSubtitle() {
        return null;
    }
}
