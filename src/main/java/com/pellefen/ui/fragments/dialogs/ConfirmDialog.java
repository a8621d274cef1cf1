/*
 * Shows a retained confirmation dialog whose title, message and button labels come from its
 * arguments, and reports the user's choice to its target fragment through onActivityResult.
 * newInstance packs the arguments, and onCreateView inflates the layout, binds the views and fills
 * them. The ok button calls confirm and the close and cancel views call cancel; each then
 * dismisses the dialog. A target fragment must be set before either is pressed, since both call it
 * directly.
 */
package com.pellefen.ui.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pellefen.R;
import com.pellefen.ui.views.CustomFontButton;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.Constants;

public class ConfirmDialog extends DialogFragment {

    public static final int ACCEPTED = 1;
    public static final int CANCELED = 0;

    @BindView(R.id.dialog_message_layout)
    LinearLayout layout;

    @BindView(R.id.dialog_title)
    CustomFontTextView title;

    @BindView(R.id.description)
    CustomFontTextView description;

    @BindView(R.id.close_button)
    ImageView closeButton;

    @BindView(R.id.ok_button)
    CustomFontButton okButton;

    @BindView(R.id.cancel_button)
    CustomFontTextView cancelButton;

    private Unbinder unbinder;


    public static ConfirmDialog newInstance(String title, String info) {
        return newInstance(title, info, R.string.Confirm, R.string.cancel);
    }

    /**
     * Pass -1, or any negative id, as okText or cancelText to hide that button; both ids are read
     * back in onCreateView.
     */
    public static ConfirmDialog newInstance(String title, String info, int okText, int cancelText) {
        Bundle args = new Bundle();
        args.putString(Constants.TITLE, title);
        args.putString(Constants.DESCRIPTION, info);
        args.putInt(Constants.OK_TITLE, okText);
        args.putInt(Constants.CANCEL_TITLE, cancelText);

        ConfirmDialog dialog = new ConfirmDialog();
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
        layout = (LinearLayout) inflater.inflate(R.layout.dialog_confirm, container);
        unbinder = ButterKnife.bind(this, layout);
        setRetainInstance(true);

        title.setText(getArguments().getString(Constants.TITLE));
        description.setText(getArguments().getString(Constants.DESCRIPTION));

        // A missing key defaults to -1 and hides the matching button; newInstance always stores
        // both, so only a negative id from the caller hides one.
        int okText = getArguments().getInt(Constants.OK_TITLE, -1);
        int cancelText = getArguments().getInt(Constants.CANCEL_TITLE, -1);

        if (okText > -1) {
            okButton.setText(okText);
        } else {
            okButton.setVisibility(View.GONE);
        }

        if (cancelText > -1) {
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, so the retained instance does not keep references to
        // the destroyed view hierarchy.
        unbinder.unbind();
    }

    @OnClick({R.id.close_button, R.id.cancel_button})
    void cancel() {
        // Reports request code 0 with result CANCELED, which is also 0.
        getTargetFragment().onActivityResult(0, CANCELED, null);
        dismiss();
    }

    @OnClick(R.id.ok_button)
    void confirm() {
        // Sends request code 0, the value of CANCELED, with result ACCEPTED (1), so a target tells
        // the two choices apart by resultCode alone.
        getTargetFragment().onActivityResult(CANCELED, ACCEPTED, null);
        dismiss();
    }
}
