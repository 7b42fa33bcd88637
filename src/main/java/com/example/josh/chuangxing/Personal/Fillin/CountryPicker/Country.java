package com.example.josh.chuangxing.Personal.Fillin.CountryPicker;

import com.google.gson.Gson;

/**
 * A country as the country picker offers it.
 */
public class Country {

    public String name;

    public Country(String name) {
        this.name = name;
    }

    /**
     * Reads a country from its Gson JSON text, e.g. {"name":"中国"}.
     */
    public static Country fromJson(String json) {
        // Keys other than "name" are ignored. A missing name leaves the field null.
        return new Gson().fromJson(json, Country.class);
    }
}
