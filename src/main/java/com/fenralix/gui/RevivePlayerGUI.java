/*
 * Builds a paged chest menu of eliminated players for picking one to revive. On each populate it
 * rebuilds the player list from the elimination manager's UUIDs joined with stored player data,
 * sorts it by name, and lays out up to 28 heads for the current page in a fixed grid, plus info,
 * page and close buttons. handleClick maps the clicked raw slot back to a list index through
 * currentPage. It passes the chosen player to the GUI manager's revive confirmation. Clicks
 * therefore resolve against the list and page from the most recent render.
 */
package com.fenralix.gui;

import com.fenralix.FenraLix;
import com.fenralix.data.DataManager;
import com.fenralix.managers.EliminationManager;
import com.fenralix.utils.Constants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;

/**
 * GUI for selecting an eliminated player to revive.
 *
 * <p>Shows a list of all eliminated/banned players who can be
 * revived with a Revive Crystal. Supports pagination for
 * servers with many eliminated players.</p>
 */
public class RevivePlayerGUI extends GUI {

    private final EliminationManager eliminationManager;
    private final DataManager dataManager;
    /**
     * Zero-based page index kept across refreshes, so a page-button click changes it and then
     * re-renders with the new value.
     */
    private int currentPage = 0;

    /**
     * Must equal the length of PLAYER_SLOTS. displayPlayers and handleClick both use it as the
     * page offset, so a mismatch would shift heads away from the entries their clicks select.
     */
    private static final int PLAYERS_PER_PAGE = 28;
    /**
     * Interior columns 1 to 7 of rows 1 to 4 in a nine-wide grid, read left to right and top to
     * bottom. The position in this array is the offset within the page.
     */
    private static final int[] PLAYER_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
    };

    private static final int PREV_PAGE_SLOT = 45;
    private static final int CLOSE_SLOT = 49;
    private static final int NEXT_PAGE_SLOT = 53;
    private static final int INFO_SLOT = 4;

    /**
     * Null until the first populate. createInfoItem and getMaxPages check for null before using
     * it.
     */
    private List<EliminatedPlayerInfo> eliminatedPlayers;

    /**
     * Record for eliminated player display info.
     */
    private record EliminatedPlayerInfo(
        UUID uuid,
        String name,
        int kills,
        int deaths,
        long eliminatedAt
    ) {}

    /**
     * Creates a new Revive Player GUI.
     *
     * @param plugin the main plugin instance
     */
    public RevivePlayerGUI(@NotNull FenraLix plugin) {
        super(plugin, "<gradient:#00ff87:#60efff><bold>Revive a Player</bold></gradient>", Constants.GUI_REVIVE_SIZE);
        this.eliminationManager = plugin.getEliminationManager();
        this.dataManager = plugin.getDataManager();
    }

    @Override
    protected void populate(@NotNull Player player) {
        // Load eliminated players
        loadEliminatedPlayers();

        // Fill border
        fillBorder();

        // Info item
        inventory.setItem(INFO_SLOT, createInfoItem());

        // Display players for current page
        displayPlayers();

        // Navigation
        addNavigation();

        // Close button
        inventory.setItem(CLOSE_SLOT, createCloseButton());

        // Fill empty slots
        fillEmpty();
    }

    /**
     * Loads all eliminated players from the data manager.
     */
    private void loadEliminatedPlayers() {
        // Rebuilt on every populate, so a refresh shows any changes. An eliminated UUID with no
        // stored data is skipped, so this list can be shorter than the manager's list.
        eliminatedPlayers = new ArrayList<>();
        List<UUID> eliminatedUuids = eliminationManager.getEliminatedPlayers();

        for (UUID uuid : eliminatedUuids) {
            dataManager.getPlayerData(uuid).ifPresent(data -> {
                eliminatedPlayers.add(new EliminatedPlayerInfo(
                    uuid,
                    data.getPlayerName(),
                    data.getKills(),
                    data.getDeaths(),
                    data.getLastUpdated()
                ));
            });
        }

        // Sort by name
        eliminatedPlayers.sort(Comparator.comparing(EliminatedPlayerInfo::name));
    }

    /**
     * Displays eliminated players for the current page.
     */
    private void displayPlayers() {
        // Example with 30 players on page 1: start is 28 and end is min(56, 30) = 30, so slots 10
        // and 11 get heads and the remaining 26 grid slots get filler.
        int startIndex = currentPage * PLAYERS_PER_PAGE;
        int endIndex = Math.min(startIndex + PLAYERS_PER_PAGE, eliminatedPlayers.size());

        int slotIndex = 0;
        for (int i = startIndex; i < endIndex && slotIndex < PLAYER_SLOTS.length; i++, slotIndex++) {
            EliminatedPlayerInfo playerInfo = eliminatedPlayers.get(i);
            inventory.setItem(PLAYER_SLOTS[slotIndex], createPlayerHead(playerInfo));
        }

        // Fill remaining player slots with filler
        for (int i = slotIndex; i < PLAYER_SLOTS.length; i++) {
            inventory.setItem(PLAYER_SLOTS[i], createFiller());
        }
    }

    /**
     * Creates a player head item for an eliminated player.
     *
     * @param playerInfo the eliminated player's info
     * @return the player head ItemStack
     */
    private ItemStack createPlayerHead(@NotNull EliminatedPlayerInfo playerInfo) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // If the item has no meta, a plain head with no name or lore is returned.
        if (meta != null) {
            // Sets the skull's owner by UUID so the head can show that player's skin.
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerInfo.uuid);
            meta.setOwningPlayer(offlinePlayer);

            meta.displayName(plugin.parse("<yellow>" + playerInfo.name + "</yellow>"));

            List<Component> lore = new ArrayList<>();
            lore.add(plugin.parse(""));
            lore.add(plugin.parse("<gray>Kills: <white>" + playerInfo.kills + "</white></gray>"));
            lore.add(plugin.parse("<gray>Deaths: <white>" + playerInfo.deaths + "</white></gray>"));
            lore.add(plugin.parse(""));
            lore.add(plugin.parse("<gray>Eliminated: <red>" + formatTime(playerInfo.eliminatedAt) + "</red></gray>"));
            lore.add(plugin.parse(""));
            lore.add(plugin.parse("<green>▶ Click to revive this player</green>"));

            meta.lore(lore);

            head.setItemMeta(meta);
        }
        return head;
    }

    /**
     * Formats a timestamp into a readable "time ago" string.
     *
     * @param timestamp the timestamp in milliseconds
     * @return formatted time string
     */
    private String formatTime(long timestamp) {
        // Each unit is truncated by integer division. Example: a diff of 90,000,000 ms gives
        // 90,000 s, 1,500 min, 25 h and 1 day, so the result is "1 day(s) ago". A diff under a
        // minute, or a timestamp in the future, gives "Just now".
        long diff = System.currentTimeMillis() - timestamp;
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        if (days > 0) {
            return days + " day(s) ago";
        } else if (hours > 0) {
            return hours + " hour(s) ago";
        } else if (minutes > 0) {
            return minutes + " minute(s) ago";
        } else {
            return "Just now";
        }
    }

    /**
     * Creates the info item.
     *
     * @return the info ItemStack
     */
    private ItemStack createInfoItem() {
        // populate loads the list before this call, so the null fallback of 0 applies only if this
        // is called earlier.
        int total = eliminatedPlayers != null ? eliminatedPlayers.size() : 0;

        return createItem(
            Material.BEACON,
            "<gradient:#00ff87:#60efff><bold>Revive Crystal</bold></gradient>",
            "",
            "<gray>Select a player to revive.</gray>",
            "<gray>They will be unbanned and</gray>",
            "<gray>given starting hearts.</gray>",
            "",
            "<yellow>Eliminated Players: <white>" + total + "</white></yellow>",
            "",
            "<red>This will consume your Revive Crystal!</red>"
        );
    }

    /**
     * Adds navigation buttons.
     */
    private void addNavigation() {
        // Both buttons receive the one-based current page and the page total, so page index 0 is
        // shown as page 1.
        int maxPages = getMaxPages();

        if (currentPage > 0) {
            inventory.setItem(PREV_PAGE_SLOT, createPrevPageButton(currentPage + 1, maxPages));
        }

        if (currentPage < maxPages - 1) {
            inventory.setItem(NEXT_PAGE_SLOT, createNextPageButton(currentPage + 1, maxPages));
        }
    }

    /**
     * Gets the maximum number of pages.
     *
     * @return the max page count
     */
    private int getMaxPages() {
        // An empty list still counts as one page, so page 0 stays valid and the next button is not
        // shown.
        if (eliminatedPlayers == null || eliminatedPlayers.isEmpty()) {
            return 1;
        }
        // Example: 28 players give 1 page and 29 players give 2.
        return (int) Math.ceil((double) eliminatedPlayers.size() / PLAYERS_PER_PAGE);
    }

    @Override
    public void handleClick(@NotNull InventoryClickEvent event) {
        // Cancelled before any other check, so nothing can be taken from or placed in this menu,
        // whoever clicks.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Raw slots number the menu's own slots first, so clicks in the player's inventory get
        // higher numbers and match no button or grid slot.
        int slot = event.getRawSlot();

        // Handle navigation
        if (slot == PREV_PAGE_SLOT && currentPage > 0) {
            currentPage--;
            playClickSound(player);
            refresh(player);
            return;
        }

        if (slot == NEXT_PAGE_SLOT && currentPage < getMaxPages() - 1) {
            currentPage++;
            playClickSound(player);
            refresh(player);
            return;
        }

        // Handle close
        if (slot == CLOSE_SLOT) {
            playClickSound(player);
            player.closeInventory();
            return;
        }

        // Handle player selection
        int slotIndex = -1;
        // Reverse lookup from an inventory slot to its grid position, which is -1 for border and
        // button slots.
        for (int i = 0; i < PLAYER_SLOTS.length; i++) {
            if (PLAYER_SLOTS[i] == slot) {
                slotIndex = i;
                break;
            }
        }

        if (slotIndex != -1) {
            // Example: on page 1, slot 19 is grid position 7, giving 28 + 7 = 35. The size check
            // skips trailing grid slots that hold filler.
            int playerIndex = currentPage * PLAYERS_PER_PAGE + slotIndex;
            if (playerIndex < eliminatedPlayers.size()) {
                EliminatedPlayerInfo selectedPlayer = eliminatedPlayers.get(playerIndex);
                playClickSound(player);
                // Only the UUID and name are passed on; nothing is revived or consumed in this
                // menu.
                plugin.getGuiManager().openReviveConfirmation(player, selectedPlayer.uuid, selectedPlayer.name);
            }
        }
    }
}
