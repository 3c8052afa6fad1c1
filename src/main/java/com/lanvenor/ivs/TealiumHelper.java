package com.lanvenor.ivs;

import android.app.Application;

import com.tealium.library.Tealium;

public class TealiumHelper {

    // configura Tealium con account e profilo dell'app e lo avvia
    public static void initialize(Application application) {
        Tealium.initialize(Tealium.Config.create(application,
                Config.TEALIUM_ACCOUNT_NAME, Config.TEALIUM_PROFILE_NAME, "prod"));
    }
}
