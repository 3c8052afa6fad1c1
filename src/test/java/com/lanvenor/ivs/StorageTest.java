/*
 * Checks that patients and sessions written by save and removeSession are read back by
 * Storage.init. Patients come back sorted by displayed name, and the combined session list comes
 * back newest first. It also checks that a corrupt data file at start gives an empty archive that
 * can still be saved.
 */
package com.lanvenor.ivs;

import static org.junit.Assert.*;

import com.lanvenor.ivs.models.*;
import com.lanvenor.ivs.utils.Storage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.*;

public class StorageTest extends AppFixture {

    static List<String> names() {
        List<String> r = new ArrayList<>();
        // Each entry is the display text plus the session count, so one list checks both order and
        // sessions.
        for (Paziente p : Storage.getOrderedList()) r.add(p + " " + p.sessioni.size());
        return r;
    }

    /** Patients and sessions survive Storage.init(); order; removeSession persisted. */
    @Test
    public void survivesRestart() {
        Paziente v = patient("luca", "verdi", "maschio");
        Session s2 = new Session();
        s2.date = new Date(2_000_000_000_000L);
        v.sessioni.get(0).date = new Date(1_000_000_000_000L);
        v.sessioni.add(s2);
        v.save();
        Paziente b = patient("anna", "bianchi", "femmina");
        b.sessioni.get(0).date = new Date(1_500_000_000_000L);
        b.save();

        Storage.init();
        assertEquals(Arrays.asList("Bianchi Anna 1", "Verdi Luca 2"), names());
        List<Long> times = new ArrayList<>();
        // With null, the list holds the sessions of every patient, here Verdi's two and Bianchi's
        // one, sorted by date descending.
        for (ArchivioItem i : Storage.getOrderedSessionList(null)) times.add(i.sessione.date.getTime());
        assertEquals(Arrays.asList(2_000_000_000_000L, 1_500_000_000_000L, 1_000_000_000_000L), times);

        v = Storage.getOrderedList().get(1);
        // Index 1 is Verdi Luca. Its second session is the one dated 2,000,000,000,000 ms, so
        // after reloading only the earlier one must remain.
        v.removeSession(v.sessioni.get(1));
        Storage.init();
        v = Storage.getOrderedList().get(1);
        assertEquals(1_000_000_000_000L, v.sessioni.get(0).date.getTime());
        // Removing a patient's last session drops that patient from the reloaded list, leaving
        // only Bianchi Anna.
        v.removeSession(v.sessioni.get(0));
        Storage.init();
        assertEquals(Arrays.asList("Bianchi Anna 1"), names());
    }

    /** Rule: an unreadable ivs.data at the app's start leaves an empty archive that saves again. */
    @Test
    public void unreadableFileStartsEmpty() throws Exception {
        // Clears the private static _storage by reflection so that init reads the file as at app
        // start instead of keeping the loaded archive.
        Field storage = Storage.class.getDeclaredField("_storage");
        storage.setAccessible(true);
        storage.set(null, null);
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(Config.SERIALIZATION_FILE, 0)) {
            out.write(new byte[] {1, 2, 3});
        }
        Storage.init();
        assertEquals(Arrays.asList(), names());
        patient("anna", "bianchi", "femmina").save();
        Storage.init();
        assertEquals(Arrays.asList("Bianchi Anna 1"), names());
    }
}
