// Paper API stand-in.
package io.papermc.paper.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class PlayerTradeEvent extends PlayerEvent implements Cancellable {
    private final AbstractVillager villager;
    private boolean cancelled;

    /**
     * Takes no trade, unlike Paper's event, which also carries the recipe and its reward flags.
     */
    public PlayerTradeEvent(Player player, AbstractVillager villager) {
        super(player);
        this.villager = villager;
    }

    public AbstractVillager getVillager() { return villager; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
