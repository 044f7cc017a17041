// Paper API stand-in.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.potion.PotionEffect;

public class EntityPotionEffectEvent extends EntityEvent implements Cancellable {
    private final PotionEffect newEffect;
    private final Action action;
    private boolean cancelled;

    /**
     * Old effect, cause and override are not kept; Paper returns them from getOldEffect, getCause
     * and isOverride.
     */
    public EntityPotionEffectEvent(LivingEntity livingEntity, PotionEffect oldEffect, PotionEffect newEffect, Cause cause, Action action, boolean override) {
        super(livingEntity);
        this.newEffect = newEffect;
        this.action = action;
    }

    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public PotionEffect getNewEffect() { return newEffect; }
    public Action getAction() { return action; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public enum Action { ADDED, CHANGED, CLEARED, REMOVED }

    public enum Cause { ATTACK, BEACON, COMMAND, EXPIRATION, FOOD, MILK, PLUGIN, POTION_DRINK, POTION_SPLASH, TOTEM, UNKNOWN }
}
