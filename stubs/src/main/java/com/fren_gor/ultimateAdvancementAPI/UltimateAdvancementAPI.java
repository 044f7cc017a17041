// Stand-in for UltimateAdvancementAPI's entry class: tabs and per-player progression kept in memory.
package com.fren_gor.ultimateAdvancementAPI;

import com.fren_gor.ultimateAdvancementAPI.advancement.Advancement;
import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;
import com.fren_gor.ultimateAdvancementAPI.exceptions.UserNotLoadedException;
import com.fren_gor.ultimateAdvancementAPI.tabs.AdvancementTab;
import java.io.PrintStream;
import java.util.*;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** The library's state for one server: registered tabs and the progression of the players it has loaded. */
public final class UltimateAdvancementAPI {
    /** The instance of the stand-in server that created it last. */
    private static UltimateAdvancementAPI current;
    private final Map<String, AdvancementTab> tabs = new LinkedHashMap<>();
    /** Progression by player, then by "namespace:key"; a player is loaded while present. */
    private final Map<UUID, Map<String, Integer>> progress = new HashMap<>();
    private final PrintStream out;

    public UltimateAdvancementAPI(PrintStream out) {
        this.out = out;
        current = this;
    }

    /**
     * Ignores the plug-in and returns the instance created last, unlike the library, which gives
     * an instance tied to the given plug-in.
     */
    public static UltimateAdvancementAPI getInstance(Plugin plugin) { return current; }
    public void unregisterAdvancementTab(String namespace) { tabs.remove(namespace); }
    public AdvancementTab getAdvancementTab(String namespace) { return tabs.get(namespace); }
    public boolean isLoaded(Player player) { return progress.containsKey(player.getUniqueId()); }

    public AdvancementTab createAdvancementTab(String namespace) {
        AdvancementTab tab = new AdvancementTab(this, namespace);
        tabs.put(namespace, tab);
        return tab;
    }

    /** Loads a player (with no stored progression), grants automatic roots and fires PlayerLoadingCompletedEvent. */
    public void loadPlayer(Player player) {
        progress.putIfAbsent(player.getUniqueId(), new HashMap<>());
        for (AdvancementTab tab : tabs.values()) tab.grantRoot(player);
        Bukkit.getPluginManager().callEvent(new PlayerLoadingCompletedEvent(player));
    }

    /** Drops a player's progression, as the library unloads a player who left. */
    public void unloadPlayer(Player player) { progress.remove(player.getUniqueId()); }

    public int getProgression(Player player, Advancement adv) { return loaded(player).getOrDefault(adv.getKey().toString(), 0); }

    /** Sets progression, capped at the maximum; prints the toast when it becomes granted and shows toasts. */
    public int setProgression(Player player, Advancement adv, int value) {
        Map<String, Integer> map = loaded(player);
        int max = adv.getMaxProgression();
        int old = map.getOrDefault(adv.getKey().toString(), 0);
        int now = Math.max(0, Math.min(value, max));
        map.put(adv.getKey().toString(), now);
        if (old < max && now >= max && adv.getDisplay().doesShowToast()) out.println("[toast -> " + player.getName() + "] " + adv.getDisplay().getTitle());
        return now;
    }

    private Map<String, Integer> loaded(Player player) {
        Map<String, Integer> map = progress.get(player.getUniqueId());
        if (map == null) throw new UserNotLoadedException(player.getUniqueId());
        return map;
    }
}
