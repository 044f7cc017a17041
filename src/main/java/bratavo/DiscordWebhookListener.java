/*
 * Turns advancement completions into Discord webhook embeds along two paths: sendAdvancement,
 * called with a custom advancement, and onVanillaAdvancementDone, a Bukkit event handler for
 * built-in advancements. Both read the on/off switch and URL from the plugin's main config and the
 * embed design from webhook.yml, which loadWebhookConfig must load first (the constructor does so)
 * and may reload later. Each path expands %player%-style placeholders, builds the JSON by hand
 * with escapeJson quoting every string value, and passes the payload to
 * DiscordWebhook.sendWebhook. Exceptions are caught and logged as warnings, so a failed send never
 * reaches the caller or the event.
 */
package bratavo;

import io.papermc.paper.advancement.AdvancementDisplay;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.advancement.Advancement;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.plugin.Plugin;

/**
 * Listens for advancement completions and sends Discord webhook notifications.
 * Supports custom embed design via webhook.yml.
 */
public final class DiscordWebhookListener implements Listener {

    private final AdvancementPlugin plugin;
    /**
     * Parsed webhook.yml, replaced whole by each loadWebhookConfig call and read by both embed
     * builders for design settings only; the switch and URL come from the main config instead.
     */
    private FileConfiguration webhookConfig;
    private File webhookFile;

    public DiscordWebhookListener(AdvancementPlugin plugin) {
        this.plugin = plugin;
        // Loading here guarantees webhookConfig is non-null before any send method runs.
        loadWebhookConfig();
    }

    /**
     * Load/reload webhook.yml configuration.
     */
    public void loadWebhookConfig() {
        webhookFile = new File(plugin.getDataFolder(), "webhook.yml");
        if (!webhookFile.exists()) {
            // Copies the bundled default webhook.yml into the data folder without overwriting, so
            // a user's edited file is kept across restarts.
            plugin.saveResource("webhook.yml", false);
        }
        // Bukkit returns an empty configuration for a missing or unparsable file, in which case
        // every getter below falls back to its hard-coded default.
        webhookConfig = YamlConfiguration.loadConfiguration(webhookFile);
    }

    /**
     * Check if the Discord webhook system is enabled.
     */
    public boolean isWebhookEnabled() {
        // Defaults to false, so a missing key disables both the custom and the vanilla path.
        return plugin.getConfig().getBoolean("webhook.enabled", false);
    }

    /**
     * Get the configured Discord webhook URL.
     */
    public String getWebhookUrl() {
        // Defaults to an empty string, which sendAdvancement treats the same as a disabled
        // webhook.
        return plugin.getConfig().getString("webhook.url", "");
    }

