// Stand-in for the Paper 1.21.1 API: only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.inventory.meta;

import java.util.Objects;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.Nullable;

/** A player head's meta: whose head it is. */
public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public boolean setOwningPlayer(@Nullable OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    @Override public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(((SkullMeta) o).owner, owner);
    }

    @Override public int hashCode() { return super.hashCode(); }
}
