/*
 * Shows a dialog that sends a connect request or an urgent message to another user and reports
 * success to its target fragment. newInstance stores the user and a type. onCreateView binds the
 * views and sets them up for one of two modes: connect mode, with networking and job-opportunity
 * radio choices, or urgent-message mode, without them. Pressing ok runs isMessageValid and, if it
 * passes, sends the request through the application's API; the callback reports back and dismisses
 * on success or shows a network error on failure. Radio clicks, text changes and focus changes
 * switch the hint text and hide the error.
 */
package com.pellefen.ui.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.Request;
import com.pellefen.network.model.response.RequestsResponse;
import com.pellefen.network.model.user.Plan;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CustomFontEditText;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.ui.views.ErrorView;
import com.pellefen.util.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectDialog extends DialogFragment {

    /**
     * Request code passed to the target's onActivityResult on both cancel and success.
     */
    public static final int CONNECT_DIALOG = 3962;
    public static final int CONNECT_TYPE_CONNECT = 1;
    public static final int CONNECT_TYPE_URGENT_MESSAGE = 2;

    /**
     * Inclusive bounds on the trimmed length, checked only for urgent messages: 30 and 300 pass,
     * 29 and 301 fail.
     */
    private static final int MIN_MESSAGE_LENGTH = 30;
    private static final int MAX_MESSAGE_LENGTH = 300;

    @BindView(R.id.dialog_message_layout)
    LinearLayout layout;

    @BindView(R.id.scrolling_layout)
    ScrollView contentLayout;

    @BindView(R.id.dialog_title)
    CustomFontTextView title;

    @BindView(R.id.close_button)
    ImageView closeButton;

    @BindView(R.id.ok_button)
    ButtonWithLoading okButton;

    @BindView(R.id.cancel_button)
    CustomFontTextView cancelButton;

    @BindView(R.id.connect_description)
    CustomFontTextView description;

    @BindView(R.id.radios)
    RadioGroup radios;

    @BindView(R.id.connect_add_message)
    CustomFontTextView add_message;

    @BindView(R.id.message)
    CustomFontEditText message;

    @BindView(R.id.error_message)
    ErrorView errMess;

    @BindView(R.id.info)
    LinearLayout infoView;

    @BindView(R.id.radio_networking)
    RadioButton networking;

    @BindView(R.id.radio_job_op)
    RadioButton jobOpportunity;

    @BindView(R.id.upgrade_text)
    CustomFontTextView upgradeText;

    private Unbinder unbinder;

    /**
     * True in connect mode and false in urgent-message mode; set once from the arguments in
     * onCreateView.
     */
    private boolean connect;

    private User user;

    public static ConnectDialog newInstance(User user, int type) {
        Bundle args = new Bundle();
        args.putSerializable(Constants.USER, user);
        // The int is boxed to an Integer and stored as Serializable; getInt in onCreateView still
        // reads it, since the stored object is an Integer.
        args.putSerializable(Constants.TYPE, type);

        ConnectDialog dialog = new ConnectDialog();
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
        layout = (LinearLayout) inflater.inflate(R.layout.dialog_connect, container);
        unbinder = ButterKnife.bind(this, layout);
        setRetainInstance(true);

        // On finger-up anywhere in the scrolling content, this hides the keyboard and moves focus
        // to the activity's content view, consuming the up event; down and move events return
        // false and reach the ScrollView.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
                    getActivity().findViewById(android.R.id.content).requestFocus();
                    return true;
                }
                return false;
            }
        });

        user = (User) getArguments().getSerializable(Constants.USER);
        // Any type other than CONNECT_TYPE_CONNECT, not only CONNECT_TYPE_URGENT_MESSAGE, selects
        // urgent-message mode.
        connect = getArguments().getInt(Constants.TYPE) == CONNECT_TYPE_CONNECT;
        // The upgrade info stays hidden unless the connect branch finds that the plan lacks urgent
        // messaging.
        infoView.setVisibility(View.GONE);

        if (connect) {
            title.setText(String.format(getString(R.string.connect_title), user.getFullName()));
            description.setText(String.format(getResources().getString(R.string.connect_description_connect), user.fname, user.fname));
            radios.setVisibility(View.VISIBLE);
            // Networking starts checked, so the default send is a plain connect with no length
            // check.
            networking.setChecked(true);
            add_message.setText(R.string.connect_add_message);
            // Choosing job opportunity sends an urgent message, so that choice is enabled only
            // when the current plan allows it.
            if (BlinkApplication.app().getPlan().can(Plan.PLAN_LIMIT_SEND_URGENT_MESSAGE)) {
                jobOpportunity.setEnabled(true);
            } else {
                jobOpportunity.setEnabled(false);
                String plan = getResources().getString(R.string.connect_upgrade_plan);
                String data = getResources().getString(R.string.connect_upgrade) + " " + plan;
                SpannableString spannableString = new SpannableString(data);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                    }
                }, data.length() - plan.length(), data.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                upgradeText.setText(spannableString);
                infoView.setVisibility(View.VISIBLE);

                // Converts 400 dp to pixels with the screen density: at density 2.0 the scroll
                // area gets a fixed height of 800 px.
                float scale = getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                lp.height = (int) (scale * 400.0f);
                contentLayout.setLayoutParams(lp);
            }
        } else {
            title.setText(String.format(getString(R.string.connect_title_urgent), user.fname));
            description.setText(R.string.connect_description_urgent);
            radios.setVisibility(View.GONE);
            // Urgent mode shows the full hint with the 30 and 300 bounds filled in, the same text
            // the job-opportunity radio sets.
            add_message.setText(String.format(getString(R.string.connect_add_message_full), MIN_MESSAGE_LENGTH, MAX_MESSAGE_LENGTH));
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The error is closed while the view fields are still bound; after unbind, errMess is
        // null.
        errMess.close();
        unbinder.unbind();
    }

    @OnClick({R.id.close_button, R.id.cancel_button})
    void cancel() {
        // Result code 0 with no data; success uses Activity.RESULT_OK instead, so the target can
        // tell the two apart.
        getTargetFragment().onActivityResult(CONNECT_DIALOG, 0, null);
        dismiss();
    }

    @OnClick(R.id.ok_button)
    void send() {
        if (isMessageValid()) {
            // Loading starts before the asynchronous call and is stopped in both callbacks.
            okButton.startLoading();
            Request request = new Request();
            // Urgent-message mode always sends type 2; connect mode sends 2 when job opportunity
            // is checked and 1 otherwise; sta is 1 only for type 2.
            int type = !connect ? CONNECT_TYPE_URGENT_MESSAGE : jobOpportunity.isChecked() ? CONNECT_TYPE_URGENT_MESSAGE : CONNECT_TYPE_CONNECT;
            request.sta = type == CONNECT_TYPE_URGENT_MESSAGE ? 1 : 0;
            request.usr = user.id;
            // Sent trimmed, matching the trimmed length that isMessageValid checked.
            request.message = message.getText().toString().trim();
            BlinkApplication.getApi().connect(request.mapalize()).enqueue(new Callback<RequestsResponse>() {
                @Override
                public void onResponse(Call<RequestsResponse> call, Response<RequestsResponse> response) {
                    okButton.stopLoading();
                    // An unsuccessful HTTP response only stops the loading state; the dialog stays
                    // open and no error is shown.
                    if (response.isSuccessful()) {
                        Intent intent = new Intent();
                        // The target receives the contacted user's id under Constants.USER,
                        // together with RESULT_OK and the CONNECT_DIALOG request code.
                        intent.putExtra(Constants.USER, user.id);
                        getTargetFragment().onActivityResult(CONNECT_DIALOG, Activity.RESULT_OK, intent);
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Call<RequestsResponse> call, Throwable t) {
                    Log.d("LOG", "ERROR while trying to send connect");
                    // The dialog stays open with the error, so the user can send again.
                    if (isAdded()) {
                        okButton.stopLoading();
                        errMess.setMessage(getString(R.string.network_error), message);
                        errMess.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @OnFocusChange(R.id.error_message)
    public void onFocusMsgChange(View editText, boolean focused) {
        // Gaining focus closes any shown error; losing focus changes nothing.
        if (focused) {
            errMess.close();
        }
    }

    private boolean isMessageValid() {
        boolean valid = true;
        // Any earlier error is cleared first, so a message that now passes shows none.
        errMess.close();
        Editable value = message.getText();
        // Same type rule as send: in connect mode with networking checked the length check is
        // skipped, so even an empty message is valid there.
        int type = !connect ? CONNECT_TYPE_URGENT_MESSAGE : jobOpportunity.isChecked() ? CONNECT_TYPE_URGENT_MESSAGE : CONNECT_TYPE_CONNECT;
        if (type == CONNECT_TYPE_URGENT_MESSAGE) {
            // Leading and trailing whitespace is not counted: 30 spaces count as 0 and fail, while
            // 30 letters surrounded by spaces pass.
            int length = TextUtils.getTrimmedLength(value);
            if (length < MIN_MESSAGE_LENGTH || length > MAX_MESSAGE_LENGTH) {
                valid = false;
                errMess.setMessage(String.format(getString(R.string.error_connect_length), MIN_MESSAGE_LENGTH, MAX_MESSAGE_LENGTH), message);
                errMess.setVisibility(View.VISIBLE);

                // After 150 ms the scroll area is scrolled fully down; the Handler belongs to the
                // calling thread, which is the UI thread when send is triggered by a click.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                }, 150);
            }
        }
        return valid;
    }

    @OnClick(R.id.radio_networking)
    void networkingClick() {
        // Restores the short hint, since a networking request has no length check.
        add_message.setText(R.string.connect_add_message);
    }

    @OnClick(R.id.radio_job_op)
    void jobOpportunityClick() {
        // Shows the hint with both bounds, since job opportunity sends an urgent message that is
        // length-checked.
        add_message.setText(String.format(getString(R.string.connect_add_message_full), MIN_MESSAGE_LENGTH, MAX_MESSAGE_LENGTH));
    }

    @OnTextChanged(R.id.message)
    void textChange() {
        // Every edit hides the error, so it disappears as soon as the user starts changing the
        // message.
        errMess.close();
    }
}