    /**
     * Called when a player completes an advancement.
     * Only sends a webhook if the advancement has showMessage enabled.
     *
     * @param player      The player who completed the advancement.
     * @param advancement The completed custom advancement.
     */
    public void sendAdvancement(Player player, CustomAdvancement advancement) {
        // Returns before doing any work when webhooks are off, the advancement has showMessage
        // false, or the URL is null or empty; the URL is read again from config at send time.
        if (!isWebhookEnabled() || !advancement.showMessage || getWebhookUrl() == null || getWebhookUrl().isEmpty()) {
            return;
        }

        try {
            String rewardsValue;
            String title;
            String description;
            int embedColor;
            boolean timestampEnabled;

            // Build rewards list string for %rewards% placeholder
            List<String> rewardParts = new ArrayList<>();
            // Each enabled reward kind adds one or more entries; for example commands ["give x"]
            // plus a money reward of 50 yield "`/give x`" then "**50 coins**".
            if (advancement.commandRewardsEnabled && !advancement.commands.isEmpty()) {
                for (String cmd : advancement.commands) {
                    rewardParts.add("`/" + cmd + "`");
                }
            }
            if (advancement.moneyRewardEnabled && advancement.moneyReward > 0) {
                rewardParts.add("**" + advancement.moneyReward + " coins**");
            }
            if (advancement.hasItemRewards()) {
                for (ItemReward item : advancement.itemRewards) {
                    // Without a display name the material enum constant is used as-is, such as
                    // DIAMOND_SWORD.
                    String itemName = item.displayName != null ? item.displayName : item.material.name();
                    rewardParts.add(item.amount + "× " + itemName);
                }
            }
            if (advancement.hasPermissionRewards()) {
                for (String perm : advancement.permissionRewards) {
                    rewardParts.add("`" + perm + "` (permission)");
                }
            }
            if (advancement.hasPointsReward()) {
                rewardParts.add("**" + advancement.pointsReward + " points**");
            }

            // Joins entries as bullet lines separated by newlines, so the example above becomes "•
            // `/give x`\n• **50 coins**"; no rewards at all gives the marker "None".
            if (rewardParts.isEmpty()) {
                rewardsValue = "None";
            } else {
                StringBuilder rewardsSb = new StringBuilder();
                for (int i = 0; i < rewardParts.size(); i++) {
                    if (i > 0) rewardsSb.append("\n");
                    rewardsSb.append("• ").append(rewardParts.get(i));
                }
                rewardsValue = rewardsSb.toString();
            }

            // Load embed config from webhook.yml
            String defaultTitle = "🏆 %player% completed %advancement%!";
            // Each formatText call reads a webhook.yml path, falls back to the given default, then
            // expands placeholders, including %rewards% with the list just built.
            title = formatText("embed.title", defaultTitle, player, advancement, rewardsValue);

            String defaultDesc = "> %description%";
            description = formatText("embed.description", defaultDesc, player, advancement, rewardsValue);

            // Color — parse hex string to int
            String rawColor = webhookConfig.getString("embed.color", "#F5A623");
            // A hex string that cannot be parsed falls back to the same orange as the default, via
            // parseColor.
            embedColor = parseColor(rawColor);

            timestampEnabled = webhookConfig.getBoolean("embed.timestamp", true);

            // ── Author ──
            boolean authorEnabled = webhookConfig.getBoolean("embed.author.enabled", true);
            String authorName = formatText("embed.author.name", "%player%", player, advancement, rewardsValue);
            String authorIconUrl = formatText("embed.author.icon_url", "", player, advancement, rewardsValue);
            String authorUrl = formatText("embed.author.url", "", player, advancement, rewardsValue);
            // Auto-populate author icon with player avatar if icon_url is empty and author is enabled
            if (authorEnabled && (authorIconUrl == null || authorIconUrl.isEmpty())) {
                // An empty icon_url is filled with the player's avatar only when the author block
                // is enabled.
                authorIconUrl = getAvatarUrl(player);
            }

            // ── Thumbnail ──
            boolean thumbnailEnabled = webhookConfig.getBoolean("embed.thumbnail.enabled", true);
            String thumbnailUrl = formatText("embed.thumbnail.url", "", player, advancement, rewardsValue);
            // Auto-populate thumbnail with player avatar if thumbnail_url is empty and thumbnail is enabled
            if (thumbnailEnabled && (thumbnailUrl == null || thumbnailUrl.isEmpty())) {
                thumbnailUrl = getAvatarUrl(player);
            }

            // ── Image (banner) ──
            boolean imageEnabled = webhookConfig.getBoolean("embed.image.enabled", false);
            // Unlike thumbnail and author, the image is off by default and has no avatar fallback,
            // so a banner appears only when enabled and given a URL.
            String imageUrl = formatText("embed.image.url", "", player, advancement, rewardsValue);

            // ── Footer ──
            boolean footerEnabled = webhookConfig.getBoolean("embed.footer.enabled", true);
            String footerText = formatText("embed.footer.text", "PremiumAdvancements", player, advancement, rewardsValue);
            String footerIconUrl = formatText("embed.footer.icon_url", "", player, advancement, rewardsValue);

            // ── Rewards Field ──
            boolean rewardsFieldEnabled = webhookConfig.getBoolean("embed.fields.rewards.enabled", true);
            String rewardsFieldName = formatText("embed.fields.rewards.name", "🎁 Rewards", player, advancement, rewardsValue);
            // The literal "auto" in any letter case selects the built list; any other value is
            // treated as a template and run through formatPlaceholders.
            String rewardsFieldValueTemplate = webhookConfig.getString("embed.fields.rewards.value", "auto");
            boolean rewardsFieldInline = webhookConfig.getBoolean("embed.fields.rewards.inline", false);
            String rewardsEmptyText = webhookConfig.getString("embed.fields.rewards.empty_text", "*No rewards*");

            String rewardsFieldValue;
            if ("auto".equalsIgnoreCase(rewardsFieldValueTemplate)) {
                // "None" can only come from an empty reward list, since every real entry starts
                // with a bullet, so the configured empty_text replaces it.
                rewardsFieldValue = rewardsValue.equals("None") ? rewardsEmptyText : rewardsValue;
            } else {
                rewardsFieldValue = formatPlaceholders(rewardsFieldValueTemplate, player, advancement, rewardsValue);
            }

            // ── Build embed JSON ──
            StringBuilder embedJson = new StringBuilder();
            // Keys are written in a fixed order, title, description and color first; each later
            // block starts with a comma because those three are always present.
            embedJson.append("{");

            // Title + description + color
            embedJson.append("\"title\":").append(escapeJson(title));
            embedJson.append(",\"description\":").append(escapeJson(description));
            // The colour is written as a decimal integer, for example "#F5A623" becomes 16098851.
            embedJson.append(",\"color\":").append(embedColor);

            // Author
            if (authorEnabled && authorName != null && !authorName.isEmpty()) {
                embedJson.append(",\"author\":{\"name\":").append(escapeJson(authorName));
                if (authorIconUrl != null && !authorIconUrl.isEmpty()) {
                    embedJson.append(",\"icon_url\":").append(escapeJson(authorIconUrl));
                }
                if (authorUrl != null && !authorUrl.isEmpty()) {
                    embedJson.append(",\"url\":").append(escapeJson(authorUrl));
                }
                embedJson.append("}");
            }

            // Thumbnail
            if (thumbnailEnabled && thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                embedJson.append(",\"thumbnail\":{\"url\":").append(escapeJson(thumbnailUrl)).append("}");
            }

            // Fields
            List<String> fields = new ArrayList<>();
            if (rewardsFieldEnabled) {
                // inline is appended as an unquoted true or false, a JSON boolean.
                fields.add("{\"name\":" + escapeJson(rewardsFieldName) +
                        ",\"value\":" + escapeJson(rewardsFieldValue) +
                        ",\"inline\":" + rewardsFieldInline + "}");
            }
            if (!fields.isEmpty()) {
                embedJson.append(",\"fields\":[");
                embedJson.append(String.join(",", fields));
                embedJson.append("]");
            }

            // Image
            if (imageEnabled && imageUrl != null && !imageUrl.isEmpty()) {
                embedJson.append(",\"image\":{\"url\":").append(escapeJson(imageUrl)).append("}");
            }

            // Footer
            if (footerEnabled) {
                embedJson.append(",\"footer\":{\"text\":").append(escapeJson(footerText));
                if (footerIconUrl != null && !footerIconUrl.isEmpty()) {
                    embedJson.append(",\"icon_url\":").append(escapeJson(footerIconUrl));
                }
                embedJson.append("}");
            }

            // Timestamp
            if (timestampEnabled) {
                // Instant.toString gives an ISO-8601 UTC value ending in Z, escaped as a JSON
                // string.
                embedJson.append(",\"timestamp\":").append(escapeJson(Instant.now().toString()));
            }

            embedJson.append("}");

            // Build final embeds payload
            String embedsPayload = "{\"embeds\":[" + embedJson + "]}";
            DiscordWebhook.sendWebhook(getWebhookUrl(), embedsPayload);
        } catch (Exception e) {
            // Catches every Exception, including runtime ones from reflection or JSON building,
            // and logs the advancement key with the message.
            plugin.getLogger().warning("Failed to send Discord webhook for '" + advancement.key + "': " + e.getMessage());
        }
    }

