// Stand-in for the Paper 1.21.1 API (org.bukkit.entity): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;

/** A human: has an inventory and may have another one open. */
public interface HumanEntity extends LivingEntity, InventoryHolder {
}
