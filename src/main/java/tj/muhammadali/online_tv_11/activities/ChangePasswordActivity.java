/*
 * Reads the old and new passwords, requires both to be non-empty, and sends them with the session
 * user's username and e-mail through the change-password API, with a progress HUD shown while it
 * waits. A reply whose status is "0" shows a toast and closes the screen. Any other reply, a
 * failure or a thrown error ends in a dialog chosen by connectivity. onDestroy cancels a call
 * still in flight, and that call's failure is ignored.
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
import tj.muhammadali.online_tv_11.models.User;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.DialogManager;
import tj.muhammadali.online_tv_11.utils.ProgressHUD;
import tj.muhammadali.online_tv_11.utils.SessionManager;
import tj.muhammadali.online_tv_11.utils.Utils;

/**
 * Changes the password of the logged-in user, named by the session's username and e-mail.
 */
public class ChangePasswordActivity extends BaseAppActivity implements View.OnClickListener {

    private EditText txtOldPassword, txtNewPassword;
    /**
     * Trimmed values captured at the tap and read later by callAPIRequest.
     */
    private String strOldPassword, strNewPassword;
    /**
     * Kept so onDestroy can cancel it; null until the first request.
     */
    private Call<CallbackUser> callbackCall = null;
    private ProgressHUD mProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Utils.setImmersionBar(mActivity);
        txtOldPassword = findViewById(R.id.txtOldPassword);
        txtNewPassword = findViewById(R.id.txtNewPassword);
        TextView btnChangePassword = findViewById(R.id.btnChangePassword);

        btnChangePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnChangePassword) {
            try {
                // Because of trimming, a password of only spaces counts as empty, and leading or
                // trailing spaces are never sent.
                strOldPassword = txtOldPassword.getText().toString().trim();
                strNewPassword = txtNewPassword.getText().toString().trim();
                // The old password is checked first, so one tap reports at most one empty field.
                if (TextUtils.isEmpty(strOldPassword)) {
                    DialogManager.checkEmptyFields(this, getString(R.string.account_err_old_password), txtOldPassword);
                } else if (TextUtils.isEmpty(strNewPassword)) {
                    DialogManager.checkEmptyFields(this, getString(R.string.account_err_new_password), txtNewPassword);
                } else {
                    callAPIRequest();
                }
            } catch (Exception e) {
                Utils.getErrors(e);
            }
        }
    }

    private void callAPIRequest() {
        // Shown before the try so every path below, the catch included, can dismiss it.
        mProgressHUD = ProgressHUD.show(mActivity, getString(R.string.please_wait), true, false, null);
        try {
            // The account is named by the stored session user, not by anything typed on this
            // screen.
            User user = new SessionManager(mActivity).getUserModel();
            callbackCall = RestAdapter.createAPI().changePassword(user.getUsername(), user.getEmail(),
                    strOldPassword, strNewPassword);
            callbackCall.enqueue(new Callback<CallbackUser>() {
                @Override
                public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                    CallbackUser resp = response.body();
                    mProgressHUD.dismiss();
                    // Status "0" means success; a null body, as Retrofit gives for an unsuccessful
                    // HTTP reply, goes to the else branch.
                    if (resp != null && resp.status.equals("0")) {
                        Toast.makeText(mActivity, getString(R.string.account_password_changed), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Utils.sout("Error : " + response.message());
                        // The server's own message is used when a body came back; otherwise the
                        // generic failed-to-load text is used.
                        onFailRequest(resp != null ? resp.message : getString(R.string.err_failed_to_load));
                    }
                }

                @Override
                public void onFailure(Call<CallbackUser> call, Throwable t) {
                    mProgressHUD.dismiss();
                    Utils.sout(t.getMessage());
                    // A call canceled in onDestroy also lands here; skipping it keeps a dialog
                    // from opening on a closing screen.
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
            // When offline, the no-internet dialog replaces the message, so the server's text is
            // shown only while the device is online.
            if (Utils.isOnline(mActivity)) {
                DialogManager.showOKDialog(mActivity, getString(R.string.account_title_change_password), strMessage);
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
            // isExecuted turns true once enqueue has run, so only a call that was actually sent is
            // canceled.
            if (callbackCall != null && callbackCall.isExecuted()) {
                callbackCall.cancel();
            }
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