    /**
     * Format text from webhook.yml config with placeholder replacement.
     */
    private String formatText(String path, String defaultVal, Player player, CustomAdvancement advancement, String rewards) {
        String raw = webhookConfig.getString(path, defaultVal);
        // Guards against the config returning null for a path present but set to null.
        if (raw == null) raw = defaultVal;
        return formatPlaceholders(raw, player, advancement, rewards);
    }

    /**
     * Replace placeholders in text with actual values.
     */
    private static String formatPlaceholders(String text, Player player, CustomAdvancement advancement, String rewards) {
        // A null template expands to an empty string rather than failing.
        if (text == null) return "";
        String advTitle = advancement.title != null ? advancement.title : "";
        String advDesc = advancement.description != null ? advancement.description : "";
        // Strip color codes (both & and § prefix) for plain text in Discord
        // Strips &-colour codes, &#RRGGBB hex codes, <...> tags and §-codes, so "&aHello
        // <bold>World" becomes "Hello World". Only lowercase code letters are matched.
        advTitle = advTitle.replaceAll("&[0-9a-fk-or]", "").replaceAll("&#[0-9a-fA-F]{6}", "").replaceAll("<[^>]+>", "").replaceAll("§[0-9a-fk-or]", "");
        advDesc = advDesc.replaceAll("&[0-9a-fk-or]", "").replaceAll("&#[0-9a-fA-F]{6}", "").replaceAll("<[^>]+>", "").replaceAll("§[0-9a-fk-or]", "");

        // Replacements run in this order on the whole string, so a title or description that
        // itself contains %description% or %rewards% is expanded by the later steps.
        return text
                .replace("%player%", player.getName())
                .replace("%advancement%", advTitle)
                .replace("%description%", advDesc)
                .replace("%rewards%", rewards);
    }

