// Stand-in for a Paper player: location, movement flags, permissions, inventory and open view.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.*;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;

/** A player known to the server; without op, it has only the permissions given to it. */
final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    Location location;
    boolean online, onGround = true, gliding, swimming, climbing, flying;
    Entity vehicle;
    Player killer;
    EntityDamageEvent lastDamageCause;
    /** Permissions set with the console's perm verb. */
    final Map<String, Boolean> permissions = new HashMap<>();
    final Inv.PlayerInv inventory = new Inv.PlayerInv(this);
    /** The view shown when no other is open: the 2x2 crafting grid over the player's inventory. */
    private final InventoryView defaultView = new Inv.View(new Inv(InventoryType.CRAFTING, 5, "Crafting", this), inventory, this, "Crafting");
    private InventoryView view = defaultView;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = offlineId(name);
    }

    /** The offline-mode UUID of a name. */
    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public boolean isOnline() { return online; }
    public EntityType getType() { return EntityType.PLAYER; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isOnGround() { return onGround; }
    public boolean isInsideVehicle() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }
    public Player getKiller() { return killer; }
    public boolean isGliding() { return gliding; }
    public boolean isSwimming() { return swimming; }
    public boolean isClimbing() { return climbing; }
    public boolean isFlying() { return flying; }
    public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return view; }

    /** A permission set by the console, else one that LuckPerms gave. */
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : server.hooks.hasNode(uuid, node);
    }

    /**
     * This prints even while the player is offline; Paper drops messages sent to a player with no
     * connection.
     */
    public void sendMessage(String message) { server.out.println("[chat -> " + name + "] " + message); }
    public void sendMessage(Component message) { sendMessage(StandInServer.legacy(message)); }
    public void sendActionBar(String message) { server.out.println("[actionbar -> " + name + "] " + message); }
    public void sendActionBar(Component message) { sendActionBar(StandInServer.legacy(message)); }

    public void playSound(Location location, String sound, float volume, float pitch) {
        server.out.println("[sound -> " + name + "] " + sound + " " + volume + " " + pitch);
    }

    /** Closes an open view, then opens one on the inventory unless an InventoryOpenEvent handler cancels it. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        InventoryView next = new Inv.View(inventory, this.inventory, this, inventory instanceof Inv i ? i.title : inventory.getType().name());
        if (!server.plugins.call(new InventoryOpenEvent(next))) return null;
        view = next;
        return next;
    }

    /** Returns to the default view, firing InventoryCloseEvent for the view that was open. */
    public void closeInventory() {
        if (view == defaultView) return;
        InventoryView old = view;
        view = defaultView;
        server.plugins.callEvent(new InventoryCloseEvent(old));
    }

    public String toString() { return "StandInPlayer{" + name + "}"; }
}
