/*
 * Starts the plugin and checks that it enables, hooks PlaceholderAPI and WorldGuard, and registers
 * both recipes. It then stops the plugin and checks that the online player's record is saved,
 * PlaceholderAPI is unhooked, the recipes are removed and the static instance is cleared.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Job 1: the plugin starts with all its parts and stops cleanly. */
class PluginLifecycleTest {

    @TempDir
    Path folder;

    @Test
    void startEnablesEverythingAndStopSavesAndUndoes() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            StandInServer server = h.server();
            assertTrue(server.getPluginManager().isPluginEnabled("FenraLix"));
            assertTrue(h.plugin().getHookManager().isPlaceholderAPIEnabled());
            // Job 24: the WorldGuard stand-in is detected and the hook enabled
            assertTrue(h.plugin().getHookManager().getWorldGuardHook().isEnabled());
            assertTrue(h.run("recipes").contains("[recipes] 2 registered"));
            assertTrue(h.run("join Steve", "Steve /hearts").contains("[Steve] Your hearts: ❤ 10/20"));

            // stop returns the output logged while stopping, and Steve, still online, is the one
            // record saved.
            String stop = h.stop();
            assertTrue(stop.contains("Saved 1 player records"), stop);
            assertTrue(stop.contains("Unhooked from PlaceholderAPI"), stop);
            // run still works after stop, which shows the server outlives the plugin, and its
            // recipe list is now empty.
            assertTrue(h.run("recipes").contains("[recipes] 0 registered"));
            assertNull(FenraLix.getInstanceOrNull());
        }
    }
}
