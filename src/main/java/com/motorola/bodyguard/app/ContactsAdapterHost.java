/*
 * Declares callbacks that set a position's selection or remove the contact at a position.
 */
package com.motorola.bodyguard.app;

public interface ContactsAdapterHost {

    void setSelection(int position, boolean selected);
    
    void removeContact(int position);
}
