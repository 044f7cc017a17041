// Paper API stand-in.
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;

public class EntityTameEvent extends EntityEvent implements Cancellable {
    private final AnimalTamer owner;
    private boolean cancelled;

    public EntityTameEvent(LivingEntity entity, AnimalTamer owner) {
        super(entity);
        this.owner = owner;
    }

    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public AnimalTamer getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
