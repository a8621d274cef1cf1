/*
 * Shows a dialog whose title is the string handed to newInstance. The title is kept in the
 * arguments so it comes back when the fragment is re-created. The OK button starts the upgrade
 * through the application object, passing the activity and the ButtonWithLoading itself. The close
 * and cancel buttons share one listener that dismisses.
 */
package com.pellefen.ui.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.util.Constants;

/**
 * Tells that the plan's limit is reached, and offers the upgrade.
 */
public class PlanExceededDialog extends DialogFragment {

    public static PlanExceededDialog newInstance(String title) {
        Bundle args = new Bundle();
        args.putString(Constants.TITLE, title);
        PlanExceededDialog dialog = new PlanExceededDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BlinkDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_plan_exceeded, container);
        ((TextView) layout.findViewById(R.id.dialog_title)).setText(getArguments().getString(Constants.TITLE));
        // The button is final so the anonymous listener can hand this same instance to upgrade.
        final ButtonWithLoading upgrade = (ButtonWithLoading) layout.findViewById(R.id.ok_button);
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does not dismiss the dialog; only close and cancel do.
                BlinkApplication.app().upgrade(getActivity(), upgrade);
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        layout.findViewById(R.id.close_button).setOnClickListener(close);
        layout.findViewById(R.id.cancel_button).setOnClickListener(close);
        return layout;
    }
}
