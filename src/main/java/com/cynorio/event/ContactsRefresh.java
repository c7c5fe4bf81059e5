/*
 * Carries a contacts refresh notice made of hino plus two String flags, type and state. All three
 * stay null until set and are held as text, not parsed numbers, and the setters chain.
 */
package com.cynorio.event;

public class ContactsRefresh {

    private String type;//是否为开播关播
    private String hino;
    private String state;//开关播状态0关播1开播

    public String getType() {
        return type;
    }

    public ContactsRefresh setType(String type) {
        this.type = type;
        return this;
    }

    public String getHino() {
        return hino;
    }

    public ContactsRefresh setHino(String hino) {
        this.hino = hino;
        return this;
    }

    public String getState() {
        return state;
    }

    public ContactsRefresh setState(String state) {
        this.state = state;
        return this;
    }
}
