package com.drabedex.morarka.models;

/**
 * A language, country, state or museum as a spinner row: countries, states and museums come with
 * an empty code.
 */
public class LangModel {
    String id, name, code;

    public LangModel(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