    /**
     * Parse a hex color string (with or without #) to integer.
     */
    private static int parseColor(String hex) {
        try {
            // Every '#' is removed and the rest read as base 16; "00ff00" gives 65280, while
            // "FFFFFFFF" exceeds int range, throws NumberFormatException and yields the default.
            return Integer.parseInt(hex.replace("#", ""), 16);
        } catch (NumberFormatException e) {
            return 0xF5A623; // default orange
        }
    }

    /**
     * Build a player's avatar URL on mc-heads.net (for both Java and Bedrock players).
     *
     * @param player The player.
     * @return A URL to the player's avatar image (64x64).
     */
    private static String getAvatarUrl(Player player) {
        // For Bedrock (Floodgate) players, use the Floodgate username with a leading dot
        try {
            // Floodgate is reached only through reflection, so this class has no compile-time
            // dependency on it and works when the plugin is absent.
            Plugin floodgate = Bukkit.getPluginManager().getPlugin("floodgate");
            if (floodgate != null && floodgate.isEnabled()) {
                // Check if player is a Floodgate player via reflection
                Class<?> floodgateApi = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
                Object api = floodgateApi.getMethod("getInstance").invoke(null);
                // The reflective call returns a boxed Boolean, unboxed by the cast.
                boolean isFloodgate = (boolean) floodgateApi.getMethod("isFloodgatePlayer", UUID.class).invoke(api, player.getUniqueId());
                if (isFloodgate) {
                    // Get the Bedrock username
                    Object floodPlayer = floodgateApi.getMethod("getPlayer", UUID.class).invoke(api, player.getUniqueId());
                    String bedrockName = (String) floodPlayer.getClass().getMethod("getUsername").invoke(floodPlayer);
                    // Bedrock players are looked up by their Floodgate username prefixed with a
                    // dot.
                    return String.format("https://mc-heads.net/avatar/.%s/64", bedrockName);
                }
            }
        } catch (Exception ignored) {
            // Floodgate not available or reflection failed, fall through to default
        }

        // For Java players or when Floodgate is not available
        return String.format("https://mc-heads.net/avatar/%s/64", player.getName());
    }

