// Stand-in for PlayerPoints' API: points kept per player in memory.
package org.black_ixx.playerpoints;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Gives and looks up a player's points. */
public class PlayerPointsAPI {
    private final Map<UUID, Integer> points = new ConcurrentHashMap<>();

    /** Adds points; false for a negative amount. */
    public boolean give(UUID player, int amount) {
        if (amount < 0) return false;
        points.merge(player, amount, Integer::sum);
        return true;
    }

    public int look(UUID player) {
        return points.getOrDefault(player, 0);
    }
}
