/*
 * Writes data files into a fresh temporary folder for each test, starts a StandInServer on that
 * folder with its console output captured in a byte buffer, and returns what each step printed. A
 * test calls write for any extra files, then start, then run as often as it needs, and stopServer
 * runs after every test. start and run share the buffer. Each clears it before acting, and
 * output() clears it after reading, so a returned string holds only that call's lines.
 */
package bratavo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/**
 * Starts the stand-in server with the plug-in in a fresh folder and runs console lines on it.
 */
abstract class ServerHarness {
    /** The tabs that every test's advancements.yml starts with. */
    static final String TABS = "tabs:\n"
            + "  story: {name: Minecraft, icon: GRASS_BLOCK, order: 0, vanilla: true}\n"
            + "  custom: {name: Custom, icon: BOOK, order: 1, vanilla: false}\n"
            + "advancements:\n";

    @TempDir
    Path root;
    StandInServer server;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /** The plug-in's data folder. */
    Path dataFolder() {
        return root.resolve("plugins/AdvancementPlugin");
    }

    /** Writes a data file before the server starts. */
    void write(String name, String text) throws IOException {
        Files.createDirectories(dataFolder());
        Files.writeString(dataFolder().resolve(name), text);
    }

    /** Starts the server, with the given advancements under TABS unless null. */
    String start(String advancements) throws IOException {
        // With null no advancements.yml is written here, so the test can supply its own file
        // through write beforehand or leave none at all.
        if (advancements != null) write("advancements.yml", TABS + advancements);
        buffer.reset();
        // Autoflush is on, so each println reaches the buffer at once and output() sees every line
        // printed so far.
        server = new StandInServer(root.toFile(), new PrintStream(buffer, true, StandardCharsets.UTF_8));
        return output();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        buffer.reset();
        for (String line : lines) server.run(line);
        return output();
    }

    private String output() {
        String text = buffer.toString(StandardCharsets.UTF_8);
        buffer.reset();
        return text;
    }

    @AfterEach
    void stopServer() {
        // server stays null when a test never called start, and then there is nothing to stop.
        if (server != null) server.stop();
    }
}
