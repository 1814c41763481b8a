package com.ss.union.gamecommon.netlib;

/**
 * One request parameter or header: a name and its value.
 */
public class RequestParam {
    /**
     * A null value is sent empty, both by HttpClient forms and by GameUtils.format.
     */
    private final String name;
    private final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
