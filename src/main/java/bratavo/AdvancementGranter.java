package bratavo;

import com.fren_gor.ultimateAdvancementAPI.exceptions.UserNotLoadedException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Grants advancements to players through the UltimateAdvancementAPI and handles
 * reward giving, broadcasting and persistence.
 */
public final class AdvancementGranter {

    /**
     * Tracks granted advancements per player using a combined key "uuid:advancementId".
     */
    private final Set<String> grantedKeys = new HashSet<>();

    /**
     * Keys that {@link #awardProgress} treats as awaiting a database write.
     * A key in here keeps its cached grant in place; the async DB callback
     * in {@link #finishAdvancement} removes it.
     */
    private final Set<String> pendingKeys = ConcurrentHashMap.newKeySet();
    /**
     * Window in which checkCooldown refuses a repeat trigger from the exact same location; a
     * trigger from any other location is allowed at once.
     */
    private static final long COOLDOWN_MS = 2000;

    /**
     * Last allowed trigger for one player and advancement id. It is replaced on every allowed call
     * and left as is on a refused one.
     */
    static final class CooldownEntry {
        Location location;
        long timestamp;

        CooldownEntry(Location location, long timestamp) {
            this.location = location;
            this.timestamp = timestamp;
        }
    }

    /**
     * Keyed by player, then by advancement id. clearPlayer drops a player's whole inner map.
     */
    private final Map<UUID, Map<String, CooldownEntry>> cooldowns = new ConcurrentHashMap<>();

    /**
     * Grants an advancement to the player with a single progression increment.
     * Delegates to {@link #awardProgress(Player, CustomAdvancement, ProgressTracker, int)} with step=1.
     *
     * @param player     the player to check and award
     * @param advancement   the advancement definition
     * @param tracker the progress tracker
     */
    public final void award(Player player, CustomAdvancement advancement, ProgressTracker tracker) {
        awardProgress(player, advancement, tracker, 1);
    }

