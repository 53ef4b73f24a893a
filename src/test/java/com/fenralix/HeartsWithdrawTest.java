/*
 * Covers the /hearts lookup and /withdraw, which turns hearts into Heart items. The lookup test
 * withdraws from Alex and restarts, so that Alex's count is only available from storage. It then
 * checks own, online, offline and unknown lookups and the permission needed to look at others. The
 * withdraw tests check the items given, each refusal message, and that operators skip the
 * cooldown.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4 and 5: /hearts [player] and /withdraw <amount>. */
class HeartsWithdrawTest {

    @TempDir
    Path folder;

    @Test
    void heartsShowsOwnOthersAndOfflineFromStorage() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            // Alex ends with 10 - 3 = 7 hearts and is offline after quit and restart, so the
            // lookup must read the stored row.
            h.run("join Alex", "Alex /withdraw 3", "quit Alex");
            h.restart();
            // Only Steve is made op, which is why Bob's lookup of another player is refused.
            String out = h.run("join Steve", "join Bob", "op Steve", "Steve /hearts", "Steve /hearts Bob", "Steve /hearts Alex",
                    "Steve /hearts Nobody", "Bob /hearts Steve");
            assertTrue(out.contains("[Steve] Your hearts: ❤ 10/20"), out);
            assertTrue(out.contains("[Steve] Bob's hearts: ❤ 10/20"), out);
            assertTrue(out.contains("[Steve] Alex's hearts: ❤ 7 (offline)"), out);
            assertTrue(out.contains("[Steve] Player 'Nobody' not found!"), out);
            assertTrue(out.contains("[Bob] You don't have permission to check other players' hearts!"), out);
        }
    }

    @Test
    void withdrawTurnsHeartsIntoItems() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            String out = h.run("join Steve", "Steve /withdraw 2", "inv Steve", "Steve /hearts");
            assertTrue(out.contains("Successfully withdrew 2 heart(s)! You now have 8 hearts."), out);
            assertTrue(out.contains("[Steve] (sound) entity.experience_orb.pickup"), out);
            assertTrue(out.contains("0: NETHER_STAR x2 \"❤ Heart\""), out);
            assertTrue(out.contains("Your hearts: ❤ 8/20"), out);
        }
    }

    @Test
    void withdrawRefusals() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            // Order matters here. The four failures change nothing: no amount, a non-number, zero,
            // and 11, which is over the limit of 10 at once. The first "withdraw 1" succeeds and
            // the second hits the cooldown, leaving 9.
            String out = h.run("join Steve", "Steve /withdraw", "Steve /withdraw abc", "Steve /withdraw 0",
                    "Steve /withdraw 11", "Steve /withdraw 1", "Steve /withdraw 1");
            assertTrue(out.contains("Usage: /withdraw <amount>"), out);
            assertTrue(out.contains("Invalid number: abc"), out);
            assertTrue(out.contains("Amount must be at least 1!"), out);
            assertTrue(out.contains("You can only withdraw up to 10 hearts at once!"), out);
            assertTrue(out.contains("before withdrawing again!"), out);
            assertTrue(h.run("Steve /hearts").contains("❤ 9/20"));

            // Admins skip the cooldown; the hearts kept after a withdrawal are the limit
            out = h.run("join Alex", "op Alex", "Alex /withdraw 10", "Alex /withdraw 9", "Alex /withdraw 1", "Alex /hearts");
            assertTrue(out.contains("You can't withdraw 10 hearts. Maximum you can withdraw: 9"), out);
            assertTrue(out.contains("You now have 1 hearts."), out);
            assertTrue(out.contains("You don't have enough hearts! You have 1 and need to keep at least 1."), out);
            assertTrue(out.contains("[Alex] Your hearts: ❤ 1/20"), out);
        }
    }
}
