/*
 * Loads messages.yml from the plugin's data folder at construction and on reload, then serves
 * messages from it. get looks a key up, substitutes placeholders and translates & colour codes;
 * format parses that result into an Adventure Component with the section-sign serializer.
 */
package bratavo;

import java.io.File;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Messages from messages.yml with placeholders filled in and &amp; colour codes turned into section signs.
 */
public final class MessageManager {
    private final AdvancementPlugin plugin;
    private FileConfiguration config;

    public MessageManager(AdvancementPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Rereads messages.yml, writing the bundled one first when absent. */
    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        // saveResource with false never overwrites; the existence check skips it when the file is
        // already there.
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        config = YamlConfiguration.loadConfiguration(file);
    }

    /** The message under key (the key itself when missing), with each placeholder replaced by the value after it. */
    public String get(String key, String... placeholderValuePairs) {
        // A missing key falls back to the key text itself rather than null.
        String text = config.getString(key, key);
        // Arguments are read in pairs; a trailing odd one is ignored, e.g. ("{a}", "1", "{b}")
        // replaces only {a}. Pairs apply in order, so a value containing a later placeholder is
        // replaced too.
        for (int i = 0; i + 1 < placeholderValuePairs.length; i += 2) {
            text = text.replace(placeholderValuePairs[i], String.valueOf(placeholderValuePairs[i + 1]));
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /** The same text as a Component. */
    public Component format(String key, String... placeholderValuePairs) {
        return LegacyComponentSerializer.legacySection().deserialize(get(key, placeholderValuePairs));
    }
}
