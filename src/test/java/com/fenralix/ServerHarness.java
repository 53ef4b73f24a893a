package com.fenralix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

import standin.StandInServer;

/**
 * Test helper: the stand-in server in a test folder, with FenraLix loaded from the class path as
 * the server loads it from plugins/. Actions are the console's (see README).
 */
public final class ServerHarness implements AutoCloseable {

    private final Path folder;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandInServer server;

    private ServerHarness(@NotNull Path folder) {
        this.folder = folder;
    }

    /**
     * Writes plugins/FenraLix/config.yml from the bundled one with the given values set, then starts
     * the server.
     */
    @NotNull
    public static ServerHarness start(@NotNull Path folder, @NotNull Map<String, Object> config) throws IOException {
        configure(folder, config);
        ServerHarness harness = new ServerHarness(folder);
        harness.boot();
        return harness;
    }

    @NotNull
    public static ServerHarness start(@NotNull Path folder) throws IOException {
        return start(folder, Map.of());
    }

    /** Sets values in the data folder's config.yml, starting from the bundled one when there is none. */
    public static void configure(@NotNull Path folder, @NotNull Map<String, Object> values) throws IOException {
        File file = folder.resolve("plugins/FenraLix/config.yml").toFile();
        YamlConfiguration config = file.exists() ? YamlConfiguration.loadConfiguration(file)
                : YamlConfiguration.loadConfiguration(new InputStreamReader(
                        ServerHarness.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        values.forEach(config::set);
        config.save(file);
    }

    private void boot() {
        server = new StandInServer(folder.toFile(), new PrintStream(log, true, StandardCharsets.UTF_8));
        server.start(FenraLix.class.getClassLoader());
    }

    /** Stops and starts the server again in the same folder. */
    public void restart() {
        server.stop();
        boot();
    }

    /** Stops the server and returns what it printed while stopping. */
    @NotNull
    public String stop() {
        log.reset();
        server.stop();
        return log.toString(StandardCharsets.UTF_8);
    }

    /** Runs the actions in turn and returns all that was printed meanwhile, a line each. */
    @NotNull
    public String run(@NotNull String... actions) {
        List<String> out = new ArrayList<>();
        for (String action : actions) {
            out.addAll(server.run(action));
        }
        return String.join("\n", out);
    }

    @NotNull
    public StandInServer server() {
        return server;
    }

    @NotNull
    public Path folder() {
        return folder;
    }

    @NotNull
    public FenraLix plugin() {
        return FenraLix.getInstance();
    }

    @Override
    public void close() {
        if (FenraLix.getInstanceOrNull() != null) {
            server.stop();
        }
    }
}
