// Paper API stand-in: a bell is rung (entity null for redstone).
package org.bukkit.event.block;

import org.bukkit.block.*;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class BellRingEvent extends BlockEvent implements Cancellable {
    private final Entity entity;
    private boolean cancelled;

    /**
     * The direction is not kept here; Paper returns it from getDirection.
     */
    public BellRingEvent(Block theBlock, BlockFace direction, Entity entity) {
        super(theBlock);
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