    /**
     * Grants an advancement to the player, applying progression up to {@code maxSteps} increments.
     *
     * <p><b>Checks performed:</b>
     * <ol>
     *   <li>{@link CustomAdvancement#apiAdvancement} is registered (non-null)
     *   <li>Permission requirement
     *   <li>World requirement
     *   <li>Prerequisite advancements completed in DB
     *   <li>Not already granted in the DB
     * </ol>
     *
     * <p>If all checks pass, progression is incremented and the advancement is
     * finished if the required amount is reached.
     *
     * @param player   the player to check and award
     * @param advancement the advancement definition
     * @param tracker  the progress tracker
     * @param maxSteps maximum number of progression steps to apply in this call
     */
    public final void awardProgress(Player player, CustomAdvancement advancement, ProgressTracker tracker, int maxSteps) {
        // Advancements without a registered API advancement are skipped without a message, because
        // every API call below needs it.
        if (advancement.apiAdvancement == null) return;

        // Step 1: Permission — only checked if the advancement requires one
        if (advancement.hasPermissionRequirement() && !player.hasPermission(advancement.permission)) {
            return;
        }

        // Step 2: World — skip if the advancement is restricted to other worlds
        if (advancement.hasWorldRestriction()) {
            String worldName = player.getWorld().getName();
            if (!advancement.worlds.contains(worldName)) {
                return;
            }
        }

        // Step 3: Prerequisites — all required advancements must already be granted
        if (advancement.hasPrerequisites()) {
            DatabaseManager db = AdvancementPlugin.getInstance().database;
            // The first missing prerequisite ends the call, and no progress is recorded.
            for (String reqId : advancement.prerequisites) {
                if (!db.hasAdvancement(player.getUniqueId(), reqId)) {
                    return; // Prerequisite not met yet
                }
            }
        }

        // Step 4: Duplicate prevention
        String grantKey = player.getUniqueId() + ":" + advancement.key;

        // Already stored in the database: cache the grant and stop.
        if (AdvancementPlugin.getInstance().database.hasAdvancement(player.getUniqueId(), advancement.key)) {
            // The grant is cached here so that isGranted can answer without a database query.
            grantedKeys.add(grantKey);
            return;
        }

        // Not in the database yet — clear a stale cache entry
        if (grantedKeys.contains(grantKey)) {
            // A pending key keeps the cached grant.
            if (pendingKeys.contains(grantKey)) {
                return;
            }
            // A cached grant with no database row and no pending write is dropped. Otherwise
            // finishAdvancement would return early on it and never grant.
            grantedKeys.remove(grantKey);
        }

        // Single-step advancements (required <= 1) are granted immediately.
        int required = advancement.required;
        // A required of 0 or less is treated like 1. The tracker is not touched and the
        // advancement finishes immediately.
        if (required <= 1) {
            finishAdvancement(player, advancement);
            return;
        }

        // Tracker progress is counted separately from the API's own progression; the loop below
        // keeps the API from running ahead of it.
        int currentProgress = tracker.getProgress(player, advancement.key);

        // Stops after maxSteps increments or once required is reached, whichever comes first;
        // maxSteps of 0 or less applies nothing. Example: required 10, current 8, maxSteps 5 gives
        // 2 increments and ends at 10.
        for (int i = 0; i < maxSteps && currentProgress < required; i++) {
            currentProgress = tracker.increment(player, advancement.key);

            // If the player is not loaded in the API, only tracker progress advances.
            // finishAdvancement later raises API progression to required.
            try {
                int apiProgress = advancement.apiAdvancement.getProgression(player);
                // The API side moves at most one step per loop, and only while it is behind the
                // tracker and below required. So it never goes past the target.
                if (apiProgress < currentProgress) {
                    if (apiProgress < required) {
                        advancement.apiAdvancement.incrementProgression(player);
                    }
                }
            } catch (UserNotLoadedException ignored) {
            }
        }

        boolean usesActionBar = AdvancementPlugin.getInstance().isActionBarEnabled();
        boolean showsProgress = advancement.showActionBar;
        // The action bar shows only while incomplete; completion feedback comes from
        // finishAdvancement instead.
        if (usesActionBar && showsProgress && currentProgress < required) {
            player.sendActionBar(AdvancementPlugin.getInstance().messages.get(
                    "progression.actionbar",
                    "{title}", advancement.title,
                    "{current}", String.valueOf(currentProgress),
                    "{required}", String.valueOf(required)
            ));
        }

        // The tracker is cleared only after the finish, so a repeat call gets stopped by the grant
        // cache rather than by the tracker.
        if (currentProgress >= required) {
            finishAdvancement(player, advancement);
            tracker.reset(player, advancement.key);
        }
    }

