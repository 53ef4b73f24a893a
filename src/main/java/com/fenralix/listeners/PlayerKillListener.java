package com.fenralix.listeners;

import com.fenralix.FenraLix;
import com.fenralix.api.events.HeartGainEvent;
import com.fenralix.api.events.HeartLoseEvent;
import com.fenralix.api.events.PlayerEliminatedEvent;
import com.fenralix.config.Settings;
import com.fenralix.hooks.WorldGuardHook;
import com.fenralix.managers.EliminationManager;
import com.fenralix.managers.HeartManager;
import com.fenralix.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles heart theft on player kills.
 * 
 * <p>This listener processes PvP deaths and steals hearts from victims
 * to award to killers. It respects WorldGuard regions and disabled worlds.
 */
public class PlayerKillListener implements Listener {
    
    private final FenraLix plugin;
    private final HeartManager heartManager;
    private final EliminationManager eliminationManager;
    private final Settings settings;
    private final MessageUtils messageUtils;
    
    /**
     * Creates a new PlayerKillListener.
     * 
     * @param plugin The plugin instance
     * @param heartManager The heart manager
     * @param eliminationManager The elimination manager
     * @param settings The settings instance
     */
    public PlayerKillListener(@NotNull FenraLix plugin,
                              @NotNull HeartManager heartManager,
                              @NotNull EliminationManager eliminationManager,
                              @NotNull Settings settings) {
        this.plugin = plugin;
        this.heartManager = heartManager;
        this.eliminationManager = eliminationManager;
        this.settings = settings;
        this.messageUtils = plugin.getMessageUtils();
    }
    
