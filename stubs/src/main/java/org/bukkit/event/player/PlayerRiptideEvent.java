// Paper API stand-in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerRiptideEvent extends PlayerEvent {
    /**
     * Ignores item, unlike Bukkit.
     */
    public PlayerRiptideEvent(Player who, ItemStack item) {
        super(who);
    }
}
