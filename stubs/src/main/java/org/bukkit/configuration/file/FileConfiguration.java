// Stand-in for the Paper 1.21.1 API (org.bukkit.configuration): YAML configuration on SnakeYAML, only the members FenraLix calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.MemorySection;
import org.jetbrains.annotations.NotNull;

/** A configuration that is read from and written to a file. */
public abstract class FileConfiguration extends MemorySection {
    public abstract @NotNull String saveToString();

    public void save(@NotNull File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
