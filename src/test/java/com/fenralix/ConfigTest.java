package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue #3, config side: values in plugins/FenraLix/config.yml reach the plugin. */
class ConfigTest {

    @TempDir
    Path folder;

    @Test
    void configValuesReachThePlugin() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder, Map.of("hearts.starting", 7, "hearts.max", 15))) {
            String out = h.run("join Steve", "Steve /hearts");
            assertTrue(out.contains("You start with 7 ❤ hearts."), out);
            assertTrue(out.contains("[Steve] Your hearts: ❤ 7/15"), out);
        }
    }
}
