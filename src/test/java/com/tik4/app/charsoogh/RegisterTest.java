/*
 * Registers through the login screen reached from the settings tab's login row. Valid values must
 * show the success toast, store the user as logged in with their phone, start the main screen and
 * finish the login screen. A malformed phone, a malformed email and a short password must each be
 * stopped with its own toast. An email the stub server already holds is refused, and no user id is
 * stored.
 */
package com.tik4.app.charsoogh;

import static com.tik4.app.charsoogh.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.okmelk.app.android.R;
import com.tik4.app.charsoogh.activity.LoginActivity;
import com.tik4.app.charsoogh.activity.MainActivity;
import com.tik4.app.charsoogh.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: registering from the settings tab's login row, with the form's field checks.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    static LoginActivity openLogin() throws Exception {
        MainActivity main = TestSupport.startMain("1").get();
        main.findViewById(R.id.tab_settings).performClick();
        main.findViewById(R.id.loginLL).performClick();
        // The login row only starts an activity; building LoginActivity from that started intent
        // is what runs it.
        Intent login = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    static void send(LoginActivity login, String phone, String email, String password) {
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.email_et)).setText(email);
        ((EditText) login.findViewById(R.id.pass_et)).setText(password);
        // Toasts are reset before each send so a later check cannot read a toast left from an
        // earlier attempt. With no toast yet, the waitFor calls keep polling until the server's
        // answer shows one.
        ShadowToast.reset();
        login.findViewById(R.id.sendRegisterToServer).performClick();
    }

    @Test
    public void goodValuesRegisterAndKeepTheUserLoggedIn() throws Exception {
        LoginActivity login = openLogin();
        send(login, "09121110001", "new1@example.com", "secret1");
        waitFor(ShadowToast::getTextOfLatestToast);
        assertEquals(login.getString(R.string.registered_successfully), ShadowToast.getTextOfLatestToast());
        AppPrefs prefs = new AppPrefs(login);
        assertTrue(prefs.isLoggedIn());
        assertEquals("09121110001", prefs.getUserPhone());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void fieldChecksStopTheFormAndTheServerRefusesATakenEmail() throws Exception {
        LoginActivity login = openLogin();
        // Each case breaks one field: a nine-digit number without the leading 0, an address
        // without @, and a five-character password. The toast is read without waiting, so each
        // check must show it synchronously on click.
        String[][] cases = {
                {"912345678", "a@example.com", "secret1", login.getString(R.string.wrong_number_notice)},
                {"09123456789", "not-an-email", "secret1", login.getString(R.string.wrong_email)},
                {"09123456789", "a@example.com", "12345", login.getString(R.string.password_should_be_at_least_6)},
        };
        for (String[] c : cases) {
            send(login, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        send(login, "09121110002", "demo@example.com", "secret1");
        waitFor(ShadowToast::getTextOfLatestToast);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        // The refused registration leaves the stored user id empty.
        assertEquals("", new AppPrefs(login).getUserId());
    }
}
