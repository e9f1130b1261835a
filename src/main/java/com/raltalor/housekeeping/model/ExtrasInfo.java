/*
 * Holds two strings, cleaning and consumables; the fields are public, so the getters and setters
 * are an optional route to the same values.
 */
package com.raltalor.housekeeping.model;

public class ExtrasInfo {
    public String cleaning;
    public String consumables;

    public String getCleaning() {
        return cleaning;
    }

    public void setCleaning(String cleaning) {
        this.cleaning = cleaning;
    }

    public String getConsumables() {
        return consumables;
    }

    public void setConsumables(String consumables) {
        this.consumables = consumables;
    }
}
