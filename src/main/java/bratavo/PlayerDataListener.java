/*
 * Rebuilds a player's advancement state from the plugin database once the advancement library
 * finishes loading them, in three passes. Completed keys are replayed as full progression, saved
 * partial progress tops up the library's lower values, and the library's values are then copied
 * into ProgressTracker's map. On quit it drops the player's grid page and writes any partial
 * progress that rose above the tracker's saved value. It then saves and unloads the tracker's data
 * for that player.
 */
package bratavo;

import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;
import com.fren_gor.ultimateAdvancementAPI.exceptions.UserNotLoadedException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerDataListener implements Listener {

    /**
     * MONITOR priority runs this after every other listener of the event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerLoadCompleted(PlayerLoadingCompletedEvent e) {
        Player p = e.getPlayer();
        DatabaseManager db = AdvancementPlugin.getInstance().database;
        ProgressTracker tracker = AdvancementPlugin.getInstance().advancementManager.tracker;

        // 1. Restore completed advancements
        List<String> completed = db.loadCompleted(p.getUniqueId());
        for (String advKey : completed) {
            CustomAdvancement adv = AdvancementPlugin.getInstance().advancementManager.getAdvancement(advKey);
            // Already granted ones are skipped; others get required increments.
            if (adv != null && adv.apiAdvancement != null && !adv.apiAdvancement.isGranted(p)) {
                // Each increment adds one step, so required steps complete the advancement.
                for (int i = 0; i < adv.required; i++) adv.apiAdvancement.incrementProgression(p);
            }
        }

        // 2. Restore partial progress
        Map<String, Integer> progressMap = db.loadProgress(p.getUniqueId());
        for (Map.Entry<String, Integer> entry : progressMap.entrySet()) {
            String advKey = entry.getKey();
            // Completed keys were handled in the first pass.
            if (completed.contains(advKey)) continue;

            CustomAdvancement adv = AdvancementPlugin.getInstance().advancementManager.getAdvancement(advKey);
            if (adv == null || adv.apiAdvancement == null) continue;

            int savedProgress = entry.getValue();
            if (savedProgress <= 0) continue;

            int libProgress = adv.apiAdvancement.getProgression(p);
            int maxProg = adv.required;

            // Progress is only raised, never lowered, and a saved value at or above required is
            // skipped. Saved 3, library 1, required 5 gives toAdd = min(2, 4) = 2, so the library
            // ends at 3.
            if (savedProgress > libProgress && savedProgress < maxProg) {
                int toAdd = Math.min(savedProgress - libProgress, maxProg - libProgress);
                for (int i = 0; i < toAdd; i++) adv.apiAdvancement.incrementProgression(p);
                AdvancementPlugin.getInstance().getLogger().info("Restored progress for " + p.getName() + " on '" + adv.title + "': " + savedProgress + "/" + maxProg);
            }
        }

        // 3. Sync library → our tracker
        for (Map.Entry<String, Integer> entry : progressMap.entrySet()) {
            String advKey = entry.getKey();
            if (completed.contains(advKey)) continue;
            CustomAdvancement adv = AdvancementPlugin.getInstance().advancementManager.getAdvancement(advKey);
            if (adv == null || adv.apiAdvancement == null) continue;
            int libProgress = adv.apiAdvancement.getProgression(p);
            if (libProgress > 0) {
                // The per-player map is created once, and each key's value is then overwritten
                // with the library's value.
                tracker.progress.putIfAbsent(p.getUniqueId(), new ConcurrentHashMap<>());
                tracker.progress.get(p.getUniqueId()).put(advKey, libProgress);
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        MenuListener.clearPage(p.getUniqueId());

        ProgressTracker tracker = AdvancementPlugin.getInstance().advancementManager.tracker;

        // Save partial progress for all advancements
        for (CustomAdvancement adv : AdvancementPlugin.getInstance().advancementManager.advancements.values()) {
            if (adv.apiAdvancement == null) continue;
            try {
                // A player the library has not loaded throws UserNotLoadedException, which skips
                // only that advancement.
                if (adv.apiAdvancement.isGranted(p)) continue;
                int currentProgress = adv.apiAdvancement.getProgression(p);
                int savedProgress = tracker.getSavedProgress(p, adv.key);
                int maxProg = adv.required;
                // Only values above the tracker's saved amount and below completion are written,
                // so granted or unchanged progress is not saved here.
                if (currentProgress > savedProgress && currentProgress < maxProg) {
                    AdvancementPlugin.getInstance().database.saveProgress(p.getUniqueId(), adv.key, currentProgress);
                }
            } catch (UserNotLoadedException ignored) {}
        }

        try { Thread.sleep(50); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }

        tracker.savePlayer(p);
        tracker.unloadPlayer(p);
    }
}
