// Stand-in for Vault's economy service interface: only the members the plug-in calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy provider registered with the services manager. */
public interface Economy {
    boolean isEnabled();

    String getName();

    String format(double amount);

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
