/*
 * Carries a hino and an isContact value, both Strings that stay null until set; each setter
 * returns this, so one chained expression builds the event.
 */
package com.cynorio.event;

public class ActiveContactsEvent {

    private String hino;
    private String isContact;

    public String getHino() {
        return hino;
    }

    public ActiveContactsEvent setHino(String hino) {
        this.hino = hino;
        return this;
    }

    public String getIsContact() {
        return isContact;
    }

    public ActiveContactsEvent setIsContact(String isContact) {
        this.isContact = isContact;
        return this;
    }
}
