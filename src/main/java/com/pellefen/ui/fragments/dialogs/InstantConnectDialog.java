/*
 * Reports the user's choice back to the fragment that opened this dialog. choose builds one click
 * listener per button. Each listener packs the user and the chosen type into an Intent, calls the
 * target fragment's onActivityResult directly with INSTANT_CONNECT_DIALOG and RESULT_OK, then
 * dismisses. The close button dismisses without any callback. For the choice to arrive, the caller
 * must set a target fragment before showing the dialog.
 */
package com.pellefen.ui.fragments.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellefen.R;
import com.pellefen.network.model.user.User;
import com.pellefen.util.Constants;

/**
 * Shown once an instant connection is made: chat with the new contact (type 1) or send an
 * urgent message (type 2). The choice reaches the target fragment as request 3964.
 */
public class InstantConnectDialog extends DialogFragment {

    /**
     * Request code that the target fragment checks in onActivityResult. The Intent's TYPE extra
     * then holds TYPE_CHAT or TYPE_URGENT.
     */
    public static final int INSTANT_CONNECT_DIALOG = 3964;
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_URGENT = 2;

    public static InstantConnectDialog newInstance(User user) {
        Bundle args = new Bundle();
        args.putSerializable(Constants.USER, user);
        InstantConnectDialog dialog = new InstantConnectDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called in onCreate because DialogFragment applies it when it builds the
        // dialog, which comes after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BlinkDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final User user = (User) getArguments().getSerializable(Constants.USER);
        View layout = inflater.inflate(R.layout.dialog_instant_connect, container);
        ((TextView) layout.findViewById(R.id.dialog_title)).setText(String.format(getString(R.string.instant_connected), user.getFullName()));
        layout.findViewById(R.id.button_chat).setOnClickListener(choose(user, TYPE_CHAT));
        layout.findViewById(R.id.button_send_urgent_message).setOnClickListener(choose(user, TYPE_URGENT));
        layout.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return layout;
    }

    private View.OnClickListener choose(final User user, final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(Constants.USER, user);
                intent.putExtra(Constants.TYPE, type);
                // With no target fragment the choice is dropped, but the dialog still closes.
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(INSTANT_CONNECT_DIALOG, Activity.RESULT_OK, intent);
                }
                dismiss();
            }
        };
    }
}
