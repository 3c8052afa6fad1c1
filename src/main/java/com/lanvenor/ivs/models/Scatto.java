/*
 * Pairs a phase name with the measure name that Session uses as its lookup key.
 */
package com.lanvenor.ivs.models;

public class Scatto {

    public String fase;
    public String nome;

    public Scatto(String fase, String nome) {

        this.fase = fase;
        this.nome = nome;
    }

}
