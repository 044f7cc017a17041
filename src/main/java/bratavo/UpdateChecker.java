/*
 * Checks once, in the background, whether a newer release of the plugin exists by reading the
 * latest release tag from the GitHub API. checkForUpdates runs the HTTP request on an async task,
 * strips both version strings down to digits and dots, and compares them part by part. Failures
 * and non-200 responses are only logged. When a newer version is found, the banner is logged from
 * a main-thread task. Otherwise a single success line is logged.
 */
package bratavo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Lightweight GitHub release update checker.
 *
 * <p>Compares the plugin's current version against the latest GitHub release tag
 * asynchronously. Results are logged to the console.
 */
public final class UpdateChecker {

    /**
     * Used as the scheduler owner for both tasks and as the source of the logger and the
     * User-Agent name.
     */
    private final Plugin plugin;
    private final String owner;
    private final String repository;
    private final String currentVersion;

    /**
     * @param plugin the plugin instance
     * @param owner      the GitHub repository owner
     * @param repository the GitHub repository name
     */
    public UpdateChecker(Plugin plugin, String owner, String repository) {
        this.plugin = plugin;
        this.owner = owner;
        this.repository = repository;
        // Read once at construction, so the comparison uses the descriptor version as it was when
        // the checker was created.
        this.currentVersion = plugin.getDescription().getVersion();
    }