    /**
     * Handles player death events including PvP kills and natural deaths.
     * 
     * <p>For PvP kills:
     * <ul>
     *   <li>Victim loses hearts (hearts-per-kill setting)</li>
     *   <li>Killer gains hearts (hearts-per-kill setting)</li>
     * </ul>
     * 
     * <p>For natural deaths:
     * <ul>
     *   <li>Victim loses hearts (hearts-per-death setting)</li>
     * </ul>
     * 
     * @param event The player death event
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // ignoreCancelled skips deaths another plugin has already cancelled, so no hearts move for
        // them.
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        
        // Check if world is disabled
        if (settings.isWorldDisabled(victim.getWorld().getName())) {
            return;
        }
        
        // Check if victim has bypass permission
        if (victim.hasPermission("fenralix.bypass.heartloss")) {
            // This return also skips the killer's side, so killing a player with bypass.heartloss
            // awards no hearts.
            return;
        }
        
        // Handle PvP kill
        if (killer != null && killer != victim) {
            // A player credited with their own death is not a PvP kill and goes through the
            // natural-death rules.
            handlePvPDeath(victim, killer);
        } else {
            // Handle natural death (fall, fire, mob, etc.)
            handleNaturalDeath(victim);
        }
    }
    
    /**
     * Handles heart theft from PvP kill.
     * 
     * @param victim The victim
     * @param killer The killer
     */
    private void handlePvPDeath(@NotNull Player victim, @NotNull Player killer) {
        // Check if PvP heart loss is enabled
        if (!settings.isLoseHeartsOnPvPDeath()) {
            return;
        }
        
        // Check WorldGuard region
        if (plugin.getHookManager().isWorldGuardEnabled()) {
            WorldGuardHook wgHook = plugin.getHookManager().getWorldGuardHook();
            // If the hook reports enabled but returns null, the region check is skipped and the
            // theft goes ahead.
            if (wgHook != null && !wgHook.isLifestealAllowed(killer, victim)) {
                return;
            }
        }
        
        // Calculate hearts to lose
        int heartsToSteal = settings.getHeartsPerKill();
        int victimCurrentHearts = heartManager.getHearts(victim);
        
        // Create and call HeartLoseEvent
        HeartLoseEvent loseEvent = new HeartLoseEvent(
            victim, killer, HeartLoseEvent.LoseReason.PLAYER_KILL,
            victimCurrentHearts, heartsToSteal
        );
        // From here on the amount is whatever getHeartsLost() returns after listeners ran, not the
        // configured per-kill value.
        Bukkit.getPluginManager().callEvent(loseEvent);
        
        if (loseEvent.isCancelled()) {
            return;
        }
        
        // Apply victim's heart loss
        int actualHeartsLost = loseEvent.getHeartsLost();
        // Example: 5 hearts, 2 lost, minimum 3 gives 3, which is at or below the minimum and
        // eliminates. In that branch the victim's count is not set here; handleElimination decides
        // the final value.
        int newVictimHearts = victimCurrentHearts - actualHeartsLost;
        
        // Check for elimination
        if (newVictimHearts <= settings.getMinHearts()) {
            // Eliminate the player
            handleElimination(victim, killer, PlayerEliminatedEvent.EliminationReason.PLAYER_KILL);
        } else {
            // Set new heart count
            heartManager.setHearts(victim, newVictimHearts);
            
            // Update victim's death count
            plugin.getDataManager().getPlayerData(victim.getUniqueId()).ifPresent(data -> {
                // Statistics are updated only when stored data is loaded for the victim; otherwise
                // the heart change still applies but nothing is recorded.
                data.incrementDeaths();
                data.addHeartsLost(actualHeartsLost);
                plugin.getDataManager().savePlayerData(data);
            });
            
            // Send message to victim
            messageUtils.send(victim, "hearts.lost",
                "amount", String.valueOf(actualHeartsLost),
                "total", String.valueOf(newVictimHearts));
            
            // Play sound
            if (settings.isHeartLoseSoundEnabled()) {
                victim.playSound(victim.getLocation(), settings.getHeartLoseSound(), 1.0f, 1.0f);
            }
        }
        
        // Calculate hearts to give to killer
        int killerCurrentHearts = heartManager.getHearts(killer);
        // The killer never gains more than the victim actually lost, nor more than the per-kill
        // setting. Example: per-kill 2 and a loss reduced to 1 by a listener gives 1.
        int heartsToGain = Math.min(actualHeartsLost, settings.getHeartsPerKill());
        
        // Check killer's max heart cap
        if (killerCurrentHearts >= settings.getMaxHearts() && !killer.hasPermission("fenralix.bypass.max")) {
            // Only a killer already at or above the maximum is refused here; the bypass.max
            // permission skips this check.
            messageUtils.send(killer, "hearts.max-reached",
                "max", String.valueOf(settings.getMaxHearts()));
            return;
        }
        
        // Create and call HeartGainEvent
        HeartGainEvent gainEvent = new HeartGainEvent(
            killer, victim, HeartGainEvent.GainReason.PLAYER_KILL,
            killerCurrentHearts, heartsToGain
        );
        Bukkit.getPluginManager().callEvent(gainEvent);
        
        if (gainEvent.isCancelled()) {
            return;
        }
        
        // Apply killer's heart gain
        int actualHeartsGained = gainEvent.getHeartsGained();
        // The amount applied is the event's value, which can differ from heartsToGain.
        heartManager.addHearts(killer, actualHeartsGained);
        
        // Update killer's kill count
        plugin.getDataManager().getPlayerData(killer.getUniqueId()).ifPresent(data -> {
            data.incrementKills();
            data.addHeartsStolen(actualHeartsGained);
            plugin.getDataManager().savePlayerData(data);
        });
        
        // Send message to killer
        messageUtils.send(killer, "hearts.stolen",
            "amount", String.valueOf(actualHeartsGained),
            "victim", victim.getName());
        
        // Play sound
        if (settings.isHeartGainSoundEnabled()) {
            killer.playSound(killer.getLocation(), settings.getHeartGainSound(), 1.0f, 1.2f);
        }
    }
    
