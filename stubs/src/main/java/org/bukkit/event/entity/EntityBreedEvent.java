// Paper API stand-in: two entities breed; the entity is the child.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityBreedEvent extends EntityEvent implements Cancellable {
    private final LivingEntity breeder;
    private boolean cancelled;

    /**
     * Parents, bred item and experience are not kept; Paper returns them from its getters.
     */
    public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father, LivingEntity breeder, ItemStack bredWith, int experience) {
        super(child);
        this.breeder = breeder;
    }

    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public LivingEntity getBreeder() { return breeder; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
