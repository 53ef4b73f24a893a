package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenralix.api.LifeStealAPI;
import com.fenralix.api.events.HeartGainEvent;
import com.fenralix.api.events.HeartLoseEvent;
import com.fenralix.api.events.PlayerEliminatedEvent;
import com.fenralix.api.events.PlayerRevivedEvent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 25: another plugin uses the API and listens to the plugin's events. */
class ApiTest {

    @TempDir
    Path folder;

    /** A listener as another plugin would write it: records, changes amounts, cancels. */
    static final class OtherPlugin implements Listener {
        final List<String> seen = new ArrayList<>();
        boolean cancelRevive = true;

        @EventHandler
        void onGain(HeartGainEvent e) {
            seen.add("gain " + e.getPlayer().getName() + " " + e.getHeartsGained());
            e.setHeartsGained(3);
        }

        @EventHandler
        void onLose(HeartLoseEvent e) {
            seen.add("lose " + e.getPlayer().getName() + " " + e.getReason());
            e.setCancelled(e.getReason() == HeartLoseEvent.LoseReason.NATURAL_DEATH);
        }

        @EventHandler
        void onEliminated(PlayerEliminatedEvent e) {
            seen.add("eliminated " + e.getPlayer().getName() + " by " + e.getKiller().getName());
            e.setBanMessage("Out of the game");
        }

        @EventHandler
        void onRevived(PlayerRevivedEvent e) {
            seen.add("revived " + e.getRevivedPlayerName());
            if (cancelRevive) {
                e.setCancelled(true);
            } else {
                e.setHeartsToSet(5);
            }
        }
    }

    @Test
    void apiCallsAndEventsAreHonoured() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder, Map.of("hearts.lose-on-natural-death", true))) {
            OtherPlugin other = new OtherPlugin();
            h.server().getPluginManager().registerEvents(other, h.plugin());
            LifeStealAPI api = FenraLix.getInstance().getAPI();
            h.run("join Steve", "join Alex");
            Player steve = h.server().getPlayer("Steve");
            Player alex = h.server().getPlayer("Alex");
            UUID alexId = alex.getUniqueId();

            assertTrue(api.setHearts(steve, 12));
            assertEquals(14, api.addHearts(steve, 2));
            assertEquals(13, api.removeHearts(steve, 1));
            assertEquals(13, api.getHearts(steve));

            // The gain amount changed by the listener is what the killer gets.
            String kill = h.run("kill Alex Steve");
            assertTrue(kill.contains("[Steve] FenraLix » You stole 3 heart(s) from Alex!"), kill);
            assertEquals(16, api.getHearts(steve));
            assertEquals(1, api.getKills(steve.getUniqueId()));
            assertEquals(3, api.getHeartsStolen(steve.getUniqueId()));
            assertEquals(1, api.getDeaths(alexId));

            // A cancelled loss leaves the hearts.
            h.run("kill Alex");
            assertEquals(9, api.getHearts(alex));

            // The elimination event's changed message is the one the player is kicked with.
            api.setHearts(alex, 1);
            String out = h.run("kill Alex Steve");
            assertTrue(out.contains("[Alex] (kicked) Out of the game"), out);
            assertTrue(api.isEliminated(alexId));

            // A cancelled revive does nothing; a changed heart count is applied.
            assertFalse(api.revivePlayer(alexId, null).join());
            assertTrue(api.isEliminated(alexId));
            other.cancelRevive = false;
            assertTrue(api.revivePlayer(alexId, null).join());
            assertFalse(api.isEliminated(alexId));
            assertEquals(5, api.getHearts(alexId));
            assertTrue(h.run("join Alex").contains("Welcome back! You have 5"));

            api.eliminatePlayer(steve, "Removed");
            assertTrue(api.isEliminated(steve.getUniqueId()));

            assertEquals(List.of("lose Alex PLAYER_KILL", "gain Steve 1", "lose Alex NATURAL_DEATH",
                    "lose Alex PLAYER_KILL", "eliminated Alex by Steve", "gain Steve 1",
                    "revived Alex", "revived Alex"), other.seen);
        }
    }
}
