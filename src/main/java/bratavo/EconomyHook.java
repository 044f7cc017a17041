/*
 * Holds Vault's Economy provider in a static field that setup fills and the other methods read.
 * deposit and format call the provider without a null check, so isAvailable tells whether they can
 * be called.
 */
package bratavo;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault's economy, looked up through the services manager when the plug-in enables.
 */
public final class EconomyHook {
    private static Economy economy;

    /** Looks the economy up again; true when Vault and an economy are there. */
    public static boolean setup() {
        // Without the Vault plugin the services manager is not asked at all, and economy becomes
        // null.
        RegisteredServiceProvider<Economy> rsp = Bukkit.getPluginManager().getPlugin("Vault") == null ? null
                : Bukkit.getServicesManager().getRegistration(Economy.class);
        economy = rsp == null ? null : rsp.getProvider();
        return economy != null;
    }

    /** True when Vault and an economy are there. */
    public static boolean isAvailable() {
        return economy != null;
    }

    /** Pays the player; true when the economy accepted it. */
    public static boolean deposit(Player player, double amount) {
        // transactionSuccess reports whether the provider accepted the deposit.
        return economy.depositPlayer(player, amount).transactionSuccess();
    }

    public static String format(double amount) {
        return economy.format(amount);
    }
}