    /**
     * Schedules an async check against the GitHub API.
     */
    public final void checkForUpdates() {
        // The network call runs off the main thread, so a slow or unreachable API cannot stall the
        // server for up to the timeouts set below.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                String apiUrl = "https://api.github.com/repos/" + owner + "/" + repository + "/releases/latest";
                plugin.getLogger().info("\u001b[33m  → Checking for updates from: \u001b[36m" + repository + "\u001b[0m");

                URL url = new URL(apiUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", plugin.getName() + "-UpdateChecker/1.0");
                connection.setRequestProperty("Accept", "application/vnd.github+json");
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);

                int responseCode = connection.getResponseCode();
                // Any status other than 200 ends the check after logging. 404 and 403 add a hint
                // line each, and other codes log only the status.
                if (responseCode != 200) {
                    plugin.getLogger().warning(AnsiFormat.warning("Update check failed :( (HTTP " + responseCode + ")"));
                    if (responseCode == 404) {
                        plugin.getLogger().warning(AnsiFormat.warning("No releases found on " + repository));
                        plugin.getLogger().info("\u001b[33m  → Make sure you've published a release on GitHub\u001b[0m");
                    } else if (responseCode == 403) {
                        plugin.getLogger().warning(AnsiFormat.warning("GitHub API rate limit reached"));
                    }
                    return;
                }

                // Reads the body as UTF-8. A body that is not a JSON object throws here and ends
                // in the catch below.
                JsonObject root = JsonParser.parseReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)
                ).getAsJsonObject();

                // If the response has no tag_name, this throws and the outer handler logs the
                // exception type.
                String latestVersion = root.get("tag_name").getAsString();
                root.get("html_url").getAsString();

                // Both sides are normalized the same way so a tag like "v1.4.2" compares equal to
                // a descriptor version "1.4.2".
                String normalizedLatest = normalizeVersion(latestVersion);
                String normalizedCurrent = normalizeVersion(currentVersion);

                plugin.getLogger().info("\u001b[33m  → Current version: \u001b[36m" + normalizedCurrent + "\u001b[0m");
                plugin.getLogger().info("\u001b[33m  → Latest version:  \u001b[36m" + normalizedLatest + "\u001b[0m");

                // Only a strictly greater latest version shows the banner. Equal versions and a
                // local build that is ahead both fall through to the success message.
                if (isNewerVersion(normalizedCurrent, normalizedLatest)) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        plugin.getLogger().info("");
                        plugin.getLogger().info("\u001b[33m╔═══════════════════════════════════════════════╗\u001b[0m");
                        plugin.getLogger().info("\u001b[33m║                                               ║\u001b[0m");
                        plugin.getLogger().info("\u001b[33m║        \u001b[1;32m⚡ UPDATE AVAILABLE ⚡\u001b[33m               ║\u001b[0m");
                        plugin.getLogger().info("\u001b[33m║                                               ║\u001b[0m");
                        // Pads with spaces after the raw version so the right border lines up. For
                        // "1.2.0" this gives 35 − 5 = 30 spaces.
                        plugin.getLogger().info("\u001b[33m║  \u001b[37mCurrent: v" + currentVersion + padOrTruncate("", 35 - currentVersion.length()) + "\u001b[33m║\u001b[0m");
                        plugin.getLogger().info("\u001b[33m║  \u001b[37mLatest:  \u001b[32m" + latestVersion + padOrTruncate("", 33 - latestVersion.length()) + "\u001b[33m║\u001b[0m");
                        plugin.getLogger().info("\u001b[33m║                                               ║\u001b[0m");
                        plugin.getLogger().info("\u001b[33m║                                               ║\u001b[0m");
                        plugin.getLogger().info("\u001b[33m╚═══════════════════════════════════════════════╝\u001b[0m");
                        plugin.getLogger().info("");
                    });
                } else {
                    plugin.getLogger().info(AnsiFormat.success("You are running the latest version!"));
                }

            } catch (Exception e) {
                // Catches network, parsing and JSON access failures alike, and logs only the
                // simple class name plus the message.
                plugin.getLogger().warning(AnsiFormat.warning("Failed to check for updates: " + e.getClass().getSimpleName()));
                plugin.getLogger().info("\u001b[33m  → Error details: " + e.getMessage() + "\u001b[0m");
            }
        });
    }

    /**
     * Drops one leading "v" or "V", then removes every character that is not a digit or a dot, so
     * "v1.4.2-beta" becomes "1.4.2".
     */
    private static String normalizeVersion(String version) {
        String normalized = version;
        if (version.startsWith("v") || version.startsWith("V")) {
            normalized = version.substring(1);
        }
        normalized = normalized.replaceAll("[^0-9.]", "");
        return normalized;
    }

    /**
     * Compares dot-separated parts numerically from left to right, and the first differing part
     * decides. A missing part counts as 0, so current "1.4" against latest "1.4.1" reaches 0 < 1
     * in the third position and returns true.
     */
    private boolean isNewerVersion(String current, String latest) {
        try {
            String[] currentParts = current.split("\\.");
            String[] latestParts = latest.split("\\.");

            int maxLength = Math.max(currentParts.length, latestParts.length);

            for (int i = 0; i < maxLength; i++) {
                int currentPart = i < currentParts.length ? parseVersionPart(currentParts[i]) : 0;
                int latestPart = i < latestParts.length ? parseVersionPart(latestParts[i]) : 0;

                if (latestPart > currentPart) {
                    return true;
                } else if (latestPart < currentPart) {
                    return false;
                }
            }

            // All parts matched, including "1.4" against "1.4.0", so the versions are equal and
            // there is no update.
            return false;
        } catch (Exception e) {
            plugin.getLogger().warning(AnsiFormat.warning("Version comparison failed: " + e.getMessage()));
            return false;
        }
    }

    /**
     * Keeps only the digits of a part. An empty result gives 0, and a digit run too large for an
     * int also gives 0 through the caught exception.
     */
    private static int parseVersionPart(String part) {
        try {
            String cleaned = part.replaceAll("[^0-9]", "");
            if (cleaned.isEmpty()) {
                return 0;
            }
            return Integer.parseInt(cleaned);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A string already at or beyond the target length is cut to that length, and a zero length
     * gives an empty string. Otherwise the string is left-justified with trailing spaces.
     */
    private static String padOrTruncate(String str, int length) {
        if (str.length() >= length) {
            return str.substring(0, Math.min(length, str.length()));
        }
        return String.format("%-" + length + "s", str);
    }
}
