/*
 * One country's name and dial code; toString builds the label the picker shows.
 */
package com.drateno.chat.data.model;

/**
 * A country of the picker, read from res/raw/countries.json.
 */
public class CountryItem {

    private String name;
    private String dialCode;

    public String getDialCode() {
        return dialCode;
    }

    @Override
    public String toString() {
        // A name of "Chile" with dial code "56" gives "Chile (+56)".
        return name + " (+" + dialCode + ")";
    }
}
