/*
 * Serializable patient record holding personal data, health flags and its own list of sessions.
 * Changes reach disk only through Storage, which save and removeSession call after editing the
 * object.
 */
package com.lanvenor.ivs.models;

import com.lanvenor.ivs.utils.Storage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Paziente implements Serializable {

    private static final long serialVersionUID = 1L;

    public String nome;
    public String cognome;
    public String sesso;
    public String dataNascita;
    public int altezza;
    public int peso;

    public boolean inTerapiaFarmacologica;
    public boolean fumatore;
    public boolean eventiPregressi;

    public ArrayList<Session> sessioni = new ArrayList<>();

    public void save() {

        Storage.add(this);
    }

    public void removeSession(Session obj) {

        // Sessions are matched by timestamp in milliseconds, not by object identity, so every
        // session with the same date as obj is dropped.
        Date dateToRemove = obj.date;
        ArrayList<Session> tmp = new ArrayList<>();
        for (Session s : sessioni) {
            if (s.date.getTime() != dateToRemove.getTime()) {
                tmp.add(s);
            }
        }
        sessioni = tmp;
        // A patient left with no sessions is deleted from storage instead of being updated.
        if (sessioni.size() > 0) {
            Storage.update(this);
        } else {
            Storage.remove(this);
        }
    }

    @Override
    public String toString() {
        String c_cognome = cognome;
        // Only the first letter is upper-cased and the rest is kept as typed: "verdi", "anna"
        // gives "Verdi Anna".
        c_cognome = c_cognome.substring(0, 1).toUpperCase() + c_cognome.substring(1);
        String c_nome = nome;
        c_nome = c_nome.substring(0, 1).toUpperCase() + c_nome.substring(1);
        return c_cognome + " " + c_nome;
    }

}
