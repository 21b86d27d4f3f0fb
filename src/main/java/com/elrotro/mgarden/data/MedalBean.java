/*
 * Holds two ints for a user's medals, a count and a level. Each reads 0 by default and is stored
 * without range checks.
 */
package com.elrotro.mgarden.data;

/** The medals of a user. */
public class MedalBean {
    private int medalNum;
    private int medalLevel;

    public int getMedalNum() {
        return medalNum;
    }

    public void setMedalNum(int medalNum) {
        this.medalNum = medalNum;
    }

    public int getMedalLevel() {
        return medalLevel;
    }

    public void setMedalLevel(int medalLevel) {
        this.medalLevel = medalLevel;
    }
}
