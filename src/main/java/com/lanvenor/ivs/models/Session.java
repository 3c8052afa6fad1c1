/*
 * Records one session: five yes/no answers, one image path per phase name (I, II, III, eVR, aVL,
 * aVF, V1 to V6), numeric measures keyed by name, and the creation time. Callers go through
 * setPathForFase/getPathForFase and setMeasure/getMeasure with a string key instead of the fields.
 * A key outside these lists is ignored on set and yields null or 0 on get. The date also serves as
 * the key Paziente.removeSession matches on.
 */
package com.lanvenor.ivs.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Session implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean question_1;
    public boolean question_2;
    public boolean question_3;
    public boolean question_4;
    public boolean question_5;

    /**
     * Image paths, one per phase name, set through setPathForFase; null until set.
     */
    public String imageI;
    public String imageII;
    public String imageIII;
    public String imageeVR;
    public String imageaVL;
    public String imageaVF;
    public String imageV1;
    public String imageV2;
    public String imageV3;
    public String imageV4;
    public String imageV5;
    public String imageV6;

    /**
     * Measures keyed by name through setMeasure/getMeasure; each defaults to 0.
     */
    public double misuraRI;
    public double misuraSI;
    public double misuraRII;
    public double misuraSII;
    public double misuraRIII;
    public double misuraSIII;
    public double misuraRaVL;
    public double misuraSaVL;
    public double misuraRV1;
    public double misuraSV1;
    public double misuraRV2;
    public double misuraSV2;
    public double misuraSV3;
    public double misuraRV5;
    public double misuraSV5;
    public double misuraRV6;
    public double misuraSV6;
    public double misuraQRS;

    /**
     * Set to the creation time; Paziente.removeSession matches on it and Storage orders sessions
     * newest first by it.
     */
    public Date date;

    /**
     * The answers start false explicitly, which matches Java's default, and date records when the
     * session was created.
     */
    public Session() {
        question_1 = false;
        question_2 = false;
        question_3 = false;
        question_4 = false;
        question_5 = false;

        date = new Date();
    }

    public void setPathForFase(String fase, String imagePath) {

        // Keys are compared ignoring case, so "v1" and "V1" set the same field. Each test runs
        // even after a match, and an unknown key changes nothing. fase must be non-null.
        if (fase.compareToIgnoreCase("I") == 0) imageI = imagePath;
        if (fase.compareToIgnoreCase("II") == 0) imageII = imagePath;
        if (fase.compareToIgnoreCase("III") == 0) imageIII = imagePath;
        if (fase.compareToIgnoreCase("eVR") == 0) imageeVR = imagePath;
        if (fase.compareToIgnoreCase("aVL") == 0) imageaVL = imagePath;
        if (fase.compareToIgnoreCase("aVF") == 0) imageaVF = imagePath;
        if (fase.compareToIgnoreCase("V1") == 0) imageV1 = imagePath;
        if (fase.compareToIgnoreCase("V2") == 0) imageV2 = imagePath;
        if (fase.compareToIgnoreCase("V3") == 0) imageV3 = imagePath;
        if (fase.compareToIgnoreCase("V4") == 0) imageV4 = imagePath;
        if (fase.compareToIgnoreCase("V5") == 0) imageV5 = imagePath;
        if (fase.compareToIgnoreCase("V6") == 0) imageV6 = imagePath;
    }

    public String getPathForFase(String fase) {

        // Starts null, so an unknown key, or a phase with no image yet, returns null.
        String imagePath = null;
        if (fase.compareToIgnoreCase("I") == 0) imagePath = imageI;
        if (fase.compareToIgnoreCase("II") == 0) imagePath = imageII;
        if (fase.compareToIgnoreCase("III") == 0) imagePath = imageIII;
        if (fase.compareToIgnoreCase("eVR") == 0) imagePath = imageeVR;
        if (fase.compareToIgnoreCase("aVL") == 0) imagePath = imageaVL;
        if (fase.compareToIgnoreCase("aVF") == 0) imagePath = imageaVF;
        if (fase.compareToIgnoreCase("V1") == 0) imagePath = imageV1;
        if (fase.compareToIgnoreCase("V2") == 0) imagePath = imageV2;
        if (fase.compareToIgnoreCase("V3") == 0) imagePath = imageV3;
        if (fase.compareToIgnoreCase("V4") == 0) imagePath = imageV4;
        if (fase.compareToIgnoreCase("V5") == 0) imagePath = imageV5;
        if (fase.compareToIgnoreCase("V6") == 0) imagePath = imageV6;

        return imagePath;
    }

    public void setMeasure(Scatto scatto, double value, boolean fixValueScale) {

        // The value is multiplied by 40 when fixValueScale is false, and for QRS whatever the flag
        // is. With the flag true, 0.5 under RI stays 0.5, while 0.5 under QRS becomes 20.0.
        if (!fixValueScale || scatto.nome.compareToIgnoreCase("QRS") == 0) value *= 40;

        // Names without a matching field here are dropped silently.
        if (scatto.nome.compareToIgnoreCase("RI") == 0) misuraRI = value;
        if (scatto.nome.compareToIgnoreCase("SI") == 0) misuraSI = value;
        if (scatto.nome.compareToIgnoreCase("RII") == 0) misuraRII = value;
        if (scatto.nome.compareToIgnoreCase("SII") == 0) misuraSII = value;
        if (scatto.nome.compareToIgnoreCase("RIII") == 0) misuraRIII = value;
        if (scatto.nome.compareToIgnoreCase("SIII") == 0) misuraSIII = value;
        if (scatto.nome.compareToIgnoreCase("RaVL") == 0) misuraRaVL = value;
        if (scatto.nome.compareToIgnoreCase("SaVL") == 0) misuraSaVL = value;
        if (scatto.nome.compareToIgnoreCase("RV1") == 0) misuraRV1 = value;
        if (scatto.nome.compareToIgnoreCase("SV1") == 0) misuraSV1 = value;
        if (scatto.nome.compareToIgnoreCase("RV2") == 0) misuraRV2 = value;
        if (scatto.nome.compareToIgnoreCase("SV2") == 0) misuraSV2 = value;
        if (scatto.nome.compareToIgnoreCase("SV3") == 0) misuraSV3 = value;
        if (scatto.nome.compareToIgnoreCase("SV5") == 0) misuraSV5 = value;
        if (scatto.nome.compareToIgnoreCase("RV5") == 0) misuraRV5 = value;
        if (scatto.nome.compareToIgnoreCase("SV6") == 0) misuraSV6 = value;
        if (scatto.nome.compareToIgnoreCase("RV6") == 0) misuraRV6 = value;
        if (scatto.nome.compareToIgnoreCase("QRS") == 0) misuraQRS = value;
    }

    public double getMeasure(Scatto scatto) {

        // Checks the same names as setMeasure, in order. Any other name, and any measure never
        // set, reads as 0.
        return (scatto.nome.compareToIgnoreCase("RI") == 0 ? misuraRI
                : scatto.nome.compareToIgnoreCase("SI") == 0 ? misuraSI
                : scatto.nome.compareToIgnoreCase("RII") == 0 ? misuraRII
                : scatto.nome.compareToIgnoreCase("SII") == 0 ? misuraSII
                : scatto.nome.compareToIgnoreCase("RIII") == 0 ? misuraRIII
                : scatto.nome.compareToIgnoreCase("SIII") == 0 ? misuraSIII
                : scatto.nome.compareToIgnoreCase("RaVL") == 0 ? misuraRaVL
                : scatto.nome.compareToIgnoreCase("SaVL") == 0 ? misuraSaVL
                : scatto.nome.compareToIgnoreCase("RV1") == 0 ? misuraRV1
                : scatto.nome.compareToIgnoreCase("SV1") == 0 ? misuraSV1
                : scatto.nome.compareToIgnoreCase("RV2") == 0 ? misuraRV2
                : scatto.nome.compareToIgnoreCase("SV2") == 0 ? misuraSV2
                : scatto.nome.compareToIgnoreCase("SV3") == 0 ? misuraSV3
                : scatto.nome.compareToIgnoreCase("SV5") == 0 ? misuraSV5
                : scatto.nome.compareToIgnoreCase("RV5") == 0 ? misuraRV5
                : scatto.nome.compareToIgnoreCase("SV6") == 0 ? misuraSV6
                : scatto.nome.compareToIgnoreCase("RV6") == 0 ? misuraRV6
                : scatto.nome.compareToIgnoreCase("QRS") == 0 ? misuraQRS : 0);
    }

    /**
     * Always returns twelve entries in the order I, II, III, eVR, aVL, aVF, V1 to V6. A phase
     * without an image gives null, so each position stays tied to its phase.
     */
    public ArrayList<String> getAllImages() {

        ArrayList<String> result = new ArrayList<>();
        result.add(imageI);
        result.add(imageII);
        result.add(imageIII);
        result.add(imageeVR);
        result.add(imageaVL);
        result.add(imageaVF);
        result.add(imageV1);
        result.add(imageV2);
        result.add(imageV3);
        result.add(imageV4);
        result.add(imageV5);
        result.add(imageV6);
        return result;
    }

    /**
     * Divides each R/S measure by 10 in place but leaves misuraQRS untouched. A second call
     * divides by 100 in total, so it should run once per session. Example: RI stored with
     * fixValueScale false as 0.5×40 = 20 becomes 2.0.
     */
    public void fixMeasure() {

        misuraRI /= 10;
        misuraSI /= 10;
        misuraRII /= 10;
        misuraSII /= 10;
        misuraRIII /= 10;
        misuraSIII /= 10;
        misuraRaVL /= 10;
        misuraSaVL /= 10;
        misuraRV1 /= 10;
        misuraSV1 /= 10;
        misuraRV2 /= 10;
        misuraSV2 /= 10;
        misuraSV3 /= 10;
        misuraRV5 /= 10;
        misuraSV5 /= 10;
        misuraRV6 /= 10;
        misuraSV6 /= 10;
    }

}
