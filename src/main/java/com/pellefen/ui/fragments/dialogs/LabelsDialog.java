/*
 * Shows the Group list passed in as a Serializable ArrayList, one row per group, built in code
 * rather than from the layout. Each row is a CustomFontTextView with white text on the colour that
 * the application's database returns for group.color. The close button only dismisses.
 */
package com.pellefen.ui.fragments.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.BlinkColor;
import com.pellefen.network.model.Group;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.Constants;

import java.util.ArrayList;

/**
 * The labels (groups of the user's own contacts) that a contact is in, each in its colour from
 * the cached colour table.
 */
public class LabelsDialog extends DialogFragment {

    public static LabelsDialog newInstance(ArrayList<Group> labels) {
        Bundle args = new Bundle();
        args.putSerializable(Constants.LABELS, labels);
        LabelsDialog dialog = new LabelsDialog();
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
        View layout = inflater.inflate(R.layout.dialog_labels, container);
        LinearLayout list = (LinearLayout) layout.findViewById(R.id.labels);
        @SuppressWarnings("unchecked")
        ArrayList<Group> labels = (ArrayList<Group>) getArguments().getSerializable(Constants.LABELS);
        for (Group group : labels) {
            CustomFontTextView label = new CustomFontTextView(getContext());
            label.setText(group.label);
            label.setTextColor(Color.WHITE);
            BlinkColor color = BlinkApplication.getDB().getColor(group.color);
            // An entry whose rgb is null shows as Color.GRAY. Otherwise getHexValue supplies the
            // colour int.
            label.setBackgroundColor(color.rgb != null ? color.getHexValue() : Color.GRAY);
            // Padding is in raw pixels, 24 left and right and 12 top and bottom, so it is not
            // scaled by density.
            label.setPadding(24, 12, 24, 12);
            list.addView(label);
        }
        layout.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return layout;
    }
}
