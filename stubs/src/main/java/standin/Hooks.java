// Stand-in for the Vault economy provider and the LuckPerms API that a real server's plug-ins would register.
package standin;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.PermissionNode;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;

/** Balances per player (the economy) and permission nodes per player (LuckPerms). */
final class Hooks implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();
    private final Map<UUID, Set<String>> nodes = new HashMap<>();

    public boolean isEnabled() { return true; }
    public String getName() { return "StandInEconomy"; }
    public String format(double amount) { return String.format(Locale.ROOT, "$%,.2f", amount); }
    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
    public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
        }
        balances.merge(player.getUniqueId(), amount, Double::sum);
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }

    /** Whether LuckPerms gave the player the node. */
    boolean hasNode(UUID player, String node) { return nodes.getOrDefault(player, Set.of()).contains(node); }

    /** The LuckPerms calls served: getUserManager().modifyUser(uuid, action), getNodeBuilderRegistry().forKey(key).build(). */
    @SuppressWarnings("unchecked")
    LuckPerms luckPerms() {
        // The action runs at once on the calling thread and the returned future is already
        // complete, whereas LuckPerms loads the user, applies the action and saves it
        // asynchronously.
        Function<Object[], Object> modifyUser = a -> {
            ((Consumer<Object>) a[1]).accept(user((UUID) a[0]));
            return CompletableFuture.completedFuture(null);
        };
        // Builder methods other than build answer null here, not the builder as in LuckPerms, so
        // chained calls fail. Every key builds a PermissionNode with value true, whatever kind of
        // key it is.
        Function<Object[], Object> forKey = a -> Entities.proxy(NodeBuilder.class, Map.of("build", (Function<Object[], Object>) b ->
                Entities.proxy(PermissionNode.class, Map.of("getKey", a[0], "getPermission", a[0], "getValue", true))));
        return Entities.proxy(LuckPerms.class, Map.of(
                "getUserManager", Entities.proxy(UserManager.class, Map.of("modifyUser", modifyUser)),
                "getNodeBuilderRegistry", Entities.proxy(NodeBuilderRegistry.class, Map.of("forKey", forKey))));
    }

    /** A user whose data().add(node) stores the node's key. */
    private User user(UUID uuid) {
        Function<Object[], Object> add = a -> nodes.computeIfAbsent(uuid, k -> new LinkedHashSet<>()).add(((Node) a[0]).getKey())
                ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS;
        return Entities.proxy(User.class, Map.of("getUniqueId", uuid, "data", Entities.proxy(NodeMap.class, Map.of("add", add))));
    }
}
