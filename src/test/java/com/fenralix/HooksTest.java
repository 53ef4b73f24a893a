package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 23 and 24: PlaceholderAPI placeholders and the WorldGuard hook. */
class HooksTest {

    @TempDir
    Path folder;

    @Test
    void placeholdersComeFromLiveDataAndStorage() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            h.run("join Steve", "join Alex", "kill Alex Steve");
            String live = h.run("papi Steve %fenralix_hearts% %fenralix_kills% %fenralix_top_kills_1_name%");
            assertTrue(live.contains("[papi] 11 1 Steve"), live);

            h.run("quit Steve", "quit Alex");
            h.restart();
            String stored = h.run("papi Steve %fenralix_hearts% %fenralix_kills% %fenralix_top_kills_2_name% %fenralix_top_kills_3_name%",
                    "papi Nobody %fenralix_hearts% %fenralix_kills%");
            assertTrue(stored.contains("[papi] 11 1 Alex N/A\n[papi] 0 0"), stored);
        }
    }

    @Test
    void worldGuardHookIsEnabledAndKillsStillStealHearts() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            assertTrue(h.plugin().getHookManager().isWorldGuardEnabled());
            assertTrue(h.plugin().getHookManager().getWorldGuardHook().isEnabled());
            String out = h.run("join Steve", "join Alex", "kill Alex Steve", "Steve /hearts");
            assertTrue(out.contains("[Steve] Your hearts: ❤ 11/20"), out);
        }
    }
}
