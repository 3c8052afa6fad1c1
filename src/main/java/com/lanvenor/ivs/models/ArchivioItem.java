/*
 * Pairs one session with its patient for archive lists; toString gives the session date as
 * d/MM/yyyy, a dash, then the patient's name.
 */
package com.lanvenor.ivs.models;

import java.text.SimpleDateFormat;

public class ArchivioItem {

    public Paziente paziente = null;
    public Session sessione = null;

    @Override
    public String toString() {

        SimpleDateFormat dateFormatTime = new SimpleDateFormat("d/MM/yyyy");
        return (dateFormatTime.format(sessione.date) + " - " + paziente.toString());
    }

}