    /**
     * Handles heart loss from natural death.
     * 
     * @param victim The player who died naturally
     */
    private void handleNaturalDeath(@NotNull Player victim) {
        // Check if natural death heart loss is enabled
        if (!settings.isLoseHeartsOnNaturalDeath()) {
            return;
        }
        
        // Calculate hearts to lose
        int heartsToLose = settings.getHeartsPerDeath();
        int currentHearts = heartManager.getHearts(victim);
        
        // Create and call HeartLoseEvent
        HeartLoseEvent loseEvent = new HeartLoseEvent(
            victim, null, HeartLoseEvent.LoseReason.NATURAL_DEATH,
            currentHearts, heartsToLose
        );
        Bukkit.getPluginManager().callEvent(loseEvent);
        
        if (loseEvent.isCancelled()) {
            return;
        }
        
        // Apply heart loss
        int actualHeartsLost = loseEvent.getHeartsLost();
        int newHearts = currentHearts - actualHeartsLost;
        
        // Check for elimination
        if (newHearts <= settings.getMinHearts()) {
            // A null killer selects the natural broadcast and log text in handleElimination.
            handleElimination(victim, null, PlayerEliminatedEvent.EliminationReason.NATURAL_DEATH);
        } else {
            heartManager.setHearts(victim, newHearts);
            
            // Update death count
            plugin.getDataManager().getPlayerData(victim.getUniqueId()).ifPresent(data -> {
                data.incrementDeaths();
                data.addHeartsLost(actualHeartsLost);
                plugin.getDataManager().savePlayerData(data);
            });
            
            // Send message
            messageUtils.send(victim, "hearts.lost",
                "amount", String.valueOf(actualHeartsLost),
                "total", String.valueOf(newHearts));
            
            // Play sound
            if (settings.isHeartLoseSoundEnabled()) {
                victim.playSound(victim.getLocation(), settings.getHeartLoseSound(), 1.0f, 1.0f);
            }
        }
    }
    
    /**
     * Handles player elimination.
     * 
     * @param victim The eliminated player
     * @param killer The killer (may be null)
     * @param reason The elimination reason
     */
    private void handleElimination(@NotNull Player victim, @Nullable Player killer, 
                                   @NotNull PlayerEliminatedEvent.EliminationReason reason) {
        // Elimination disabled in config.yml, or the player has the elimination bypass
        if (!settings.isEliminationEnabled() || victim.hasPermission("fenralix.bypass.elimination")) {
            // Set just above the minimum hearts instead of eliminating
            heartManager.setHearts(victim, Math.max(1, settings.getMinHearts() + 1));
            // The count was set to max(1, minimum + 1): minimum 0 gives 1, minimum 3 gives 4, and
            // a negative minimum still gives 1. Amount 0 is reported because the player keeps
            // hearts.
            messageUtils.send(victim, "hearts.lost",
                "amount", "0",
                "total", String.valueOf(heartManager.getHearts(victim)));
            return;
        }
        
        // Create elimination event
        String banMessage = messageUtils.getMessage("elimination.eliminated");
        // Listeners can read the event's ban message, and the value passed to eliminate() is taken
        // back from the event, not this local.
        PlayerEliminatedEvent event = new PlayerEliminatedEvent(victim, killer, reason, banMessage);
        Bukkit.getPluginManager().callEvent(event);
        
        if (event.isCancelled()) {
            // Keep at 1 heart instead
            heartManager.setHearts(victim, 1);
            // A cancelled elimination leaves exactly 1 heart, whatever the minimum is.
            return;
        }
        
        // Eliminate the player
        eliminationManager.eliminate(victim, event.getBanMessage());
        
        // Update death count
        plugin.getDataManager().getPlayerData(victim.getUniqueId()).ifPresent(data -> {
            // Runs after eliminate() has already banned, kicked or moved the player; the stored
            // heart count becomes 0.
            data.incrementDeaths();
            data.setEliminated(true);
            data.setHearts(0);
            plugin.getDataManager().savePlayerData(data);
        });
        
        // Broadcast elimination
        if (settings.isBroadcastElimination()) {
            // The killer-specific broadcast needs a non-null killer; natural eliminations use
            // their own message key.
            if (killer != null) {
                messageUtils.broadcast("elimination.broadcast",
                    "player", victim.getName(),
                    "killer", killer.getName());
            } else {
                messageUtils.broadcast("elimination.broadcast-natural",
                    "player", victim.getName());
            }
        }
        
        // Play elimination sound
        if (settings.isEliminationSoundEnabled()) {
            victim.getWorld().getPlayers().forEach(p -> {
                // Only players in the victim's world are iterated, so distance() never compares
                // locations in different worlds, which Bukkit rejects with an exception. The
                // radius is 50 blocks.
                if (p.getLocation().distance(victim.getLocation()) <= 50) {
                    p.playSound(victim.getLocation(), settings.getEliminationSound(), 1.0f, 0.5f);
                }
            });
        }
        
        // Log elimination
        if (killer != null) {
            plugin.getLogger().info(victim.getName() + " was eliminated by " + killer.getName());
        } else {
            plugin.getLogger().info(victim.getName() + " was eliminated (natural death)");
        }
    }
}
