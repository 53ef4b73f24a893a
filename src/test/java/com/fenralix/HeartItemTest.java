/*
 * Checks that using a Heart item raises hearts by one and consumes one item. At the maximum the
 * item is refused and kept, and in a world listed in game-rules.disabled-worlds it is refused and
 * kept too.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: using a Heart item. */
class HeartItemTest {

    @TempDir
    Path folder;

    @Test
    void heartAddsOneAndIsConsumedUntilTheMaximum() throws Exception {
        // hearts.max of 11 leaves room for exactly one use. Two items are given and one is used to
        // go from 10 to 11, so one is left in slot 0.
        try (ServerHarness h = ServerHarness.start(folder, Map.of("hearts.max", 11))) {
            String out = h.run("join Steve", "/uls giveitem heart Steve 2", "use Steve", "inv Steve");
            assertTrue(out.contains("[Steve] FenraLix » You used a heart item and gained 1 heart(s)! Now at 11 ❤"), out);
            assertTrue(out.contains("[Steve] (sound) entity.player.levelup"), out);
            assertTrue(out.contains("0: NETHER_STAR x1 \"❤ Heart\""), out);

            // The second use hits the cap, so the stack stays at x1 and hearts stay at 11/11.
            out = h.run("use Steve", "inv Steve", "Steve /hearts");
            assertTrue(out.contains("You're already at maximum hearts! (11 ❤)"), out);
            assertTrue(out.contains("0: NETHER_STAR x1 \"❤ Heart\""), out);
            assertTrue(out.contains("Your hearts: ❤ 11/11"), out);
        }
    }

    @Test
    void heartIsRefusedInADisabledWorld() throws Exception {
        // Listing "world" as disabled covers where Steve is, so the item stays at x1 and hearts
        // stay at the default 10/20.
        try (ServerHarness h = ServerHarness.start(folder, Map.of("game-rules.disabled-worlds", List.of("world")))) {
            String out = h.run("join Steve", "/uls giveitem heart Steve 1", "use Steve", "inv Steve", "Steve /hearts");
            assertTrue(out.contains("You cannot use this item in this world!"), out);
            assertTrue(out.contains("0: NETHER_STAR x1 \"❤ Heart\""), out);
            assertTrue(out.contains("Your hearts: ❤ 10/20"), out);
        }
    }
}
