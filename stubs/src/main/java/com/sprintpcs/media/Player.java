package com.sprintpcs.media;

/**
 * Stand-in for the Sprint handset's com.sprintpcs.media.Player, which no registry serves. The
 * parts only stop it; nothing in them starts a sound through it, so there is nothing to stop.
 */
public final class Player {

    private Player() {
    }

    public static void stop() {
    }
}
