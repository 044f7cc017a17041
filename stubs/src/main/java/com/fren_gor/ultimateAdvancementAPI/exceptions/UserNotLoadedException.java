// Stand-in for UltimateAdvancementAPI's UserNotLoadedException.
package com.fren_gor.ultimateAdvancementAPI.exceptions;

import java.util.UUID;

/** Thrown when a player's advancement data is not loaded. */
public class UserNotLoadedException extends RuntimeException {
    public UserNotLoadedException(UUID uuid) {
        super("User " + uuid + " is not loaded");
    }
}
