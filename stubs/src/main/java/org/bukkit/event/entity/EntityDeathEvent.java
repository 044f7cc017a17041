// Paper API stand-in.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;

    /**
     * Drops are not kept; Paper returns them from getDrops.
     */
    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops) {
        super(entity);
    }

    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
