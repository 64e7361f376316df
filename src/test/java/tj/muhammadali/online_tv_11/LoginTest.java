/*
 * Drives LoginActivity's form against the test server, and checks how the login, register and
 * change-password API calls carry passwords. submit fills both fields of the activity stored in
 * login and clicks the button, so each test must launch into login first. shownMessage waits for
 * the dialog that appears after a request answers and reads its standard message view.
 */
package tj.muhammadali.online_tv_11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Request;
import okio.Buffer;
import retrofit2.Call;
import tj.muhammadali.online_tv_11.activities.LoginActivity;
import tj.muhammadali.online_tv_11.activities.MainActivity;
import tj.muhammadali.online_tv_11.rests.ApiInterface;
import tj.muhammadali.online_tv_11.rests.RestAdapter;
import tj.muhammadali.online_tv_11.utils.SessionManager;

public class LoginTest extends AppTestBase {

    /**
     * Set by each test from launch, and used by submit.
     */
    private LoginActivity login;

    private void submit(String username, String password) {
        ((EditText) login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static String shownMessage() {
        // The dialog appears only after the request answers and its message view is built, so all
        // three conditions are awaited before it is read.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensMain() {
        login = launch(LoginActivity.class);
        // The username padded with spaces still logs in.
        submit(" demo ", "demo123");
        follow(login, MainActivity.class);
        final SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        // A successful login also turns notifications on in the session.
        assertTrue(session.isNotificationOn());
        assertEquals("demo@example.com", session.getUserModel().getEmail());
    }

    @Test
    public void emptyFieldsAreReportedOneAtATimeOnTheirField() {
        login = launch(LoginActivity.class);
        final EditText username = login.findViewById(R.id.txtUsername);
        final EditText password = login.findViewById(R.id.txtPassword);
        // A blank username is flagged on its own field first, and the password gets no error while
        // the username fails.
        submit("   ", "");
        assertEquals(login.getString(R.string.err_username_not_found), username.getError().toString());
        assertNull(password.getError());
        // A password of a single space counts as empty.
        submit("demo", " ");
        assertEquals(login.getString(R.string.err_password), password.getError().toString());
        // A failed check sends no request, so no result dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() {
        login = launch(LoginActivity.class);
        submit("demo", "wrong");
        assertEquals("Invalid username or password", shownMessage());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void failureWhileOfflineShowsTheNoInternetDialog() {
        login = launch(LoginActivity.class);
        // Offline after launch, the failed request shows no_internet_text and not a server
        // message.
        setOnline(false);
        submit("demo", "wrong");
        assertEquals(login.getString(R.string.no_internet_text), shownMessage());
    }

    @Test
    public void loginSignUpAndPasswordChangeSendPasswordsInTheBodyNotTheAddress() throws IOException {
        // The calls are only built, never run, and request() gives the okhttp Request each one
        // would send.
        final ApiInterface api = RestAdapter.createAPI();
        for (Call<?> call : Arrays.asList(api.login("demo", "pw1", "Android"),
                api.register("demo", "pw1", "demo@example.com"),
                api.changePassword("demo", "demo@example.com", "pw1", "pw2"))) {
            final Request request = call.request();
            assertEquals("POST", request.method());
            // No part of the address contains a password, and each form body carries password=pw1.
            assertFalse(request.url().toString().contains("pw"));
            final Buffer body = new Buffer();
            request.body().writeTo(body);
            assertTrue(body.readUtf8().contains("password=pw1"));
        }
    }
}
