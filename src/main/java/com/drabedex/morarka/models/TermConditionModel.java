/*
 * Holds one terms-and-conditions line's text and, optionally, its serial number.
 */
package com.drabedex.morarka.models;

public class TermConditionModel {
    String name,serialNo;

    /**
     * Leaves serialNo null, so getSerialNo returns null for entries built this way.
     */
    public TermConditionModel(String name) {
        this.name = name;
    }

    public TermConditionModel(String name, String serialNo) {
        this.name = name;
        this.serialNo = serialNo;
    }

    public String getName() {
        return name;
    }
    public String getSerialNo() {
        return serialNo;
    }

}
