/*
 * Checks the /uls menu and help pages, which show admin entries only to operators. It also checks
 * tab completion, which offers subcommands by permission and then values for each argument
 * position.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 16 and 17: /uls help and tab completion. */
class HelpTabTest {

    @TempDir
    Path folder;

    @Test
    void helpShowsMenusPagesAndCommandHelp() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            String out = h.run("join Steve", "Steve /uls");
            assertTrue(out.contains("[Steve] • /uls help - Show detailed help") && !out.contains("Admin Commands:"), out);
            // After op, the same menu gains admin entries such as sethearts.
            assertTrue(h.run("op Steve", "Steve /uls").contains("[Steve] • /uls sethearts <player> <amount>"));

            // Asking for page 2 when only one page exists shows page 1/1, so a page past the end
            // is clamped.
            out = h.run("/uls help 2");
            assertTrue(out.contains("[console] FenraLix Help - Page 1/1"), out);
            assertTrue(out.contains("[console] /uls sethearts <player> <amount> - Set a player's heart count"), out);
            // A subcommand name in place of a page number shows that command's usage and aliases.
            out = h.run("/uls help sethearts");
            assertTrue(out.contains("Usage: /uls sethearts <player> <amount>") && out.contains("Aliases: set, hearts, sh"), out);

            // Once deopped, Steve's help page lists no admin commands.
            out = h.run("deop Steve", "Steve /uls help");
            assertTrue(out.contains("[Steve] /uls help [page|command]") && !out.contains("sethearts"), out);

            assertTrue(h.run("/uls help bogus").contains("Command bogus not found!"));
            assertTrue(h.run("/uls bogus").contains("Unknown subcommand: bogus"));
        }
    }

    @Test
    void tabCompletesNamesByPermissionAndArguments() throws Exception {
        // Starting at one heart lets the kill eliminate Alex, so revive has a name to suggest.
        try (ServerHarness h = ServerHarness.start(folder, Map.of("hearts.starting", 1))) {
            h.run("join Steve", "join Alex", "kill Alex Steve");
            // Without op, the prefix "se" matches no subcommand Steve may use.
            assertTrue(h.run("tab Steve /uls se").contains("(tab) no suggestions"));
            assertTrue(h.run("tab Steve /uls ").contains("[Steve] (tab) help"));
            assertTrue(h.run("op Steve", "tab Steve /uls se").contains("[Steve] (tab) sethearts"));

            // The console completes each argument in turn: item types, a player name, a fixed
            // amount list, eliminated names, and the confirm word for reset.
            assertTrue(h.run("tab console /uls giveitem ").contains("(tab) heart, revive, heartfragment, soulfragment"));
            assertTrue(h.run("tab console /uls giveitem heart ").contains("(tab) Steve"));
            assertTrue(h.run("tab console /uls giveitem heart Steve ").contains("(tab) 1, 5, 10, 16, 32, 64"));
            assertTrue(h.run("tab console /uls revive ").contains("(tab) Alex"));
            assertTrue(h.run("tab console /uls reset Steve c").contains("(tab) confirm"));
            String out = h.run("tab console /uls help ");
            // The first argument of help mixes page numbers and command names.
            assertTrue(out.contains("(tab) 1, 2, ") && out.contains("reload"), out);
            assertTrue(h.run("deop Steve", "tab Steve /uls sethearts ").contains("(tab) no suggestions"));
        }
    }
}
