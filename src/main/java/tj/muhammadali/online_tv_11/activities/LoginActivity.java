/*
 * Collects a username and password, checks that both are non-empty and sends them to the login
 * endpoint with the platform "Android". A response with status "0" stores the returned user in
 * SessionManager, marks the session logged in with notifications on and opens MainActivity on a
 * cleared back stack. Any other outcome shows an error dialog, or a no-internet dialog when the
 * device is offline. The pending call is kept so onDestroy can cancel it.
 */
package tj.muhammadali.online_tv_11.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.callbacks.CallbackUser;
import tj.muhammadali.online_tv_11.rests.ApiInterface;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.DialogManager;
import tj.muhammadali.online_tv_11.utils.ProgressHUD;
import tj.muhammadali.online_tv_11.utils.Screens;
import tj.muhammadali.online_tv_11.utils.SessionManager;
import tj.muhammadali.online_tv_11.utils.Utils;

public class LoginActivity extends BaseAppActivity implements View.OnClickListener {

    private EditText txtUsername, txtPassword;
    /**
     * Trimmed at click time; callAPIRequest sends these fields.
     */
    private String strUsername, strPassword;
    private SessionManager session;
    private Call<CallbackUser> callbackCall = null;
    private ProgressHUD mProgressHUD;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Utils.setImmersionBar(mActivity);
        session = new SessionManager(mActivity);
        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);
        TextView btnLogin = findViewById(R.id.btnLogin);
        TextView btnRegistration = findViewById(R.id.btnRegistration);

        btnLogin.setOnClickListener(this);
        btnRegistration.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnLogin) {
            try {
                strUsername = txtUsername.getText().toString().trim();
                strPassword = txtPassword.getText().toString().trim();
                // The username is checked first, so only one empty field is reported per tap.
                if (TextUtils.isEmpty(strUsername)) {
                    DialogManager.checkEmptyFields(this, getString(R.string.err_username_not_found), txtUsername);
                } else if (TextUtils.isEmpty(strPassword)) {
                    DialogManager.checkEmptyFields(this, getString(R.string.err_password), txtPassword);
                } else {
                    callAPIRequest();
                }
            } catch (Exception e) {
                Utils.getErrors(e);
            }
        } else if (id == R.id.btnRegistration) {
            startActivity(new Intent(mActivity, RegistrationActivity.class));
        }
    }

    private void callAPIRequest() {
        // Shown before the call and dismissed on each response, failure and exception path below.
        mProgressHUD = ProgressHUD.show(mActivity, getString(R.string.please_wait), true, false, null);
        try {
            ApiInterface apiInterface = RestAdapter.createAPI();
            callbackCall = apiInterface.login(strUsername, strPassword, "Android");

            callbackCall.enqueue(new Callback<CallbackUser>() {
                @Override
                public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                    CallbackUser resp = response.body();
                    mProgressHUD.dismiss();
                    if (resp != null && resp.status.equals("0")) {
                        session.setUserModel(resp.data);
                        session.setLogin(true);
                        session.setOnOffNotification(true);
                        Screens.showClearTopScreen(mActivity, MainActivity.class);
                    } else {
                        Utils.sout("Error : " + response.message());
                        // Uses the server's message when a body arrived and generic text
                        // otherwise.
                        onFailRequest(resp != null ? resp.message : getString(R.string.err_failed_to_load));
                    }
                }

                @Override
                public void onFailure(Call<CallbackUser> call, Throwable t) {
                    mProgressHUD.dismiss();
                    Utils.sout(t.getMessage());
                    // A call cancelled by onDestroy ends up here but shows no dialog.
                    if (!call.isCanceled()) {
                        onFailRequest(getString(R.string.lblFailed));
                    }
                }
            });
        } catch (Exception e) {
            mProgressHUD.dismiss();
            Utils.getErrors(e);
        }
    }

    private void onFailRequest(String strMessage) {
        try {
            // When offline, the no-internet dialog replaces the server message.
            if (Utils.isOnline(mActivity)) {
                DialogManager.showOKDialog(mActivity, getString(R.string.lblLogin), strMessage);
            } else {
                DialogManager.showNoInternetDialog(mActivity);
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancels a call still in flight, which sends it to onFailure; that path skips the
            // dialog because the call is cancelled.
            if (callbackCall != null && callbackCall.isExecuted()) {
                callbackCall.cancel();
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
