/*
 * Pairs a yard name with its number, both stored as text exactly as set and null until set.
 */
package com.valteria.suveechivehicletracking.utilities;

/**
 * A yard's name and number.
 */
public class Group {

    private String mName;
    private String mNumber;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }
}
