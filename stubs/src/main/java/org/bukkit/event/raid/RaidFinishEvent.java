// Paper API stand-in.
package org.bukkit.event.raid;

import java.util.List;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class RaidFinishEvent extends Event {
    private final Raid raid;

    /**
     * Ignores world and winners, unlike Bukkit.
     */
    public RaidFinishEvent(Raid raid, World world, List<Player> winners) {
        this.raid = raid;
    }

    public Raid getRaid() { return raid; }
}
