package bratavo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Minimal Discord webhook integration using only JDK classes.
 *
 * <p>Sends a prepared JSON payload as a POST request via {@link HttpURLConnection}.
 * If the payload is rejected or the connection fails, an exception wraps
 * and forwards the root cause.
 */
public final class DiscordWebhook {

    /**
     * Posts a JSON payload to the given webhook URL.
     *
     * @param webhookUrl the Discord webhook URL
     * @param content    the JSON request body
     * @throws RuntimeException if the request fails or a non-2xx status is returned
     */
    public static void sendWebhook(String webhookUrl, String content) {
        try {
            // A malformed URL fails here and is wrapped by the catch below.
            URL url = new URI(webhookUrl).toURL();
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("User-Agent", "PremiumAdvancements");
            con.setDoOutput(true);
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);

            byte[] payloadBytes = content.getBytes(StandardCharsets.UTF_8);
            // The length is given in UTF-8 bytes, not characters, so non-ASCII content is counted
            // correctly.
            con.setRequestProperty("Content-Length", String.valueOf(payloadBytes.length));

            try (OutputStream os = con.getOutputStream()) {
                os.write(payloadBytes);
                os.flush();
            }

            int responseCode = con.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                String message = con.getResponseMessage();
                // The error stream can be null, so the normal stream is read in that case. The
                // "\A" delimiter reads the whole body as one token.
                Scanner s = new Scanner(
                    con.getErrorStream() != null ? con.getErrorStream() : con.getInputStream(),
                    StandardCharsets.UTF_8
                ).useDelimiter("\\A");
                String errorResponse = s.hasNext() ? s.next() : "";
                s.close();

                throw new RuntimeException(
                    "Discord webhook returned " + responseCode + ": " + message + " - " + errorResponse
                );
            }
            con.disconnect();
        } catch (Exception e) {
            // This also wraps the non-2xx exception above, so the status detail ends up nested
            // inside this message while the cause is kept.
            throw new RuntimeException("Failed to send Discord webhook: " + e.getMessage(), e);
        }
    }
}
