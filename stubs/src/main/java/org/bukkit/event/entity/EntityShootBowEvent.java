// Paper API stand-in.
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

public class EntityShootBowEvent extends EntityEvent implements Cancellable {
    private final ItemStack bow;
    private boolean cancelled;

    /**
     * Only shooter and bow are kept; Paper also returns projectile, force and hand.
     */
    public EntityShootBowEvent(LivingEntity shooter, ItemStack bow, ItemStack consumable, Entity projectile, EquipmentSlot hand, float force, boolean consumeItem) {
        super(shooter);
        this.bow = bow;
    }

    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public ItemStack getBow() { return bow; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
