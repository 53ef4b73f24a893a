/*
 * Runs the same three actions twice and compares totem use, end crystal placement and end crystal
 * damage. The first run uses the default game rules. The second runs after a restart with all
 * three game-rules switches written to the config.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 20: totems, end crystal placement and crystal damage follow game-rules.*. */
class GameRulesTest {

    @TempDir
    Path folder;

    @Test
    void gameRulesRefuseWhenSetAndAllowOtherwise() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            String allowed = h.run("join Steve", "totem Steve", "crystal Steve", "crystal-hit Steve");
            assertTrue(allowed.contains("[Steve] (totem) used: the player is saved"), allowed);
            assertTrue(allowed.contains("[Steve] (end crystal) placed"), allowed);
            assertTrue(allowed.contains("[Steve] (damage) 12.0 from the end crystal"), allowed);

            // Steve quits before the config is rewritten and the server restarted, so the second
            // join begins a new session under the new settings.
            h.run("quit Steve");
            ServerHarness.configure(folder, Map.of("game-rules.disable-totems", true,
                    "game-rules.disable-end-crystals.placement", true, "game-rules.disable-end-crystals.damage", true));
            h.restart();
            String refused = h.run("join Steve", "totem Steve", "crystal Steve", "crystal-hit Steve");
            // Each refusal message must come directly before the matching outcome line, which the
            // joined newline enforces.
            assertTrue(refused.contains("[Steve] FenraLix » Totems of Undying are disabled on this server!\n"
                    + "[Steve] (totem) not used: the player dies"), refused);
            assertTrue(refused.contains("[Steve] FenraLix » End Crystal placement is disabled on this server!\n"
                    + "[Steve] (end crystal) placement refused"), refused);
            // With damage disabled, the hit reports none where the first run reported 12.0.
            assertTrue(refused.contains("[Steve] (damage) none from the end crystal"), refused);
        }
    }
}
