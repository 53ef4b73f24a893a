// Stand-in for the Paper 1.21.1 API (org.bukkit.configuration): YAML configuration on SnakeYAML, only the members FenraLix calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A section held in memory. getString(path) and the other getters without a default fall through to
 * the root's defaults for a missing value; get(path, def) and the typed getters with a default do not.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;
    private MemorySection defaults;

    protected MemorySection() {
        this.root = this;
        this.fullPath = "";
    }

    private MemorySection(MemorySection parent, String key) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
    }

    /** Values that the getters without a default fall back to. */
    public void setDefaults(@NotNull MemorySection defaults) { root.defaults = defaults; }

    private Object find(String path) {
        if (path.isEmpty()) return this;
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection s ? s.find(path.substring(dot + 1)) : null;
    }

    private Object findWithDefaults(String path) {
        Object value = find(path);
        if (value == null && root.defaults != null) {
            value = root.defaults.find(fullPath.isEmpty() ? path : fullPath + "." + path);
        }
        return value;
    }

    @Override public @NotNull Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection s) {
                for (String sub : s.getKeys(true)) keys.add(entry.getKey() + "." + sub);
            }
        }
        return keys;
    }

    public boolean contains(@NotNull String path) { return findWithDefaults(path) != null; }

    public @Nullable Object get(@NotNull String path, @Nullable Object def) {
        Object value = find(path);
        return value != null ? value : def;
    }

    public void set(@NotNull String path, @Nullable Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            // A null value for a dotted path whose parent section is missing still creates that
            // parent here, empty; Bukkit returns without creating it.
            MemorySection section = child instanceof MemorySection s ? s : (MemorySection) createSection(head);
            section.set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> values) {
            MemorySection section = (MemorySection) createSection(path);
            values.forEach((k, v) -> section.set(String.valueOf(k), v));
        } else {
            map.put(path, value);
        }
    }

    public @NotNull ConfigurationSection createSection(@NotNull String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            Object child = map.get(path.substring(0, dot));
            MemorySection section = child instanceof MemorySection s ? s : (MemorySection) createSection(path.substring(0, dot));
            return section.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override public @Nullable String getString(@NotNull String path) {
        Object value = findWithDefaults(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    @Override public @Nullable String getString(@NotNull String path, @Nullable String def) {
        Object value = get(path, def);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override public int getInt(@NotNull String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    public double getDouble(@NotNull String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean getBoolean(@NotNull String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    @Override public @NotNull List<String> getStringList(@NotNull String path) {
        List<String> list = new ArrayList<>();
        if (findWithDefaults(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value != null && !(value instanceof Map || value instanceof List)) list.add(value.toString());
            }
        }
        return list;
    }

    @Override public @Nullable ConfigurationSection getConfigurationSection(@NotNull String path) {
        return findWithDefaults(path) instanceof ConfigurationSection s ? s : null;
    }

    /** This section as plain maps and values, for writing out. */
    protected @NotNull Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return out;
    }
}
