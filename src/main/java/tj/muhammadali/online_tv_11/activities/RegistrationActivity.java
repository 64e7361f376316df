/*
 * Requires a non-empty username, password and e-mail, then sends them to the register API behind a
 * progress HUD. A reply with status "0" shows a toast and closes the screen. Any other reply, a
 * network failure or a thrown error shows a dialog, which is the no-internet one when offline. The
 * pending call is kept so that onDestroy can cancel it, and a canceled call raises no dialog.
 */
package tj.muhammadali.online_tv_11.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tj.muhammadali.online_tv_11.R;
import tj.muhammadali.online_tv_11.callbacks.CallbackUser;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.DialogManager;
import tj.muhammadali.online_tv_11.utils.ProgressHUD;
import tj.muhammadali.online_tv_11.utils.Utils;

/**
 * Sign-up screen. On success it closes, so the user logs in with the new account.
 */
public class RegistrationActivity extends BaseAppActivity implements View.OnClickListener {

    private EditText txtUsername, txtPassword, txtEmail;
    /**
     * Trimmed copies taken at the tap; callAPIRequest sends exactly these, so whitespace around
     * any field is never sent.
     */
    private String strUsername, strPassword, strEmail;
    /**
     * Null until the first request; afterwards it holds the latest call for onDestroy.
     */
    private Call<CallbackUser> callbackCall = null;
    private ProgressHUD mProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        Utils.setImmersionBar(mActivity);
        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);
        txtEmail = findViewById(R.id.txtEmail);
        TextView btnRegistration = findViewById(R.id.btnRegistration);

        btnRegistration.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRegistration) {
            try {
                strUsername = txtUsername.getText().toString().trim();
                strPassword = txtPassword.getText().toString().trim();
                strEmail = txtEmail.getText().toString().trim();
                // A single tap reports at most one empty field: username, then password, then e-mail.
                if (TextUtils.isEmpty(strUsername)) {
                    DialogManager.checkEmptyFields(this, getString(R.string.err_username_not_found), txtUsername);
                } else if (TextUtils.isEmpty(strPassword)) {
                    DialogManager.checkEmptyFields(this, getString(R.string.err_password), txtPassword);
                } else if (TextUtils.isEmpty(strEmail)) {
                    DialogManager.checkEmptyFields(this, getString(R.string.account_err_email), txtEmail);
                } else {
                    callAPIRequest();
                }
            } catch (Exception e) {
                Utils.getErrors(e);
            }
        }
    }

    private void callAPIRequest() {
        // Shown before the try so the catch can dismiss it if building or enqueuing the call
        // throws.
        mProgressHUD = ProgressHUD.show(mActivity, getString(R.string.please_wait), true, false, null);
        try {
            // Arguments go in the order username, password, e-mail, the same order in which
            // onClick validates them.
            callbackCall = RestAdapter.createAPI().register(strUsername, strPassword, strEmail);
            callbackCall.enqueue(new Callback<CallbackUser>() {
                @Override
                public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                    CallbackUser resp = response.body();
                    mProgressHUD.dismiss();
                    // Only status "0" counts as success; a null body, which Retrofit gives for an
                    // unsuccessful HTTP reply, falls to the else branch.
                    if (resp != null && resp.status.equals("0")) {
                        Toast.makeText(mActivity, getString(R.string.account_registration_success), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Utils.sout("Error : " + response.message());
                        // Prefers the server's message when a body arrived, otherwise the generic
                        // failed-to-load text.
                        onFailRequest(resp != null ? resp.message : getString(R.string.err_failed_to_load));
                    }
                }

                @Override
                public void onFailure(Call<CallbackUser> call, Throwable t) {
                    mProgressHUD.dismiss();
                    Utils.sout(t.getMessage());
                    // A cancellation from onDestroy also reaches onFailure; it is skipped so no
                    // dialog is raised for a screen that is closing.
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
            // Connectivity is checked only at this point, so an offline device sees the
            // no-internet dialog instead of the server's text.
            if (Utils.isOnline(mActivity)) {
                DialogManager.showOKDialog(mActivity, getString(R.string.account_title_registration), strMessage);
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
            // Cancels only a call that enqueue has already started.
            if (callbackCall != null && callbackCall.isExecuted()) {
                callbackCall.cancel();
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
