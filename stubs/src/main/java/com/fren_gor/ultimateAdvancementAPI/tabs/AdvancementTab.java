// Stand-in for UltimateAdvancementAPI's AdvancementTab.
package com.fren_gor.ultimateAdvancementAPI.tabs;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.RootAdvancement;
import java.util.Set;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** A tab of advancements under one namespace. */
public class AdvancementTab {
    private final UltimateAdvancementAPI api;
    private final String namespace;
    private RootAdvancement root;
    private boolean grantRoot;

    public AdvancementTab(UltimateAdvancementAPI api, String namespace) {
        this.api = api;
        this.namespace = namespace;
    }

    /** Registers the tree; the stand-in needs only the root, the others find the tab through their parents. */
    public void registerAdvancements(RootAdvancement root, Set<BaseAdvancement> advancements) {
        this.root = root;
        for (Player p : Bukkit.getOnlinePlayers()) grantRoot(p);
    }

    /** Shows the tab to players as they join; the stand-in draws no screen. */
    public void automaticallyShowToPlayers() {
    }

    public void automaticallyGrantRootAdvancement() {
        grantRoot = true;
        for (Player p : Bukkit.getOnlinePlayers()) grantRoot(p);
    }

    /** Grants the root to a loaded player when automatic root grants are on. */
    public void grantRoot(Player player) {
        if (grantRoot && root != null && api.isLoaded(player) && !root.isGranted(player)) root.grant(player);
    }

    public String getNamespace() { return namespace; }
    public UltimateAdvancementAPI getApi() { return api; }
}
