package com.lanvenor.ivs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.lanvenor.ivs.activities.HomeActivity;

/**
 * Login from the form: the same background call as SilentLoginTask; success opens HomeActivity
 * and closes the form, a refusal or a connection error shows the returned message.
 */
public class LoginTask extends SilentLoginTask {

    public LoginTask(Activity _activity) {
        super(_activity);
    }

    @Override
    protected void onPostExecute(String result) {

        if (result.length() == 0) {
            Registry.setLastLoginTime(System.currentTimeMillis());
            mActivity.startActivity(new Intent(mActivity, HomeActivity.class));
            mActivity.finish();
        } else {
            new AlertDialog.Builder(mActivity).setMessage(result).setPositiveButton("Ok", null).show();
        }

        // chiusura del modale di attesa
        mProgressDialog.dismiss();
    }
}