    /**
     * Listens for Bukkit's built-in PlayerAdvancementDoneEvent to send Discord notifications
     * for vanilla (non-plugin) advancements, using parts of the webhook.yml config used by sendAdvancement().
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVanillaAdvancementDone(PlayerAdvancementDoneEvent event) {
        // Needs both the main switch and the separate vanilla switch, each defaulting to false.
        if (!isWebhookEnabled()) return;
        if (!plugin.getConfig().getBoolean("webhook.vanilla.enabled", false)) return;

        Player player = event.getPlayer();
        Advancement vanillaAdvancement = event.getAdvancement();

        try {
            // Get Paper AdvancementDisplay
            AdvancementDisplay display = vanillaAdvancement.getDisplay();
            // Advancements without display data are skipped, so no embed is sent for them.
            if (display == null) return; // Skip advancements without a display

            // Extract title & description via Adventure plain text
            String vanillaTitle = PlainTextComponentSerializer.plainText()
                    .serialize(display.title());
            String vanillaDesc = PlainTextComponentSerializer.plainText()
                    .serialize(display.description());

            // Get player avatar
            String avatarUrl = String.format("https://mc-heads.net/avatar/%s/64", player.getName());

            // Load embed color from webhook.yml
            String rawColor = webhookConfig.getString("embed.color", "#F5A623");
            int embedColor = parseColor(rawColor);
            String embedColorStr = String.valueOf(embedColor);

            // Format title/description from webhook.yml
            String defaultTitle = "\uD83C\uDFC6 %player% completed %advancement%!";
            // The vanilla embed reads only title, description, color, author name and timestamp
            // from webhook.yml; thumbnail, image, footer and fields settings do not apply here.
            String title = formatVanillaText("embed.title", defaultTitle, player, vanillaTitle, vanillaDesc);

            String defaultDesc = "> %description%";
            String description = formatVanillaText("embed.description", defaultDesc, player, vanillaTitle, vanillaDesc);

            // Build author section
            boolean authorEnabled = webhookConfig.getBoolean("embed.author.enabled", true);
            String authorName = formatVanillaText("embed.author.name", "%player%", player, vanillaTitle, vanillaDesc);

            // Build embed JSON
            StringBuilder embedJson = new StringBuilder();
            embedJson.append("{");
            embedJson.append("\"title\":").append(escapeJson(title));
            embedJson.append(",\"description\":").append(escapeJson(description));
            embedJson.append(",\"color\":").append(embedColorStr);

            // Author
            if (authorEnabled && authorName != null && !authorName.isEmpty()) {
                embedJson.append(",\"author\":{\"name\":").append(escapeJson(authorName));
                // The avatar is always set as the author icon, ignoring embed.author.icon_url.
                embedJson.append(",\"icon_url\":").append(escapeJson(avatarUrl));
                embedJson.append("}");
            }

            // Timestamp
            if (webhookConfig.getBoolean("embed.timestamp", true)) {
                embedJson.append(",\"timestamp\":").append(escapeJson(Instant.now().toString()));
            }

            embedJson.append("}");

            String embedsPayload = "{\"embeds\":[" + embedJson + "]}";
            DiscordWebhook.sendWebhook(getWebhookUrl(), embedsPayload);
        } catch (Exception e) {
            // The vanilla advancement's namespaced key identifies which send failed.
            plugin.getLogger().warning("Failed to send Discord webhook for vanilla advancement '"
                    + vanillaAdvancement.getKey() + "': " + e.getMessage());
        }
    }

    /**
     * Format text for vanilla advancements — replaces %player%, %advancement%, %description%.
     */
    private String formatVanillaText(String path, String defaultVal, Player player, String advTitle, String advDesc) {
        String raw = webhookConfig.getString(path, defaultVal);
        if (raw == null) raw = defaultVal;
        // %rewards% is not replaced here, so a template that uses it keeps the literal text in
        // vanilla embeds.
        return raw
                .replace("%player%", player.getName())
                .replace("%advancement%", advTitle)
                .replace("%description%", advDesc);
    }

    /**
     * Escape a string for use as a JSON value.
     */
    private static String escapeJson(String s) {
        // Returns a complete quoted JSON string, so a null becomes "" and callers append the
        // result directly after a key.
        if (s == null) return "\"\"";
        StringBuilder sb = new StringBuilder();
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }
}
