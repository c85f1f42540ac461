/*
 * Holds one contact to alert. The name and number are fixed at construction, while the photo URI,
 * the location-sharing flag and the emergency flag can be changed later through setters.
 */
package com.motorola.bodyguard.app;

/**
 * Represents contacts to be alerted in the Panic Mode.
 */
public class AlertContact {
    private final String name;
    private final String number;
    private String photoUri;
    private boolean isLocShared;
    private boolean isEmergency;

    /**
     * This four-argument form always marks the contact as an emergency contact. Use the
     * five-argument constructor to set that flag explicitly.
     */
    public AlertContact(final String name, final String number, final String photoUri, boolean isLocShared) {
        this.name = name;
        this.number = number;
        this.photoUri = photoUri;
        this.isLocShared = isLocShared;
        isEmergency = true;
    }

    public AlertContact(final String name, final String number, final String photoUri, boolean isLocShared,
            boolean isEmergency) {
        this.name = name;
        this.number = number;
        this.photoUri = photoUri;
        this.isLocShared = isLocShared;
        this.isEmergency = isEmergency;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public boolean isLocationShared() {
        return isLocShared;
    }

    public boolean isEmergencyContact() {
        return isEmergency;
    }

    public void setPhotoUri(String uri) {
        photoUri = uri;
    }

    public void setLocSharingStatus(boolean locShareStatus) {
        isLocShared = locShareStatus;
    }

    public void setEmergencyStatus(boolean status) {
        isEmergency = status;
    }
}
