/*
 * Wraps SQLiteStorage for the plugin: the constructor tries to open data.db in the data folder
 * and, on any exception, logs it and leaves storage null. Every method checks storage first, so
 * reads then return an empty list, empty map or false, saves log a warning and are dropped, and
 * close does nothing.
 */
package bratavo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Opens the SQLite database in the data folder; when it cannot open, storage stays null and reads come back empty.
 */
public final class DatabaseManager {
    public final AdvancementPlugin plugin;
    /** The open storage, or null when the database is unavailable. */
    public SQLiteStorage storage;

    public DatabaseManager(AdvancementPlugin plugin) {
        this.plugin = plugin;
        // The folder has to exist before SQLite can create data.db inside it; the boolean result
        // of mkdirs is not checked.
        plugin.getDataFolder().mkdirs();
        try {
            storage = new SQLiteStorage(new File(plugin.getDataFolder(), "data.db"), plugin.getLogger());
            plugin.getLogger().info(AnsiFormat.success("Database connected"));
        } catch (Exception e) {
            plugin.getLogger().severe(AnsiFormat.error("Could not open the database: " + e.getMessage()));
        }
    }

    public List<String> loadCompleted(UUID uuid) {
        // A fresh mutable list, so callers get an ArrayList whether or not the database opened.
        return storage == null ? new ArrayList<>() : storage.loadCompleted(uuid);
    }

    public Map<String, Integer> loadProgress(UUID uuid) {
        return storage == null ? new HashMap<>() : storage.loadProgress(uuid);
    }

    public void saveProgress(UUID uuid, String key, int value) {
        if (storage == null) {
            plugin.getLogger().warning(AnsiFormat.warning("Cannot save progress - database unavailable"));
            return;
        }
        storage.saveProgress(uuid, key, value);
    }

    public boolean hasAdvancement(UUID uuid, String key) {
        // Short-circuits to false without storage, so an unavailable database reads as "not
        // completed".
        return storage != null && storage.hasAdvancement(uuid, key);
    }

    public void close() {
        if (storage != null) storage.close();
    }
}
