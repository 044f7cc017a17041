/*
 * Looks up the LuckPerms API once in the constructor and records in enabled whether it was found.
 * addPermission uses the API without a null check, so it works only when enabled is true.
 */
package bratavo;

import net.luckperms.api.LuckPerms;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Grants permission nodes through LuckPerms; enabled when its service is registered.
 */
public final class LuckPermsHook {
    public final boolean enabled;
    private LuckPerms luckPerms;

    public LuckPermsHook() {
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            RegisteredServiceProvider<LuckPerms> rsp = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
            if (rsp != null) luckPerms = rsp.getProvider();
        }
        enabled = luckPerms != null;
    }

    /** Adds the permission node to the player's LuckPerms user. */
    public void addPermission(Player player, String perm) {
        // modifyUser loads the user, applies the change and saves it; the node's key is the
        // permission string as given.
        luckPerms.getUserManager().modifyUser(player.getUniqueId(),
                user -> user.data().add(luckPerms.getNodeBuilderRegistry().forKey(perm).build()));
    }
}
