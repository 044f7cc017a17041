// Paper API stand-in.
package org.bukkit;

import java.util.*;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Logger getLogger();
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    ItemFactory getItemFactory();
    World getWorld(String name);
    List<World> getWorlds();
    Player getPlayerExact(String name);
    Player getPlayer(UUID id);
    Collection<? extends Player> getOnlinePlayers();
    Inventory createInventory(InventoryHolder owner, int size, String title);
    int broadcast(Component message);
    int broadcastMessage(String message);
    boolean dispatchCommand(CommandSender sender, String commandLine);
    ConsoleCommandSender getConsoleSender();
}
