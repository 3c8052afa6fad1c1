/*
 * Drives the profile form through Robolectric. Pressing the next-step button with fields left
 * blank must toast each validation message in turn. Once every field is filled, the same press
 * stores the patient with the registered session and starts the photo screen.
 */
package com.lanvenor.ivs;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.lanvenor.ivs.activities.*;
import com.lanvenor.ivs.models.*;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.utils.Storage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ProfileFormTest extends AppFixture {

    SaveProfileActivity a;

    /**
     * Presses next step and requires the latest toast to be the given string resource. The order
     * of calls in form() therefore pins down the order in which the form reports missing fields.
     */
    void next(int msg) {
        a.findViewById(R.id.save_profile_nextStep).performClick();
        assertEquals(a.getString(msg), ShadowToast.getTextOfLatestToast());
    }

    void type(int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    /** The six checks in order, then the patient saved with the session and photos open. */
    @Test
    public void form() {
        // The session is registered before the activity starts, and the saved patient must later
        // hold exactly this object as its only session.
        Session s = new Session();
        Registry.set_session(s);
        a = start(SaveProfileActivity.class);
        next(R.string.form_error_name);
        type(R.id.save_profile_name, "anna");
        next(R.string.form_error_surname);
        type(R.id.save_profile_surname, "bianchi");
        next(R.string.form_error_height);
        type(R.id.save_profile_height, "165");
        next(R.string.form_error_weight);
        type(R.id.save_profile_weight, "60");
        next(R.string.form_error_sex);
        click(R.id.save_profile_sesso_femmina);
        next(R.string.form_error_birth);
        type(R.id.save_profile_datanascita, "2.02.1970");
        click(R.id.save_profile_eventi_yes);
        click(R.id.save_profile_fumatore_no);
        click(R.id.save_profile_terapia_yes);
        click(R.id.save_profile_nextStep);

        Paziente p = Registry.get_paziente();
        assertEquals(Arrays.asList(p), Storage.getOrderedList());
        assertEquals("Bianchi Anna", p.toString());
        assertEquals(Arrays.asList(s), p.sessioni);
        assertEquals("femmina", p.sesso);
        assertEquals(165, p.altezza);
        assertEquals(60, p.peso);
        assertEquals("2.02.1970", p.dataNascita);
        assertTrue(p.eventiPregressi && !p.fumatore && p.inTerapiaFarmacologica);
        assertEquals(PhotoActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Changing the sex and pressing next step again must leave the registered patient with the
        // new value.
        click(R.id.save_profile_sesso_maschio);
        click(R.id.save_profile_nextStep);
        assertEquals("maschio", Registry.get_paziente().sesso);
    }
}
