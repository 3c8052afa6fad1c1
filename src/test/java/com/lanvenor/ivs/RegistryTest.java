/*
 * Checks the patient registry screen. Its list shows saved patients sorted by their displayed
 * "Surname Name" text. The insert button leaves a session registered and opens the profile form.
 * Tapping a row selects that patient and opens the archive. Deleting needs the confirming dialog.
 * A second test combines a typed search with sex filters, checks that they still apply after pause
 * and resume, and that cancel drops only the sex filter.
 */
package com.lanvenor.ivs;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.ListView;

import com.lanvenor.ivs.activities.*;
import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.utils.Storage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

public class RegistryTest extends AppFixture {

    /**
     * Reads each adapter item's toString in adapter order, so assertions compare the names in the
     * order they are displayed.
     */
    static List<String> rows(ListView l) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) r.add(l.getAdapter().getItem(i).toString());
        return r;
    }

    /** Sorted list, insert, row opens the archive, delete after confirmation. */
    @Test
    public void registry() {
        patient("luca", "verdi", "maschio").save();
        Paziente b = patient("anna", "bianchi", "femmina");
        b.save();
        patient("mario", "rossi", "maschio").save();
        AnagraficaActivity a = start(AnagraficaActivity.class);
        ListView l = a.findViewById(R.id.anagrafica_list);
        assertEquals(Arrays.asList("Bianchi Anna", "Rossi Mario", "Verdi Luca"), rows(l));

        a.findViewById(R.id.anagrafica_inserisci).performClick();
        assertNotNull(Registry.get_session());
        assertEquals(SaveProfileActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Position 1 of the sorted list is Rossi Mario, so this click must register that patient
        // and start the archive screen.
        l.performItemClick(null, 1, 1);
        assertEquals("Rossi Mario", Registry.get_paziente().toString());
        assertEquals(ArchivioActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Row 0 is Bianchi Anna, saved as b. Its delete button is pressed on a view built straight
        // from the adapter, and removal is checked only after the dialog's positive button is
        // pressed.
        l.getAdapter().getView(0, null, l).findViewById(R.id.anagrafica_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(Storage.getOrderedList().contains(b));
        assertEquals(2, Storage.getOrderedList().size());
    }

    /** Rule: search text and sex filter apply together, also on return to the screen; reset drops only the sex filter. */
    @Test
    public void searchWithSexFilter() throws Exception {
        patient("mario", "rossi", "maschio").save();
        // The capital M checks that the sex filter ignores case: Rossini Paolo must still be
        // listed under the male filter.
        patient("paolo", "rossini", "Maschio").save();
        patient("anna", "rossa", "femmina").save();
        patient("luca", "verdi", "maschio").save();
        patient("giulia", "bianchi", "femmina").save();
        ActivityController<AnagraficaActivity> c = Robolectric.buildActivity(AnagraficaActivity.class).setup();
        AnagraficaActivity a = c.get();
        ListView l = a.findViewById(R.id.anagrafica_list);
        ((android.widget.EditText) a.findViewById(R.id.anagrafica_search)).setText("ROSS");
        // The uppercase ROSS matches rossi, rossini and rossa, so the search ignores case and
        // gives 3 rows. The test waits on the row count rather than reading it at once.
        idleUntil(() -> l.getAdapter().getCount() == 3);
        a.findViewById(R.id.anagrafica_maschio).performClick();
        idleUntil(() -> l.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Rossi Mario", "Rossini Paolo"), rows(l));
        // A patient saved while the screen is open must be picked up on pause and resume, with
        // ROSS and the male filter both still applied, giving 3 rows.
        patient("ugo", "rossetti", "maschio").save();
        c.pause().resume();
        idleUntil(() -> l.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Rossetti Ugo", "Rossi Mario", "Rossini Paolo"), rows(l));
        a.findViewById(R.id.anagrafica_femmina).performClick();
        idleUntil(() -> l.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Rossa Anna"), rows(l));
        // Cancel drops the female filter but keeps ROSS, so all four Ross surnames of either sex
        // return, with Rossa Anna first.
        a.findViewById(R.id.anagrafica_cancel).performClick();
        idleUntil(() -> l.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Rossa Anna", "Rossetti Ugo", "Rossi Mario", "Rossini Paolo"), rows(l));
    }
}
