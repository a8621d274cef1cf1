/*
 * Shows a confirmation dialog for removing one contact and reports the user's choice to the
 * fragment that opened it. newInstance puts the User into the arguments bundle. onCreateView
 * inflates the layout, binds the views, reads the user back and fills in the title and
 * description. Each button calls the target fragment's onActivityResult and then dismisses the
 * dialog, so a target fragment must be set before the dialog is shown.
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
import com.pellefen.network.model.user.User;
import com.pellefen.ui.views.CustomFontButton;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.Constants;

public class RemoveContactDialog extends DialogFragment
{
  public final static int CANCELED = 0;
  public final static int ACCEPTED = 1;

  @BindView(R.id.dialog_title) CustomFontTextView title;
  @BindView(R.id.close_button) ImageView closeButton;
  @BindView(R.id.ok_button) CustomFontButton okButton;
  @BindView(R.id.cancel_button) CustomFontTextView cancelButton;
  @BindView(R.id.dialog_message_layout) LinearLayout layout;
  @BindView(R.id.remove_contact_description) CustomFontTextView removeContactDesc;

  private User user;

  private Unbinder unbinder;

  /**
   * The User must be Serializable, since it travels in the arguments bundle and is read back in
   * onCreateView.
   */
  public static RemoveContactDialog newInstance(User user)
  {
    final Bundle args = new Bundle();
    args.putSerializable(Constants.USER, user);
    RemoveContactDialog dialog = new RemoveContactDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BlinkDialogTheme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    layout = (LinearLayout) inflater.inflate(R.layout.dialog_remove_contact, container);
    unbinder = ButterKnife.bind(this, layout);
    // A retained instance is kept across configuration changes instead of being recreated from its
    // arguments.
    setRetainInstance(true);

    // getArguments is non-null only when the dialog was built through newInstance.
    user = (User) getArguments().getSerializable(Constants.USER);

    title.setText(R.string.remove_contact_title);
    // The description format receives the full name first and then the fname field.
    removeContactDesc.setText(String.format(getString(R.string.remove_contact_description), user.getFullName(), user.fname));
    return layout;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Unbinding after the view is destroyed clears the bound fields and button listeners, so old
    // views are not held by a retained instance.
    unbinder.unbind();
  }

  @OnClick({R.id.cancel_button, R.id.close_button})
  void cancel()
  {
    // Both buttons send ACCEPTED as the request code. Only the result code differs: CANCELED here,
    // and ACCEPTED from delete.
    getTargetFragment().onActivityResult(RemoveContactDialog.ACCEPTED, RemoveContactDialog.CANCELED, null);
    dismiss();
  }

  @OnClick(R.id.ok_button)
  void delete()
  {
    getTargetFragment().onActivityResult(RemoveContactDialog.ACCEPTED, RemoveContactDialog.ACCEPTED, null);
    dismiss();
  }
}
