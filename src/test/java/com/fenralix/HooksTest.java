/*
 * Checks PlaceholderAPI values while the players are online. It checks them again after both quit
 * and the server restarts, so the second reading must come from storage.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 23: PlaceholderAPI placeholders (job 24's WorldGuard hook is checked in the start test). */
class HooksTest {

    @TempDir
    Path folder;

    @Test
    void placeholdersComeFromLiveDataAndStorage() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            h.run("join Steve", "join Alex", "kill Alex Steve");
            String live = h.run("papi Steve %fenralix_hearts% %fenralix_kills% %fenralix_top_kills_1_name%");
            // Steve has 11 hearts after stealing one, has 1 kill, and ranks first.
            assertTrue(live.contains("[papi] 11 1 Steve"), live);

            h.run("quit Steve", "quit Alex");
            h.restart();
            String stored = h.run("papi Steve %fenralix_hearts% %fenralix_kills% %fenralix_top_kills_2_name% %fenralix_top_kills_3_name%",
                    "papi Nobody %fenralix_hearts% %fenralix_kills%");
            // Alex has no kills yet still ranks second. A third rank with no player gives N/A, and
            // an unknown player reads 0 for both values.
            assertTrue(stored.contains("[papi] 11 1 Alex N/A\n[papi] 0 0"), stored);
        }
    }
}
