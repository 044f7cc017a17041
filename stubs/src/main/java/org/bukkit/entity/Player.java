// Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.*;

public interface Player extends HumanEntity, OfflinePlayer {
    boolean isFlying();
    void sendActionBar(String message);
    void playSound(Location location, String sound, float volume, float pitch);
}
