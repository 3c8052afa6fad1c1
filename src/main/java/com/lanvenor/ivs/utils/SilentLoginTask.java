/*
 * Runs Login.login off the UI thread with credentials saved in shared preferences and shows a
 * progress dialog in the meantime. The constructor shows the dialog, so the task must be created
 * on the UI thread with a live activity. execute must get an activity whose preferences hold the
 * credentials. On success it may open HomeActivity after the splash delay; on failure it shows the
 * returned message and then opens LoginActivity.
 */
package com.lanvenor.ivs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.lanvenor.ivs.Config;
import com.lanvenor.ivs.activities.HomeActivity;
import com.lanvenor.ivs.activities.LoginActivity;

public class SilentLoginTask extends AsyncTask<Activity, Void, String> {

    protected Activity mActivity;

    protected ProgressDialog mProgressDialog;

    public SilentLoginTask(Activity _activity) {

        mActivity = _activity;

        // Visualizzare un modale di waiting
        mProgressDialog = ProgressDialog.show(mActivity, "", "Caricamento in corso...");
    }

    @Override
    protected String doInBackground(Activity... params) {

        // Missing keys fall back to empty strings, which are still sent to the server.
        SharedPreferences settings = params[0].getSharedPreferences(Config.SETTINGS_KEY,
                Context.MODE_PRIVATE);
        String username = settings.getString("username", "");
        String passwrod = settings.getString("password", "");

        return Login.login(username, passwrod);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        // Login.login returns an empty string only on success; any other text is an error message
        // to show.
        if (result.length() == 0) {

            if (Registry.is_shouldStartSplashAfterLogin()) {

                // Login effettuto correttamente: segnale di avvio dell'app
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Uses the activity held in Registry rather than mActivity. It then
                        // finishes that activity and clears the reference, so Registry holds no
                        // finished activity.
                        Intent intentHome = new Intent(Registry.get_main_activity()
                                .getApplicationContext(), HomeActivity.class);
                        Registry.get_main_activity().startActivity(intentHome);
                        Registry.get_main_activity().finish();
                        Registry.set_main_activity(null);
                    }
                }, Config.SPLASH_SCREEN_DELAY);
            }

        } else {

            // Il login non è andato a buon fine
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(result).setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                            // LoginActivity is started from Registry's main activity, which must
                            // still be set when Ok is tapped.
                            Registry.get_main_activity().startActivity(
                                    new Intent(Registry.get_main_activity(), LoginActivity.class));
                        }
                    }).show();
        }

        // chiusura del modale di attesa
        mProgressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

}
