package com.example.josh.chuangxing.Personal.Fillin.CountryPicker;

/**
 * Told which country the user tapped in the CountryPicker.
 */
public interface OnPick {
    /**
     * Called on the main thread with a country from the picker's fixed list.
     */
    void onPick(Country country);
}
