/*
 * Records at construction whether PlayerPoints is enabled and gives a player points through the
 * PlayerPoints API by UUID.
 */
package bratavo;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Gives PlayerPoints points; enabled when the PlayerPoints plug-in is there.
 */
public final class PlayerPointsHook {
    public final boolean enabled = Bukkit.getPluginManager().isPluginEnabled("PlayerPoints");

    public void givePoints(Player player, int amount) {
        PlayerPoints.getInstance().getAPI().give(player.getUniqueId(), amount);
    }
}
