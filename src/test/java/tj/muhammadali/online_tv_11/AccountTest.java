/*
 * Drives the account screens end to end on Robolectric against the API server started by the base
 * class: sign-up and login, registration's empty-field checks and server errors, and the password
 * change reached from the main screen's settings tab. Each test starts at the launcher and follows
 * the activities the app starts, so login is set by the helper that opened it, and logIn must come
 * after that. The expected server messages and the accounts alice and demo rely on the data the
 * server starts with.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import tj.muhammadali.online_tv_11.activities.ChangePasswordActivity;
import tj.muhammadali.online_tv_11.activities.LoginActivity;
import tj.muhammadali.online_tv_11.activities.MainActivity;
import tj.muhammadali.online_tv_11.activities.RegistrationActivity;
import tj.muhammadali.online_tv_11.rests.ApiInterface;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.SessionManager;

public class AccountTest extends AppTestBase {

    /**
     * Set by openRegistration and openChangePassword; logIn types into this screen, so one of them
     * must run first.
     */
    private LoginActivity login;

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String error(Activity screen, int id) {
        final CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // getError gives null when no error is shown, so the asserts compare against null rather
        // than a string.
        return error == null ? null : error.toString();
    }

    /** Waits for the app's OK dialog and gives its message. */
    private static String dialogMessage() {
        // Both checks are needed: the latest dialog can be of another kind or already dismissed,
        // and the message view is read only once the alert is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private RegistrationActivity openRegistration() {
        login = launch(LoginActivity.class);
        login.findViewById(R.id.btnRegistration).performClick();
        return follow(login, RegistrationActivity.class);
    }

    private MainActivity logIn(String username, String password) {
        type(login, R.id.txtUsername, username);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        // A successful login starts MainActivity; follow fails if any other screen was started.
        return follow(login, MainActivity.class);
    }

    /** Logs alice in and opens the change-password row of the settings tab. */
    private ChangePasswordActivity openChangePassword() {
        login = launch(LoginActivity.class);
        final MainActivity main = logIn("alice", "alice123");
        ((BottomNavigationBar) main.findViewById(R.id.bottomNavigationBar)).selectTab(3);
        // Idling lets the tab switch finish before its change-password row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layoutChangePassword).performClick();
        // The click must start nothing synchronously; follow then waits for the screen to be
        // started later through the looper.
        assertNull(shadowOf(main).peekNextStartedActivity());
        return follow(main, ChangePasswordActivity.class);
    }

    @Test
    public void aNewUserSignsUpAndThenLogsInWithTheAccount() {
        final RegistrationActivity registration = openRegistration();
        type(registration, R.id.txtUsername, "bob");
        type(registration, R.id.txtPassword, "bob123");
        type(registration, R.id.txtEmail, "bob@example.com");
        registration.findViewById(R.id.btnRegistration).performClick();
        // Registration finishes the screen on success, which the test waits for before reading the
        // toast.
        waitUntil(registration::isFinishing);
        assertEquals(app.getString(R.string.account_registration_success), ShadowToast.getTextOfLatestToast());

        logIn("bob", "bob123");
        // The user model saved to the session at login carries the e-mail given at sign-up.
        assertEquals("bob@example.com", new SessionManager(app).getUserModel().getEmail());
    }

    @Test
    public void eachTapReportsTheFirstEmptyFieldOnItselfAndSendsNothing() {
        final RegistrationActivity registration = openRegistration();
        // The latest dialog before any tap; it must still be the latest at the end, showing that
        // no request produced a dialog.
        final Dialog before = ShadowDialog.getLatestDialog();
        registration.findViewById(R.id.btnRegistration).performClick();
        assertEquals(app.getString(R.string.err_username_not_found), error(registration, R.id.txtUsername));

        type(registration, R.id.txtUsername, "bob");
        // Blanks count as empty: three spaces still trip the password check, and each tap reports
        // only the first empty field in the order username, password, e-mail.
        type(registration, R.id.txtPassword, "   ");
        registration.findViewById(R.id.btnRegistration).performClick();
        assertEquals(app.getString(R.string.err_password), error(registration, R.id.txtPassword));

        type(registration, R.id.txtPassword, "bob123");
        registration.findViewById(R.id.btnRegistration).performClick();
        assertEquals(app.getString(R.string.account_err_email), error(registration, R.id.txtEmail));

        // Runs any pending work before checking that no dialog appeared and the screen stayed
        // open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(registration.isFinishing());
    }

    @Test
    public void aTakenUsernameShowsTheServersMessageAndAnUnreachableServerAFailure() {
        final RegistrationActivity registration = openRegistration();
        type(registration, R.id.txtUsername, "demo");
        type(registration, R.id.txtPassword, "secret");
        type(registration, R.id.txtEmail, "other@example.com");
        registration.findViewById(R.id.btnRegistration).performClick();
        assertEquals("Username demo is already taken", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // With the server stopped the request fails on the network, so the app's generic failure
        // text appears instead of a server message.
        server.stop();
        type(registration, R.id.txtUsername, "carol");
        registration.findViewById(R.id.btnRegistration).performClick();
        assertEquals(app.getString(R.string.lblFailed), dialogMessage());
        assertFalse(registration.isFinishing());
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() {
        final ChangePasswordActivity screen = openChangePassword();
        type(screen, R.id.txtOldPassword, "wrong");
        screen.findViewById(R.id.btnChangePassword).performClick();
        // An empty new password is caught on the screen before any request; only the second tap
        // reaches the server.
        assertEquals(app.getString(R.string.account_err_new_password), error(screen, R.id.txtNewPassword));

        type(screen, R.id.txtNewPassword, "alice456");
        screen.findViewById(R.id.btnChangePassword).performClick();
        assertEquals("Invalid username, e-mail or old password", dialogMessage());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aChangedPasswordLogsInAndTheOldOneNoLongerDoes() throws IOException {
        final ChangePasswordActivity screen = openChangePassword();
        type(screen, R.id.txtOldPassword, "alice123");
        type(screen, R.id.txtNewPassword, "alice456");
        screen.findViewById(R.id.btnChangePassword).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(app.getString(R.string.account_password_changed), ShadowToast.getTextOfLatestToast());

        final ApiInterface api = RestAdapter.createAPI();
        // Checked straight against the API: after the change the new password answers status "0"
        // and the old one "1".
        assertEquals("0", api.login("alice", "alice456", "Android").execute().body().status);
        assertEquals("1", api.login("alice", "alice123", "Android").execute().body().status);
    }
}
