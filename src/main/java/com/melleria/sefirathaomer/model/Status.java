/*
 * Three per-day counting states, and parseInt maps a stored ordinal back to one of them.
 */
package com.melleria.sefirathaomer.model;

public enum Status {
    SAID(),
    MISSED(),
    NOT_YET();

    public static Status parseInt(int index) {
        return values()[index];
    }
}
