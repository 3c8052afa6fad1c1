/*
 * Login screen that first shows the disclaimer and privacy text. Accepting hides that text and
 * shows the login form; declining only shows a toast and leaves the screen as it is. Logging in
 * saves the typed username and password to SharedPreferences under Config.SETTINGS_KEY, then
 * starts a LoginTask for this activity. Signup asks for confirmation and opens the registration
 * page in a browser. The info button shows a dialog whose HTML text has tappable links, and the
 * back key is swallowed.
 */
package com.lanvenor.ivs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenor.ivs.Config;
import com.lanvenor.ivs.R;
import com.lanvenor.ivs.utils.LoginTask;

public class LoginActivity extends Activity {

    /**
     * Read only when the login button is tapped, so the latest typed text is saved.
     */
    private EditText mPassword, mUsername;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginactivity);

        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);

        EditText disclaimer = (EditText) findViewById(R.id.login_disclaimer);
        // Two resource strings joined directly, with no separator added between them.
        disclaimer.setText(this.getResources().getString(R.string.disclaimer) + this.getResources().getString(R.string.privacy));

        View acceptDisclaimerBtn = findViewById(R.id.accept);
        acceptDisclaimerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accepting swaps the disclaimer for the login form; nothing records the
                // acceptance in the shown code.
                findViewById(R.id.disclaimer_container).setVisibility(View.GONE);
                findViewById(R.id.login_form).setVisibility(View.VISIBLE);

            }
        });

        View unacceptDisclaimerBtn = findViewById(R.id.not_accept);
        unacceptDisclaimerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining changes no views, so the user stays on the disclaimer until accepting.
                Toast.makeText(LoginActivity.this, "L'utilizzo della IVS è subordinato all'accettazione del contratto di licenza / termini e condizioni di utilizzo dell’applicazione di Esempio Pharma Srl", Toast.LENGTH_LONG).show();
            }
        });

        /*
            Pulsante di accesso
         */
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // commit() writes synchronously, so both values are stored before LoginTask is
                // started below.
                SharedPreferences settings = getSharedPreferences(Config.SETTINGS_KEY, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("username", mUsername.getText().toString());
                editor.putString("password", mPassword.getText().toString());
                editor.commit();

                // The activity is passed both to the constructor and as the execute argument.
                new LoginTask(LoginActivity.this).execute(LoginActivity.this);
            }
        });

        /*
            Pulsante nuovo utente
         */
        findViewById(R.id.signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSignup();
            }
        });

        /*
            Pulsante alert info contattaci
         */
        ImageView info_btn = (ImageView) findViewById(R.id.info_btn);
        info_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                TextView alertText = new TextView(LoginActivity.this);
                // Html.fromHtml turns the resource's markup into styled text; LinkMovementMethod
                // makes its links respond to taps inside the dialog.
                Spanned spanned = Html.fromHtml(LoginActivity.this.getString(R.string.loginAlertInfo));
                alertText.setMovementMethod(LinkMovementMethod.getInstance());
                alertText.setText(spanned);
                alertText.setPadding(20,20,20,20);
                alertText.setGravity(Gravity.CENTER_HORIZONTAL);

                AlertDialog.Builder alertInfo = new AlertDialog.Builder(LoginActivity.this);
                alertInfo.setTitle(LoginActivity.this.getString(R.string.contattaci));
                alertInfo.setView(alertText);
                alertInfo.show();

            }
        });

    }

    /**
     * Only a positive button is set; dismissing the dialog any other way does nothing.
     */
    private void openSignup() {

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.attenzione))
                .setMessage(getResources().getString(R.string.registrazione_messaggio))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String url = "http://www.pharma.example/registrazione/reg_app.html";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        // The http URL goes to whatever app handles web links on the device.
                        startActivity(i);
                    }
                }).show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so this screen is not closed by it; every other
        // key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // tasto indietro disabilitato
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
