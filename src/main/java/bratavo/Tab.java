/*
 * Holds one tab's key, display name, icon, sort order and vanilla flag, read from and written to a
 * configuration section. getAdvancementCount counts the plugin's advancements whose tab field
 * equals this key.
 */
package bratavo;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A tab of the advancement screen: a custom one registered with the library, or a vanilla one listed for ordering.
 */
public final class Tab {
    public final String key;
    public String name;
    public Material icon;
    public int order;
    public boolean vanilla;

    public Tab(String key, String name, Material icon, int order, boolean vanilla) {
        this.key = key;
        this.name = name;
        this.icon = icon;
        this.order = order;
        this.vanilla = vanilla;
    }

    /** Number of custom advancements in this tab. */
    public int getAdvancementCount() {
        int n = 0;
        for (CustomAdvancement a : AdvancementPlugin.getInstance().advancementManager.advancements.values()) {
            // Calling equals on key skips advancements whose tab is null instead of failing.
            if (key.equals(a.tab)) n++;
        }
        return n;
    }

    /** Reads a tab from its section of advancements.yml. */
    public static Tab load(String key, ConfigurationSection s) {
        // An unknown icon falls back to BOOK; a missing name falls back to the key, a missing
        // order to 0 and a missing vanilla flag to false.
        Material icon = Material.matchMaterial(s.getString("icon", "BOOK"));
        return new Tab(key, s.getString("name", key), icon != null ? icon : Material.BOOK, s.getInt("order"), s.getBoolean("vanilla"));
    }

    /** Writes this tab into its section. */
    public void save(ConfigurationSection s) {
        s.set("name", name);
        // Stored by enum name so load can match it back.
        s.set("icon", icon.name());
        s.set("order", order);
        s.set("vanilla", vanilla);
    }
}