    /**
     * Completes an advancement in the API and performs all associated post-grant work:
     * <ol>
     *   <li>Pre-seed in-memory cache (synchronous)
     *   <li>Ensures API progression and grant status are correct
     *   <li>DB write (asynchronous via {@code runTaskAsynchronously})
     *   <li>Sound, broadcast, rewards, webhook
     *   <li>{@link #progressDependents} for child advancements
     * </ol>
     *
     * @param player   the player receiving the grant
     * @param advancement the advancement being completed
     */
    private void finishAdvancement(Player player, CustomAdvancement advancement) {
        String grantKey = player.getUniqueId() + ":" + advancement.key;
        // A second call for the same player and advancement does nothing. This covers calls
        // through completeAdvancement too.
        if (grantedKeys.contains(grantKey)) return;

        // Mark as granted and pending before the API work and the DB write so repeated calls return
        // early until the write is done
        grantedKeys.add(grantKey);
        pendingKeys.add(grantKey);

        // API failures are only logged. The database write, sound, broadcast and rewards still
        // follow.
        try {
            int target = advancement.required;
            int apiProgression = advancement.apiAdvancement.getProgression(player);
            if (apiProgression < target) {
                // Example: target 5 and API progression 2 gives 3 increments.
                int diff = target - apiProgression;
                for (int i = 0; i < diff; i++) {
                    advancement.apiAdvancement.incrementProgression(player);
                }
            }
            if (!advancement.apiAdvancement.isGranted(player)) {
                advancement.apiAdvancement.grant(player);
            }
        } catch (Exception e) {
            AdvancementPlugin.getInstance().getLogger().warning("API error for " + advancement.key + ": " + e.getMessage());
        }

        // The database write runs off the main thread and nothing below waits for it. When it
        // finishes, the pending key is removed.
        Bukkit.getScheduler().runTaskAsynchronously(AdvancementPlugin.getInstance(), () -> {
            DatabaseManager db = AdvancementPlugin.getInstance().database;
            if (db.storage != null) {
                db.storage.grantAdvancement(player.getUniqueId(), advancement.key);
            } else {
                db.plugin.getLogger().warning(AnsiFormat.warning("Cannot grant advancement - database unavailable"));
            }
            pendingKeys.remove(grantKey);
        });

        if (advancement.playSound) {
            player.playSound(player.getLocation(), advancement.sound, advancement.volume, advancement.pitch);
        }

        if (advancement.broadcastEnabled && advancement.broadcastMessage != null) {
            String broadcastTemplate = advancement.broadcastMessage;
            // When the template has no %advancement%, the prefix is empty and no hover is
            // detected.
            boolean hasHover = broadcastTemplate.contains("%advancement%");
            String hoverPrefix = hasHover ? broadcastTemplate.substring(0, broadcastTemplate.indexOf("%advancement%")) : "";
            // Checks whether %advancement% sits inside an open hover tag. Example:
            // "<hover:show_text:'x'>%advancement%</hover>" gives 0 > -1, so it is inside, and only
            // the plain title is inserted to avoid nesting hovers.
            boolean inBroadcastHover = hoverPrefix.lastIndexOf("<hover:") > hoverPrefix.lastIndexOf("</hover>");

            String replacement = advancement.title;
            if (!inBroadcastHover) {
                String desc = advancement.description;
                // A description of "undefined", in any letter case, counts as no description.
                if (desc != null && !desc.isEmpty() && !desc.equalsIgnoreCase("undefined")) {
                    // Single quotes are removed because the hover text is wrapped in '...'.
                    String descForHover = AdvancementManager.formatDescription(desc).replace("'", "");
                    replacement = "<hover:show_text:'" + descForHover + "'>" + advancement.title + "</hover>";
                }
            }

            broadcastTemplate = broadcastTemplate
                    .replace("%player%", player.getName())
                    .replace("%advancement%", replacement);

            Component message = AdvancementManager.parseMessage(broadcastTemplate);
            Bukkit.broadcast(message);
        }

        giveRewards(player, advancement);

        AdvancementPlugin.getInstance().getLogger().info("✓ " + player.getName() + " completed '" + advancement.title + "'");

        // The completion notification is sent off the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(AdvancementPlugin.getInstance(), () -> {
            AdvancementPlugin.getInstance().notifier.sendAdvancement(player, advancement);
        });

        // Children are processed only after this parent's own grant work has finished.
        progressDependents(player, advancement.key);
    }

    /**
     * After a parent advancement is granted, silently pre-seeds progression for
     * children whose prerequisites are now fully met.
     *
     * <p>Only advancements with {@link CustomAdvancement#hasPrerequisites()} are touched.
     * If at least one hidden child was unlocked, a chat notification is sent.
     *
     * @param player      the player who just earned the parent
     * @param parentId the just-granted parent id
     */
    private static void progressDependents(Player player, String parentId) {
        AdvancementManager am = AdvancementPlugin.getInstance().advancementManager;
        DatabaseManager db = AdvancementPlugin.getInstance().database;
        MessageManager msg = AdvancementPlugin.getInstance().messages;
        int unlocked = 0;

        // Scans every registered advancement; only children that list parentId are considered.
        for (CustomAdvancement child : am.advancements.values()) {
            if (!child.hasPrerequisites() || !child.prerequisites.contains(parentId)) continue;

            boolean allMet = true;
            for (String req : child.prerequisites) {
                // parentId itself counts as met because its database write may still be pending.
                if (!req.equals(parentId) && !db.hasAdvancement(player.getUniqueId(), req)) {
                    allMet = false;
                    break;
                }
            }
            if (!allMet || child.apiAdvancement == null) continue;

            // Hidden children are counted before their progression is applied, so a failed API
            // call still counts.
            if (child.hidden) unlocked++;

            try {
                int current = child.apiAdvancement.getProgression(player);
                // Progression is restored from the tracker, capped at required. Example:
                // tracked 7, max 5 and API at 3 gives 2 increments; if the API is already at or
                // above the target, nothing happens.
                int target = Math.min(am.tracker.getProgress(player, child.key), child.required);
                for (int j = current; j < target; j++) {
                    child.apiAdvancement.incrementProgression(player);
                }
            } catch (Exception ignored) {
            }
        }

        if (unlocked > 0) {
            final int finalUnlocked = unlocked;
            // The notice is sent from the main server thread, once per parent grant rather than
            // once per child.
            Bukkit.getScheduler().runTask(AdvancementPlugin.getInstance(), () -> {
                if (finalUnlocked == 1) {
                    player.sendMessage(msg.get("hidden.unlocked-single"));
                } else {
                    player.sendMessage(msg.get("hidden.unlocked-multiple", "{count}", String.valueOf(finalUnlocked)));
                }
            });
        }
    }

    /**
     * Distributes all configured rewards for a completed advancement.
     *
     * <p>Order of operations:
     * <ol>
     *   <li>Item rewards — added to player inventory (overflow dropped at feet)
     *   <li>Permission rewards — via LuckPerms integration if available
     *   <li>PlayerPoints — via PlayerPoints integration if available
     *   <li>Reward groups — each command runs subject to its chance
     *   <li>Direct commands — executed as console or message
     *   <li>Money reward — via the economy hook
     *   <li>Fallback message if rewards were given but no money reward is configured
     * </ol>
     *
     * @param player   the player who completed the advancement
     * @param advancement the completed advancement with reward configuration
     */
    private static void giveRewards(Player player, CustomAdvancement advancement) {
        MessageManager msg = AdvancementPlugin.getInstance().messages;
        // Direct commands count only when enabled and non-empty.
        boolean giveCommands = advancement.commandRewardsEnabled && !advancement.commands.isEmpty();
        // The money reward needs a positive amount as well as the flag.
        boolean giveMoney = advancement.moneyRewardEnabled && advancement.moneyReward > 0;

        if (advancement.hasItemRewards()) {
            for (ItemReward reward : advancement.itemRewards) {
                ItemStack item = reward.createItem();
                // addItem returns the leftovers that did not fit, and those are dropped at the
                // player's feet.
                Map<Integer, ItemStack> overflow = player.getInventory().addItem(item);
                for (ItemStack e : overflow.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), e);
                }
            }
        }

        // Permission rewards need both the list and the enable flag.
        if (advancement.hasPermissionRewards() && advancement.permissionRewardsEnabled) {
            LuckPermsHook lp = AdvancementPlugin.getInstance().luckPerms;
            if (lp != null && lp.enabled) {
                for (String perm : advancement.permissionRewards) {
                    lp.addPermission(player, perm);
                }
            } else {
                AdvancementPlugin.getInstance().getLogger().warning(
                        "Cannot grant permission reward for '" + advancement.key + "': LuckPerms not installed"
                );
            }
        }

        if (advancement.hasPointsReward()) {
            PlayerPointsHook pp = AdvancementPlugin.getInstance().playerPoints;
            if (pp != null && pp.enabled) {
                pp.givePoints(player, advancement.pointsReward);
            } else {
                AdvancementPlugin.getInstance().getLogger().warning(
                        "Cannot give PlayerPoints reward for '" + advancement.key + "': PlayerPoints not installed"
                );
            }
        }

        if (advancement.hasRewardGroups()) {
            for (RewardGroup group : advancement.rewardGroups) {
                for (RewardGroup.CommandReward reward : group.getRewards()) {
                    // A chance of 1.0 or more always runs. Otherwise Math.random() is in [0, 1),
                    // so a chance of 0.25 runs about one time in four.
                    if (reward.chance < 1.0 && Math.random() > reward.chance) continue;
                    runCommand(player, reward.command, reward.delay);
                }
            }
        }

        if (giveCommands) {
            for (String cmd : advancement.commands) {
                String processedCmd = cmd.replace("%player%", player.getName());

                // Option syntax, for example: {chance:0.5, delay:20} give %player% diamond
                if (cmd.startsWith("{") && cmd.contains("}")) {
                    try {
                        String optionsStr = cmd.substring(cmd.indexOf("{"), cmd.indexOf("}") + 1);
                        String afterBrace = cmd.substring(cmd.indexOf("}") + 1).trim();
                        String inner = optionsStr.replace("{", "").replace("}", "").trim();

                        Map<String, String> options = new HashMap<>();
                        for (String part : inner.split(",")) {
                            // The limit of 2 keeps any later colons inside the value.
                            String[] keyVal = part.split(":", 2);
                            if (keyVal.length == 2) {
                                // Keys are lower-cased and one surrounding double quote is removed
                                // from each end of the value.
                                options.put(keyVal[0].trim().toLowerCase(), keyVal[1].trim().replaceAll("^\"|\"$", ""));
                            }
                        }

                        double chance = Double.parseDouble(options.getOrDefault("chance", "1.0"));
                        int delay = Integer.parseInt(options.getOrDefault("delay", "0"));
                        // A "command" option takes precedence over the text after the brace.
                        String cmdToRun = options.getOrDefault("command", afterBrace.isEmpty() ? "" : afterBrace);

                        // A chance of 1.0 or more never skips.
                        if (Math.random() > chance) {
                            continue;
                        }
                        runCommand(player, cmdToRun.replace("%player%", player.getName()), delay);
                    } catch (Exception ignored) {
                        // If the options can't be parsed, the whole raw line, with %player%
                        // replaced, is dispatched as a console command.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), processedCmd);
                    }
                } else {
                    if (processedCmd.toLowerCase().startsWith("say ")) {
                        // "say " is removed, and & codes become section-sign color codes for the
                        // broadcast.
                        Bukkit.broadcastMessage(processedCmd.substring(4).replace('&', '§'));
                    } else {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), processedCmd);
                    }
                }
            }
        }

        // When no economy is available or the deposit fails, no money message is sent.
        if (giveMoney && EconomyHook.isAvailable()) {
            double amount = advancement.moneyReward;
            if (EconomyHook.deposit(player, amount)) {
                player.sendMessage(msg.get("rewards.money-received",
                        "{amount}", EconomyHook.format(amount),
                        "{title}", advancement.title));
            }
        }

        boolean rewardGiven = giveCommands || advancement.hasItemRewards() || advancement.hasPermissionRewards()
                || advancement.hasPointsReward() || advancement.hasRewardGroups();
        // This generic message is sent only when no money reward is configured, since the money
        // message covers the other case.
        if (rewardGiven && !giveMoney) {
            player.sendMessage(msg.get("rewards.commands-received", "{title}", advancement.title));
        }
    }

    /**
     * Executes a single command for the player, with an optional delay.
     * The command is executed as console via {@link Bukkit#dispatchCommand}.
     * If the command starts with "say ", it is sent as a broadcast instead.
     *
     * @param player the player context (only the name is used)
     * @param command the raw command string (may contain {@code %player%} placeholder)
     * @param delay   delay in ticks before execution (0 = immediate)
     */
    private static void runCommand(Player player, String command, int delay) {
        // Null or empty commands do nothing.
        if (command == null || command.isEmpty()) return;

        String processedCmd = command.replace("%player%", player.getName());

        Runnable cmdTask = () -> {
            if (processedCmd.toLowerCase().startsWith("say ")) {
                Bukkit.broadcastMessage(processedCmd.substring(4).replace('&', '§'));
            } else {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), processedCmd);
            }
        };

        // Delay is in server ticks. A delay of 0 or less runs at once on the calling thread.
        if (delay > 0) {
            Bukkit.getScheduler().runTaskLater(AdvancementPlugin.getInstance(), cmdTask, delay);
        } else {
            cmdTask.run();
        }
    }

    /**
     * Checks whether a player is allowed to trigger the advancement at the given location.
     * Prevents rapid-fire re-triggering from the same spot within {@link #COOLDOWN_MS}.
     *
     * @param player  the player performing the action
     * @param id      the advancement id
     * @param loc     the location where the action occurs
     * @return {@code true} if the cooldown has expired or the location has moved, {@code false} otherwise
     */
    public final boolean checkCooldown(Player player, String id, Location loc) {
        UUID playerId = player.getUniqueId();
        // putIfAbsent creates the inner map only once per player.
        cooldowns.putIfAbsent(playerId, new ConcurrentHashMap<>());
        Map<String, CooldownEntry> playerCooldowns = cooldowns.get(playerId);

        CooldownEntry entry = playerCooldowns.get(id);
        long now = System.currentTimeMillis();

        if (entry != null) {
            // The cooldown applies only to the exact same location. Example: allowed at t=0,
            // refused at t=1500 ms, allowed at t=2100 ms.
            if (entry.location.equals(loc)) {
                if (now - entry.timestamp < COOLDOWN_MS) {
                    return false;
                }
            }
        }

        // Every allowed call restarts the window from now.
        playerCooldowns.put(id, new CooldownEntry(loc, now));
        return true;
    }

    /**
     * Evaluates every registered advancement that has the given trigger and
     * passes each match to {@link #award}.
     *
     * @param player  the player to check
     * @param trigger the trigger to match (case-insensitive)
     */
    public final void awardByTrigger(Player player, String trigger) {
        AdvancementManager manager = AdvancementPlugin.getInstance().advancementManager;

        for (CustomAdvancement advancement : manager.advancements.values()) {
            if (advancement.trigger.equalsIgnoreCase(trigger)) {
                // Each advancement with no API advancement is logged and skipped, and the rest of
                // them are still checked.
                if (advancement.apiAdvancement == null) {
                    AdvancementPlugin.getInstance().getLogger().warning(
                            "Advancement " + advancement.key + " has no API advancement!"
                    );
                    continue;
                }

                award(player, advancement, manager.tracker);
            }
        }
    }

    /**
     * Checks whether a player has been granted a particular advancement.
     * Uses the in-memory cache only (no DB query).
     *
     * @param playerId    the player uuid
     * @param advancementId the advancement id
     * @return {@code true} if the advancement has been granted
     */
    public final boolean isGranted(UUID playerId, String advancementId) {
        // Reads only the in-memory cache, which a fresh grant fills before its database write
        // completes.
        return grantedKeys.contains(playerId.toString() + ":" + advancementId);
    }

    /** Forces an immediate grant. */
    public final void completeAdvancement(Player player, CustomAdvancement advancement) {
        finishAdvancement(player, advancement);
    }

    /**
     * Clears all in-memory grant state for a player.
     * Does not write to the database.
     */
    public final void clearPlayer(UUID playerId) {
        // The trailing ":" limits the match to keys of this exact player.
        grantedKeys.removeIf(k -> k.startsWith(playerId.toString() + ":"));
        cooldowns.remove(playerId);
    }

    /** Clears in-memory state for a single advancement of a player. */
    public final void resetProgress(UUID playerId, String advancementId) {
        // Only the cache and cooldown entry are cleared; the database row and tracker progress are
        // left untouched.
        String key = playerId.toString() + ":" + advancementId;
        grantedKeys.remove(key);

        Map<String, CooldownEntry> playerCooldowns = cooldowns.get(playerId);
        if (playerCooldowns != null) {
            playerCooldowns.remove(advancementId);
        }
    }

}
