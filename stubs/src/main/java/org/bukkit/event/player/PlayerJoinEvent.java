// Paper API stand-in.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    /**
     * Ignores joinMessage, which Paper keeps.
     */
    public PlayerJoinEvent(Player player, Component joinMessage) {
        super(player);
    }
}
