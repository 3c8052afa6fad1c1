/*
 * Keeps every patient, with their sessions nested inside, in one static HashSet that is serialized
 * whole to a private app file. init loads the set; it must run after Registry has an application
 * and before add, update or remove, which use the set directly. Each change rewrites the whole
 * file at once. The ordered getters build new lists for display: patients by name, sessions newest
 * first.
 */
package com.lanvenor.ivs.utils;

import android.content.Context;
import android.util.Log;

import com.lanvenor.ivs.Config;
import com.lanvenor.ivs.models.ArchivioItem;
import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.models.Session;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class Storage {

    /**
     * Paziente does not override equals or hashCode, so membership is by object identity and
     * update must get the same instance that was added.
     */
    private static HashSet<Paziente> _storage;

    public static void init() {

        try {

            // openFileInput throws FileNotFoundException when the file does not exist yet, and the
            // outer catch turns that into an empty archive.
            FileInputStream fis = Registry.get_application().openFileInput(Config.SERIALIZATION_FILE);

            if (fis != null) {
                try (fis; ObjectInputStream ois = new ObjectInputStream(fis)) {
                    @SuppressWarnings("unchecked") HashSet<Paziente> obj = (HashSet<Paziente>) ois
                            .readObject();
                    _storage = obj;
                } catch (Exception ex) {
                    // file vuoto o illeggibile: si riparte da un archivio vuoto
                    _storage = new HashSet<>();
                    Log.v("Address Book", String.valueOf(ex.getMessage()));
                    ex.printStackTrace();
                }
            } else {
                _storage = new HashSet<>();
            }
        } catch (FileNotFoundException e) {
            _storage = new HashSet<>();
        }
    }

    public static ArrayList<Paziente> getOrderedList() {

        ArrayList<Paziente> result = new ArrayList<>();

        if (_storage != null) {
            for (Paziente p : _storage) {
                result.add(p);
            }
        }

        // Creazione del comparatore
        Collections.sort(result, new Comparator<Paziente>() {

            public int compare(Paziente p1, Paziente p2) {

                // Compares the "Cognome Nome" strings in case-sensitive natural order, e.g.
                // "Bianchi Anna" sorts before "Verdi Luca".
                return p1.toString().compareTo(p2.toString());
            }

        });

        return result;
    }

    public static ArrayList<ArchivioItem> getOrderedSessionList(Paziente obj) {

        ArrayList<ArchivioItem> result = new ArrayList<>();

        // With a patient, lists only that patient's sessions, even if the patient is not in the
        // set; with null, lists every stored session. Null sessions are skipped.
        if (obj != null) {

            for (Session s : obj.sessioni) {

                if (s != null) {
                    ArchivioItem a = new ArchivioItem();
                    a.sessione = s;
                    a.paziente = obj;
                    result.add(a);
                }
            }

        } else if (_storage != null) {

            for (Paziente p : _storage) {
                for (Session s : p.sessioni) {
                    if (s != null) {
                        ArchivioItem a = new ArchivioItem();
                        a.sessione = s;
                        a.paziente = p;
                        result.add(a);
                    }
                }
            }

        }

        // Creazione del comparatore
        Collections.sort(result, new Comparator<ArchivioItem>() {

            public int compare(ArchivioItem p1, ArchivioItem p2) {

                if (p1.sessione != null && p2.sessione != null) {

                    if (p1.sessione.date != null && p2.sessione.date != null) {

                        // The arguments are reversed to put the newest first. A pair with a
                        // missing session or date compares as equal and keeps its order, since
                        // Collections.sort is stable.
                        return p2.sessione.date.compareTo(p1.sessione.date);
                    }
                }

                return 0;
            }

        });

        return result;
    }

    public static void add(Paziente p) {

        _storage.add(p);
        _save();
    }

    public static void update(Paziente p) {

        // Removing and re-adding the same instance leaves the set's contents the same; what
        // matters is that _save then writes the patient's edits to disk.
        _storage.remove(p);
        _storage.add(p);
        _save();
    }

    public static void remove(Paziente p) {

        _storage.remove(p);
        _save();
    }

    private static void _save() {

        // MODE_PRIVATE replaces the previous file, so each write holds the whole archive. Failures
        // are logged and swallowed, so the file can end up different from the set in memory.
        try (FileOutputStream fos = Registry.get_application().openFileOutput(Config.SERIALIZATION_FILE,
                Context.MODE_PRIVATE)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(_storage);
            oos.flush();
            oos.close();
        } catch (Exception ex) {
            Log.v("Storage", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }

}
