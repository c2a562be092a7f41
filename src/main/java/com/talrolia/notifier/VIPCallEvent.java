package com.talrolia.notifier;

import org.asteriskjava.manager.event.UserEvent;

/**
 * Evento utente "VIPCall" (UserEvent(VIPCall,FirstName: ...) dal dialplan):
 * registrato sulla ManagerConnection da MaNaos.
 */
public class VIPCallEvent extends UserEvent {

    private static final long serialVersionUID = 1L;

    private String firstName;

    public VIPCallEvent(Object source) {
        super(source);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
