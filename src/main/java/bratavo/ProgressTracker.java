/*
 * Keeps two per-player maps: progress holds live counts that increment and reset change, and saved
 * mirrors what the database last held. loadPlayer fills both from the database, savePlayer writes
 * only keys whose live value differs from saved and then updates saved, and unloadPlayer drops
 * both. Counts not written by savePlayer before unloadPlayer are lost. reset removes a key from
 * both maps without touching the database.
 */
package bratavo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Counts players' progress on multi-step advancements in memory and writes changed values to the database.
 */
public final class ProgressTracker {
    private final DatabaseManager database;
    /** Live progress: player, then advancement key. */
    public final Map<UUID, Map<String, Integer>> progress = new ConcurrentHashMap<>();
    /** Values last loaded from or written to the database. */
    private final Map<UUID, Map<String, Integer>> saved = new ConcurrentHashMap<>();

    public ProgressTracker(DatabaseManager database) {
        this.database = database;
    }

    /** Reads the player's saved progress, keeping any higher value already counted. */
    public void loadPlayer(Player player) {
        Map<String, Integer> stored = database.loadProgress(player.getUniqueId());
        Map<String, Integer> live = progress.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>());
        // Merging with max keeps counts gained before the load ran, e.g. live 5 and stored 3 stays
        // 5, live 2 and stored 4 becomes 4.
        stored.forEach((k, v) -> live.merge(k, v, Math::max));
        // saved copies the stored values, not the merged ones, so a live value above stored is
        // written on the next savePlayer.
        saved.put(player.getUniqueId(), new ConcurrentHashMap<>(stored));
    }

    /** Writes each value that differs from the saved one. */
    public void savePlayer(Player player) {
        Map<String, Integer> live = progress.get(player.getUniqueId());
        if (live == null) return;
        Map<String, Integer> old = saved.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>());
        for (Map.Entry<String, Integer> e : live.entrySet()) {
            // A key missing from saved gives null, which never equals, so new keys are always
            // written.
            if (!e.getValue().equals(old.get(e.getKey()))) {
                database.saveProgress(player.getUniqueId(), e.getKey(), e.getValue());
                old.put(e.getKey(), e.getValue());
            }
        }
    }

    public void unloadPlayer(Player player) {
        progress.remove(player.getUniqueId());
        saved.remove(player.getUniqueId());
    }

    public int getProgress(Player player, String key) {
        // Unknown players and keys read as 0.
        return progress.getOrDefault(player.getUniqueId(), Map.of()).getOrDefault(key, 0);
    }

    /** The value last loaded from or written to the database, 0 when none. */
    public int getSavedProgress(Player player, String key) {
        return saved.getOrDefault(player.getUniqueId(), Map.of()).getOrDefault(key, 0);
    }

    /** Adds one and returns the new value. */
    public int increment(Player player, String key) {
        // merge starts a missing key at 1 and otherwise adds 1, atomically within the
        // ConcurrentHashMap.
        return progress.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>()).merge(key, 1, Integer::sum);
    }

    /** Drops the player's progress on one advancement (back to 0). */
    public void reset(Player player, String key) {
        Map<String, Integer> live = progress.get(player.getUniqueId());
        if (live != null) live.remove(key);
        Map<String, Integer> old = saved.get(player.getUniqueId());
        if (old != null) old.remove(key);
    }
}
