// Stand-in for UltimateAdvancementAPI's PlayerLoadingCompletedEvent.
package com.fren_gor.ultimateAdvancementAPI.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Fired when the library has loaded a player's advancement data. */
public class PlayerLoadingCompletedEvent extends Event {
    private final Player player;

    public PlayerLoadingCompletedEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
