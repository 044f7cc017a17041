// Paper API stand-in.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.*;

public abstract class FileConfiguration extends MemorySection {
    /** Values used when this configuration has none at a path. */
    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    /** Writes the configuration to the file, creating its folder. */
    public void save(File file) throws IOException {
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        // A missing file throws NoSuchFileException in this stub, where Bukkit's version throws
        // FileNotFoundException.
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter text = new StringWriter();
        try (reader) {
            reader.transferTo(text);
        }
        loadFromString(text.toString());
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
