package com.pellefen.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pellefen.R;
import com.pellefen.network.model.response.ForgotPasswordResponse;
import com.pellefen.network.model.response.LoginResponse;
import com.pellefen.services.InstanceIdService;
import com.pellefen.ui.BaseActivity;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CustomFontEditText;
import com.pellefen.util.Constants;
import com.pellefen.util.Preferences;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in with e-mail and password, sending the device's push token, and asks for password help.
 */
public class LoginActivity extends BaseActivity {

    public static final String EXTRA_EXPIRED = "expired";

    private CustomFontEditText email;
    private CustomFontEditText password;
    private ButtonWithLoading loginButton;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = (CustomFontEditText) findViewById(R.id.login_email);
        password = (CustomFontEditText) findViewById(R.id.login_password);
        loginButton = (ButtonWithLoading) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
        deviceId = Preferences.getDeviceId();
        InstanceIdService.listener = this;
        if (getIntent().getBooleanExtra(EXTRA_EXPIRED, false)) {
            showMessage(R.string.session_expired);
        }
    }

    @Override
    protected void onDestroy() {
        if (InstanceIdService.listener == this) InstanceIdService.listener = null;
        super.onDestroy();
    }

    /**
     * The push token arrived or changed while this screen is open: the next log in sends it.
     */
    public void FCMRegistered() {
        deviceId = InstanceIdService.FCMRegistrationToken;
    }

    private void login() {
        String mail = email.getText().toString().trim();
        String pass = password.getText().toString();
        if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(pass)) {
            showMessage(R.string.err_empty_fields);
            return;
        }
        Map<String, String> credentials = new HashMap<>();
        credentials.put("user", mail);
        credentials.put("pass", pass);
        credentials.put("cli", "YOUR_CLIENT_ID");
        credentials.put("dvctype", "android");
        credentials.put("dvcid", deviceId);
        Map<String, Map<String, String>> body = new HashMap<>();
        body.put("login", credentials);

        loginButton.startLoading();
        api.login(body).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                loginButton.stopLoading();
                if (response.isSuccessful() && response.body() != null && response.body().tokens != null
                        && response.body().tokens.size() == 2) {
                    Preferences.storeAuthToken(response.body().tokens.get(0).tok);
                    Preferences.storeRefreshToken(response.body().tokens.get(1).tok);
                    Preferences.storeUserId(response.body().tokens.get(0).usr);
                    Intent i = new Intent(LoginActivity.this, FeedActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } else {
                    showError(R.string.err_login);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                loginButton.stopLoading();
                showConnectionError();
            }
        });
    }

    private void forgotPassword() {
        String mail = email.getText().toString().trim();
        if (TextUtils.isEmpty(mail)) {
            showMessage(R.string.err_empty_email);
            return;
        }
        api.forgotPassword(Constants.FORGOT_PASSWORD, mail).enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    showMessage(response.body().successMessage);
                } else {
                    showError(R.string.err_login);
                }
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                showConnectionError();
            }
        });
    }
}
