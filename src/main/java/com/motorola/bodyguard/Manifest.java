package com.motorola.bodyguard;

/**
 * Holds permission name constants as plain strings for use in code.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission required to interact with Bodyguard
         */
        public static final String INTERACT = "com.motorola.bodyguard.INTERACT";
    }
}
