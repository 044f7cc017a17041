package bratavo;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault's economy, looked up through the services manager on first use.
 */
public final class EconomyHook {
    private static Economy economy;

    /** True when Vault and an economy are there. */
    public static boolean isAvailable() {
        if (economy == null && Bukkit.getPluginManager().getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
            if (rsp != null) economy = rsp.getProvider();
        }
        return economy != null;
    }

    /** Pays the player; true when the economy accepted it. */
    public static boolean deposit(Player player, double amount) {
        return economy.depositPlayer(player, amount).transactionSuccess();
    }

    public static String format(double amount) {
        return economy.format(amount);
    }
}
