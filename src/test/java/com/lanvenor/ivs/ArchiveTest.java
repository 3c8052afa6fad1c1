/*
 * Drives ArchivioActivity over patients saved with Paziente.save(). withDays builds a patient
 * whose sessions fall on the given days of one fixed month. days() reads the list adapter's
 * ArchivioItem rows back as day numbers. open() clicks a button, confirms its dialog and returns
 * the class that was started.
 */
package com.lanvenor.ivs;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvenor.ivs.activities.*;
import com.lanvenor.ivs.models.*;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.utils.Storage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

public class ArchiveTest extends AppFixture {

    static Date day(int d) {
        return new GregorianCalendar(2020, Calendar.MARCH, d).getTime();
    }

    static Paziente withDays(String cognome, int... days) {
        Paziente p = patient("x", cognome, "maschio");
        // The one session that patient() adds is dropped, so only the given days exist.
        p.sessioni.clear();
        for (int d : days) {
            Session s = new Session();
            s.date = day(d);
            p.sessioni.add(s);
        }
        p.save();
        return p;
    }

    static List<Integer> days(ListView l) {
        List<Integer> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Calendar c = Calendar.getInstance();
            c.setTime(((ArchivioItem) l.getAdapter().getItem(i)).sessione.date);
            r.add(c.get(Calendar.DAY_OF_MONTH));
        }
        return r;
    }

    static String open(ArchivioActivity a, int btn) {
        a.findViewById(btn).performClick();
        // Only the positive button of the confirmation starts anything; idle() then runs the work
        // it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return nextStarted().getComponent().getClassName();
    }

    /** Everybody's sessions newest first, row opens results (everybody's again on return), delete, patient's own archive. */
    @Test
    public void archive() {
        Paziente r = withDays("rossi", 1, 3);
        Paziente b = withDays("bianchi", 2);
        ActivityController<ArchivioActivity> c = Robolectric.buildActivity(ArchivioActivity.class).setup();
        ArchivioActivity a = c.get();
        ListView l = a.findViewById(R.id.archivio_list);
        // The sessions of rossi (days 1 and 3) and bianchi (day 2) merge into one list ordered
        // newest first: 3, 2, 1.
        assertEquals(Arrays.asList(3, 2, 1), days(l));
        // With no current patient, both the insert panel and the quick panel are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.archivio_inserisci).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.archivio_quick).getVisibility());

        // Row 1 is day 2, bianchi's only session, so that patient and that session become the
        // current ones in Registry.
        l.performItemClick(null, 1, 1);
        assertSame(b, Registry.get_paziente());
        assertSame(b.sessioni.get(0), Registry.get_session());
        assertEquals(ShowResultsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Pausing and resuming rebuilds the list, which still shows everybody's sessions even
        // though bianchi is now current.
        c.pause().resume();
        assertEquals(Arrays.asList(3, 2, 1), days(l));

        // Deleting bianchi's only session removes that patient from Storage as well, which leaves
        // only rossi.
        l.getAdapter().getView(1, null, l).findViewById(R.id.anagrafica_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(3, 1), days(l));
        assertEquals(Arrays.asList(r), Storage.getOrderedList());

        // verdi is saved, but with rossi current the new screen lists only rossi's days 3 and 1
        // and shows the quick panel.
        withDays("verdi", 5);
        Registry.set_paziente(r);
        a = start(ArchivioActivity.class);
        assertEquals(Arrays.asList(3, 1), days(a.findViewById(R.id.archivio_list)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.archivio_quick).getVisibility());
        Session old = Registry.get_session();
        assertEquals(PhotoActivity.class.getName(), open(a, R.id.archivio_inserisci_btn));
        Session photo = Registry.get_session();
        // Each confirmed button puts a new Session in Registry in place of the current one.
        assertNotSame(old, photo);
        assertEquals(SummaryActivity.class.getName(), open(a, R.id.archivio_quick_btn));
        assertNotSame(photo, Registry.get_session());
    }

    /** Rule: date range d.MM.yyyy on start only, end only, both (inclusive, the whole end day), then reset. */
    @Test
    public void dateRange() {
        withDays("rossi", 1, 10);
        withDays("bianchi", 5, 20);
        // The verdi session is moved 15 hours into day 10, so it tests whether an end bound of day
        // 10 covers the whole day.
        withDays("verdi", 10).sessioni.get(0).date.setTime(day(10).getTime() + 15 * 3600_000L);
        ArchivioActivity a = start(ArchivioActivity.class);
        ListView l = a.findViewById(R.id.archivio_list);
        EditText from = a.findViewById(R.id.archivio_data_inizio), to = a.findViewById(R.id.archivio_data_fine);
        from.setText("5.03.2020");
        from.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Start bound of day 5: days 20, 10 (verdi), 10 (rossi) and 5 remain, and day 1 falls
        // outside.
        assertEquals(Arrays.asList(20, 10, 10, 5), days(l));
        from.setText("");
        to.setText("10.03.2020");
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With only an end bound of day 10, both sessions on day 10 are kept, including the
        // afternoon one, followed by days 5 and 1.
        assertEquals(Arrays.asList(10, 10, 5, 1), days(l));
        from.setText("5.03.2020");
        from.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList(10, 10, 5), days(l));
        // Cancel clears both fields, and all five sessions return.
        a.findViewById(R.id.archivio_cancel).performClick();
        assertEquals(Arrays.asList(20, 10, 10, 5, 1), days(l));
    }
}
