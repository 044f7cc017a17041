// Paper API stand-in: a player fishes; a caught fish or treasure is an Item.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    private final Entity entity;
    private final State state;
    private boolean cancelled;

    /**
     * Ignores hookEntity, which Bukkit returns from getHook.
     */
    public PlayerFishEvent(Player player, Entity entity, FishHook hookEntity, State state) {
        super(player);
        this.entity = entity;
        this.state = state;
    }

    public Entity getCaught() { return entity; }
    public State getState() { return state; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public enum State { FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE, LURED }
}
