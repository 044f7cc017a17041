// Paper API stand-in.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    /**
     * Ignores quitMessage, which Paper keeps.
     */
    public PlayerQuitEvent(Player player, Component quitMessage) {
        super(player);
    }
}
