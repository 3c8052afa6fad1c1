/*
 * Covers LoginActivity's disclaimer, sign-up and contact dialogs, a login through the form against
 * AppFixture's server, and Login.login called directly. submit() fills the username and password
 * fields and clicks login. refusal(), REFUSED, next() and assertOpened() come from StartTest.
 */
package com.lanvenor.ivs;

import static com.lanvenor.ivs.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.lanvenor.ivs.activities.HomeActivity;
import com.lanvenor.ivs.activities.LoginActivity;
import com.lanvenor.ivs.utils.Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

public class LoginTest extends AppFixture {

    // Decline toasts, accept shows the form; sign-up asks before the browser; info shows the contact dialog.
    @Test
    public void disclaimerSignupAndContact() {
        LoginActivity a = start(LoginActivity.class);
        View form = a.findViewById(R.id.login_form), disclaimer = a.findViewById(R.id.disclaimer_container);
        // Declining shows a toast and leaves the form hidden.
        a.findViewById(R.id.not_accept).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("L'utilizzo della IVS"));
        assertEquals(View.GONE, form.getVisibility());
        a.findViewById(R.id.accept).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, disclaimer.getVisibility());

        a.findViewById(R.id.signup).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.registrazione_messaggio), shadowOf(ask).getMessage().toString());
        // Nothing opens until the sign-up dialog is confirmed.
        assertNull(next());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Only the scheme is checked, so both http and https pass.
        assertTrue(web.getData().getScheme().startsWith("http"));

        a.findViewById(R.id.info_btn).performClick();
        assertEquals(a.getString(R.string.contattaci), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // A refused login shows the server's message and stays; the right account is stored and opens Home.
    @Test
    public void loginRefusedThenAccepted() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        a.findViewById(R.id.accept).performClick();
        // A wrong password: refusal() checks the answer shown, the form stays open and no activity
        // starts.
        submit(a, "x");
        refusal();
        assertFalse(a.isFinishing());
        assertNull(next());
        submit(a, PASSWORD);
        // LoginTask finishes the form only after the background call returns, so the test waits
        // for isFinishing.
        idleUntil(a::isFinishing);
        assertOpened(HomeActivity.class);
        // The accepted credentials are saved in the settings preferences, where SplashActivity
        // looks for the username on the next launch.
        SharedPreferences p = a.getSharedPreferences(Config.SETTINGS_KEY, 0);
        assertEquals(USER, p.getString("username", null));
        assertEquals(PASSWORD, p.getString("password", null));
    }

    private static void submit(LoginActivity a, String password) {
        ((TextView) a.findViewById(R.id.username)).setText(USER);
        ((TextView) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.login).performClick();
    }

    // Login.login, credentials in the POST body (the stand-in reads no URL query): accepted -> "", refused -> server message
    // (also for a password that tries to add parameters), no server -> connection error.
    @Test
    public void loginAnswers() throws Exception {
        assertEquals("", Login.login(USER, PASSWORD));
        assertEquals(REFUSED, Login.login(USER, "x"));
        // If PASSWORD followed by &x=1 were split into PASSWORD and an extra parameter, the server
        // would accept it, so a refusal here shows the password is sent as one value.
        assertEquals(REFUSED, Login.login(USER, PASSWORD + "&x=1"));
        String url = System.getProperty("ivs.login.url");
        // Binding a socket to port 0 and closing it yields a port with nothing listening, so the
        // connection fails.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        s.close();
        System.setProperty("ivs.login.url", "http://127.0.0.1:" + s.getLocalPort() + "/");
        try {
            assertEquals("Errore di connessione", Login.login(USER, PASSWORD));
        } finally {
            // Restored in finally so the later tests of the class still reach the server.
            System.setProperty("ivs.login.url", url);
        }
    }
}
