// Paper API stand-in.
package org.bukkit.event.entity;

import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;

public class ProjectileHitEvent extends EntityEvent implements Cancellable {
    private final Block hitBlock;
    private boolean cancelled;

    /**
     * Hit entity and face are not kept; Paper returns them.
     */
    public ProjectileHitEvent(Projectile projectile, Entity hitEntity, Block hitBlock, BlockFace hitFace) {
        super(projectile);
        this.hitBlock = hitBlock;
    }

    public Projectile getEntity() { return (Projectile) entity; }
    public Block getHitBlock() { return hitBlock; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
