// Paper API stand-in.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

public class PlayerShearEntityEvent extends PlayerEvent implements Cancellable {
    private final Entity what;
    private boolean cancelled;

    /**
     * Ignores item and hand, which Bukkit keeps.
     */
    public PlayerShearEntityEvent(Player who, Entity what, ItemStack item, EquipmentSlot hand) {
        super(who);
        this.what = what;
    }

    public Entity getEntity() { return what; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
