// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit;

/** Sound events under their registry keys. */
public enum Sound implements Keyed {
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"),
    ENTITY_WITHER_HURT("entity.wither.hurt"),
    ENTITY_WITHER_DEATH("entity.wither.death"),
    ENTITY_VILLAGER_YES("entity.villager.yes"),
    ENTITY_VILLAGER_NO("entity.villager.no"),
    ENTITY_LIGHTNING_BOLT_THUNDER("entity.lightning_bolt.thunder"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    BLOCK_ANVIL_USE("block.anvil.use"),
    BLOCK_BEACON_ACTIVATE("block.beacon.activate"),
    ITEM_TOTEM_USE("item.totem.use"),
    UI_BUTTON_CLICK("ui.button.click"),
    UI_TOAST_CHALLENGE_COMPLETE("ui.toast.challenge_complete");

    private final NamespacedKey key;

    Sound(String key) { this.key = NamespacedKey.minecraft(key); }

    @Override public NamespacedKey getKey() { return key; }
}
