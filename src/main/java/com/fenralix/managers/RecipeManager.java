/*
 * Reads recipes.yml and registers each enabled entry with the server as a shaped or shapeless
 * recipe. It keeps three in-memory views in step: the list of registered keys, a cache of
 * RecipeData by config name, and the custom items each recipe needs. registerRecipes loads the
 * file, clears the previous registration through unregisterRecipes, then sends each entry through
 * registerRecipeFromConfig, which builds the result item and hands off to the shaped or shapeless
 * builder. Because custom ingredients reach the server as plain base materials, callers pass the
 * crafting grid to hasCustomIngredients to confirm the real custom items are there.
 */
package com.fenralix.managers;

import com.fenralix.FenraLix;
import com.fenralix.config.Settings;
import com.fenralix.items.CustomItemType;
import com.fenralix.items.ItemManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages custom crafting recipes from the recipes.yml configuration file.
 * Supports both shaped and shapeless recipes.
 */
public class RecipeManager {

    private final FenraLix plugin;
    private final ItemManager itemManager;
    private final Settings settings;

    /**
     * Stays null until loadRecipesConfig runs, and saveRecipesConfig, addRecipe, removeRecipe and
     * setRecipeEnabled all dereference it, so registerRecipes must have been called before any of
     * them.
     */
    private FileConfiguration recipesConfig;
    /**
     * Created on the first load and reused on every later load, so reloads always read the same
     * file in the plugin's data folder.
     */
    private File recipesFile;

    /**
     * A key is added only after the server accepted the recipe; unregisterRecipes walks this list
     * to remove them from the server again.
     */
    private final List<NamespacedKey> registeredRecipes;
    /**
     * Keyed by the name exactly as written in recipes.yml, such as "revive-crystal", not by the
     * namespaced key, whose text is lowercased with dashes turned into underscores.
     */
    private final Map<String, RecipeData> recipeCache;
    /**
     * The custom items each recipe lists as ingredients, once for each slot they fill. The server
     * matches those slots by base material only; hasCustomIngredients checks the items themselves.
     */
    private final Map<NamespacedKey, List<CustomItemType>> customIngredients;

    /**
     * Data class to hold recipe information.
     */
    public record RecipeData(
            NamespacedKey key,
            String type,
            ItemStack result,
            List<String> shape,
            Map<Character, String> ingredients
    ) {}

    /**
     * All collections start empty; nothing is read or registered until registerRecipes is called.
     */
    public RecipeManager(@NotNull FenraLix plugin, @NotNull ItemManager itemManager, @NotNull Settings settings) {
        this.plugin = plugin;
        this.itemManager = itemManager;
        this.settings = settings;
        this.registeredRecipes = new ArrayList<>();
        this.recipeCache = new HashMap<>();
        this.customIngredients = new HashMap<>();
    }

    /**
     * Register all recipes from the configuration file.
     */
    public void registerRecipes() {
        // The file is read fresh before anything else, so edits made on disk since the last run
        // are picked up.
        loadRecipesConfig();
        // Clears the server registrations and all three collections, so a repeated run starts from
        // nothing and cannot leave stale custom-ingredient entries behind.
        unregisterRecipes();

        // An empty path gives the root section, so its top-level keys are the recipe names.
        ConfigurationSection recipesSection = recipesConfig.getConfigurationSection("");
        if (recipesSection == null) {
            plugin.getLogger().warning("No recipes found in recipes.yml!");
            return;
        }

        int successCount = 0;
        int failCount = 0;

        for (String recipeKey : recipesSection.getKeys(false)) {
            // Skip metadata keys
            if (recipeKey.equals("recipes-version") || recipeKey.equals("discovery") ||
                recipeKey.equals("restrictions") || recipeKey.equals("effects")) {
                continue;
            }

            // A top-level key holding a plain value instead of a section is skipped quietly and
            // counts as neither success nor failure.
            ConfigurationSection recipeSection = recipesConfig.getConfigurationSection(recipeKey);
            if (recipeSection == null) {
                continue;
            }

            // Check if recipe is enabled, in recipes.yml and in config.yml's recipes section
            if (!recipeSection.getBoolean("enabled", true)
                    || (recipeKey.equals("heart") && !settings.isHeartRecipeEnabled())
                    || (recipeKey.equals("revive-crystal") && !settings.isReviveCrystalRecipeEnabled())) {
                // A disabled recipe is not counted in either total of the summary message.
                plugin.getLogger().info("Recipe '" + recipeKey + "' is disabled, skipping...");
                continue;
            }

            // Exceptions are caught per recipe, so one malformed entry does not stop the rest from
            // registering.
            try {
                boolean success = registerRecipeFromConfig(recipeKey, recipeSection);
                if (success) {
                    successCount++;
                } else {
                    failCount++;
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to register recipe '" + recipeKey + "': " + e.getMessage(), e);
                failCount++;
            }
        }

        plugin.getLogger().info("Registered " + successCount + " custom recipes" +
                (failCount > 0 ? " (" + failCount + " failed)" : ""));
    }

    /**
     * Load the recipes configuration file, creating defaults if needed.
     */
    private void loadRecipesConfig() {
        if (recipesFile == null) {
            recipesFile = new File(plugin.getDataFolder(), "recipes.yml");
        }

        // The bundled copy is written out only when no file exists; the false flag keeps an
        // existing file from being overwritten.
        if (!recipesFile.exists()) {
            plugin.saveResource("recipes.yml", false);
            plugin.getLogger().info("Created default recipes.yml");
        }

        recipesConfig = YamlConfiguration.loadConfiguration(recipesFile);

        // Load defaults from resources
        InputStream defaultStream = plugin.getResource("recipes.yml");
        if (defaultStream != null) {
            YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaultStream, StandardCharsets.UTF_8));
            // Values missing from the user's file fall back to the bundled copy when looked up.
            recipesConfig.setDefaults(defaultConfig);
        }
    }

    /**
     * Register a recipe from configuration.
     */
    private boolean registerRecipeFromConfig(@NotNull String recipeKey, @NotNull ConfigurationSection section) {
        // Anything other than "shapeless", ignoring case, is built as a shaped recipe, including a
        // misspelt type; a missing type means shaped.
        String type = section.getString("type", "shaped").toLowerCase();

        // Get result item
        ConfigurationSection resultSection = section.getConfigurationSection("result");
        if (resultSection == null) {
            plugin.getLogger().warning("Recipe '" + recipeKey + "' has no result section!");
            return false;
        }

        // Null when the result name is neither a known custom item id nor a material, which fails
        // the recipe before any server call.
        ItemStack resultItem = createResultItem(resultSection);
        if (resultItem == null) {
            plugin.getLogger().warning("Recipe '" + recipeKey + "' has invalid result item!");
            return false;
        }

        // Create namespaced key
        NamespacedKey key = new NamespacedKey(plugin, recipeKey.toLowerCase().replace("-", "_"));

        // The key lives in the plugin's namespace; for example "Revive-Crystal" becomes
        // "revive_crystal".
        boolean success;
        if (type.equals("shapeless")) {
            success = registerShapelessRecipe(key, recipeKey, section, resultItem);
        } else {
            success = registerShapedRecipe(key, recipeKey, section, resultItem);
        }

        if (success) {
            // Only recipes the server accepted are recorded. For a shapeless recipe "shape" is
            // absent and "ingredients" is a list, so the cached shape is an empty list and the
            // ingredient map is empty.
            registeredRecipes.add(key);
            recipeCache.put(recipeKey, new RecipeData(key, type, resultItem,
                    section.getStringList("shape"), getIngredientsMap(section)));
            plugin.getLogger().info("Registered recipe: " + recipeKey);
        }

        return success;
    }

    /**
     * Register a shaped recipe.
     */
    private boolean registerShapedRecipe(@NotNull NamespacedKey key, @NotNull String recipeKey,
                                         @NotNull ConfigurationSection section, @NotNull ItemStack result) {
        // A shaped grid has one to three rows, each at most three characters; for example
        // ["HDH","D D","HDH"] passes.
        List<String> shapeList = section.getStringList("shape");
        if (shapeList.isEmpty() || shapeList.size() > 3) {
            plugin.getLogger().warning("Recipe '" + recipeKey + "' has invalid shape!");
            return false;
        }

        String[] shape = shapeList.toArray(new String[0]);

        // Validate shape rows
        for (String row : shape) {
            if (row.length() > 3) {
                plugin.getLogger().warning("Recipe '" + recipeKey + "' shape row too long: " + row);
                return false;
            }
        }

        ConfigurationSection ingredientsSection = section.getConfigurationSection("ingredients");
        if (ingredientsSection == null) {
            plugin.getLogger().warning("Recipe '" + recipeKey + "' has no ingredients section!");
            return false;
        }

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        recipe.shape(shape);

        // Set ingredients
        for (String ingredientKey : ingredientsSection.getKeys(false)) {
            // A key longer than one character only logs a warning; the rest of the recipe is still
            // built.
            if (ingredientKey.length() != 1) {
                plugin.getLogger().warning("Recipe '" + recipeKey + "' ingredient key must be single character: " + ingredientKey);
                continue;
            }

            char keyChar = ingredientKey.charAt(0);
            String materialName = ingredientsSection.getString(ingredientKey);
            
            // Skip empty ingredients
            if (materialName == null || materialName.isEmpty()) {
                continue;
            }

            // Check if it's a custom item
            if (materialName.startsWith("custom:")) {
                // Drops the seven-character "custom:" prefix, so "custom:heart" looks up the id
                // "heart".
                String customType = materialName.substring(7);
                CustomItemType itemType = CustomItemType.fromId(customType);
                if (itemType != null) {
                    // The slot is set to the custom item's base material; hasCustomIngredients
                    // checks that the item is the custom item itself.
                    recipe.setIngredient(keyChar, itemType.getBaseMaterial());
                    // The custom type is recorded once for every cell of the shape that uses this
                    // key. With shape ["HDH","D D","HDH"] and H custom, it is added four times, so
                    // the grid must hold four such items.
                    for (char slot : String.join("", shape).toCharArray()) {
                        if (slot == keyChar) {
                            customIngredients.computeIfAbsent(key, k -> new ArrayList<>()).add(itemType);
                        }
                    }
                } else {
                    plugin.getLogger().warning("Recipe '" + recipeKey + "' unknown custom item: " + customType);
                    // An unknown custom id fails the whole recipe, unlike a bad key or an empty
                    // mapping, which are only skipped.
                    return false;
                }
            } else {
                // Regular Minecraft material
                Material material = Material.matchMaterial(materialName);
                if (material != null) {
                    recipe.setIngredient(keyChar, material);
                } else {
                    plugin.getLogger().warning("Recipe '" + recipeKey + "' unknown material: " + materialName);
                    return false;
                }
            }
        }

        try {
            // Any exception from the server while registering is reported as a failure rather than
            // passed on to the caller.
            Bukkit.addRecipe(recipe);
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to register recipe '" + recipeKey + "': " + e.getMessage());
            return false;
        }
    }

    /**
     * Register a shapeless recipe.
     */
    private boolean registerShapelessRecipe(@NotNull NamespacedKey key, @NotNull String recipeKey,
                                            @NotNull ConfigurationSection section, @NotNull ItemStack result) {
        // Here "ingredients" is a list of names, one item each, so repeating a name asks for that
        // item several times; one to nine entries are allowed.
        List<String> ingredientsList = section.getStringList("ingredients");
        if (ingredientsList.isEmpty()) {
            plugin.getLogger().warning("Recipe '" + recipeKey + "' has no ingredients!");
            return false;
        }

        if (ingredientsList.size() > 9) {
            plugin.getLogger().warning("Recipe '" + recipeKey + "' has too many ingredients (max 9)!");
            return false;
        }

        ShapelessRecipe recipe = new ShapelessRecipe(key, result);

        for (String ingredientName : ingredientsList) {
            if (ingredientName.startsWith("custom:")) {
                String customType = ingredientName.substring(7);
                CustomItemType itemType = CustomItemType.fromId(customType);
                if (itemType != null) {
                    recipe.addIngredient(itemType.getBaseMaterial());
                    // One entry per list item, so listing "custom:heart" twice means
                    // hasCustomIngredients needs two hearts in the grid.
                    customIngredients.computeIfAbsent(key, k -> new ArrayList<>()).add(itemType);
                } else {
                    plugin.getLogger().warning("Recipe '" + recipeKey + "' unknown custom item: " + customType);
                    return false;
                }
            } else {
                Material material = Material.matchMaterial(ingredientName);
                if (material != null) {
                    recipe.addIngredient(material);
                } else {
                    plugin.getLogger().warning("Recipe '" + recipeKey + "' unknown material: " + ingredientName);
                    return false;
                }
            }
        }

        try {
            Bukkit.addRecipe(recipe);
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to register recipe '" + recipeKey + "': " + e.getMessage());
            return false;
        }
    }

    /**
     * Create the result item from configuration.
     */
    @Nullable
    private ItemStack createResultItem(@NotNull ConfigurationSection resultSection) {
        // With no "item" set the result is the "heart" id, and custom ids are checked before
        // materials, so a name matching both resolves to the custom item.
        String itemType = resultSection.getString("item", "heart");
        int amount = resultSection.getInt("amount", 1);

        // Check if it's a custom item
        CustomItemType customType = CustomItemType.fromId(itemType);
        if (customType != null) {
            return itemManager.createItem(customType, amount, null);
        }

        // Check if it's a Minecraft material
        Material material = Material.matchMaterial(itemType);
        if (material != null) {
            return new ItemStack(material, amount);
        }

        return null;
    }

    /**
     * Get ingredients as a map for storage.
     */
    @NotNull
    private Map<Character, String> getIngredientsMap(@NotNull ConfigurationSection section) {
        // Only single-character keys are kept, matching the keys the shaped builder accepts; a
        // missing section gives an empty map.
        Map<Character, String> map = new HashMap<>();
        ConfigurationSection ingredientsSection = section.getConfigurationSection("ingredients");

        if (ingredientsSection != null) {
            for (String key : ingredientsSection.getKeys(false)) {
                if (key.length() == 1) {
                    map.put(key.charAt(0), ingredientsSection.getString(key, ""));
                }
            }
        }

        return map;
    }

    /**
     * Unregister all custom recipes.
     */
    public void unregisterRecipes() {
        // A removal that throws is only logged; the collections below are cleared anyway, so that
        // key is no longer tracked.
        for (NamespacedKey key : registeredRecipes) {
            try {
                Bukkit.removeRecipe(key);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to unregister recipe: " + key.getKey());
            }
        }

        // Taken before clearing so the log can report how many were removed.
        int count = registeredRecipes.size();
        registeredRecipes.clear();
        recipeCache.clear();
        customIngredients.clear();

        if (count > 0) {
            plugin.getLogger().info("Unregistered " + count + " custom recipes");
        }
    }

    /**
     * Reload all recipes.
     */
    public void reloadRecipes() {
        // registerRecipes unregisters again itself; by then the list is empty, so that second pass
        // removes nothing.
        unregisterRecipes();
        registerRecipes();
    }

    /**
     * Checks that a crafting grid holds every custom item that the recipe lists as an ingredient,
     * not just stacks of their base materials.
     *
     * @param key the recipe's key
     * @param matrix the items in the crafting grid
     * @return true if none is missing, or the recipe lists no custom item
     */
    public boolean hasCustomIngredients(@NotNull NamespacedKey key, @Nullable ItemStack @NotNull [] matrix) {
        // Works on a copy so the stored list is untouched. Each grid item removes at most one
        // equal entry: if the recipe needs [HEART, HEART] and the grid holds one heart, one entry
        // is left and the result is false. A key with no entry starts empty and gives true.
        List<CustomItemType> missing = new ArrayList<>(customIngredients.getOrDefault(key, List.of()));
        for (ItemStack item : matrix) {
            missing.remove(itemManager.getItemType(item));
        }
        return missing.isEmpty();
    }

    /**
     * Get all registered recipe keys.
     */
    @NotNull
    public List<NamespacedKey> getRegisteredRecipes() {
        // Returns a copy, so callers cannot change the tracked keys.
        return new ArrayList<>(registeredRecipes);
    }

    /**
     * Get recipe data by name.
     */
    @Nullable
    public RecipeData getRecipeData(@NotNull String recipeName) {
        return recipeCache.get(recipeName);
    }

    /**
     * Get all recipe data.
     */
    @NotNull
    public Collection<RecipeData> getAllRecipeData() {
        // This is the cache's live values view; it changes when recipes are registered, removed or
        // reloaded.
        return recipeCache.values();
    }

    /**
     * Check if a recipe is registered.
     */
    public boolean isRecipeRegistered(@NotNull String recipeName) {
        return recipeCache.containsKey(recipeName);
    }

    /**
     * Get all recipes whose result is the given custom item type.
     */
    @NotNull
    public List<RecipeData> getRecipesByResultType(@NotNull CustomItemType type) {
        List<RecipeData> result = new ArrayList<>();
        for (RecipeData data : recipeCache.values()) {
            // Matches by the custom type resolved from the cached result stack.
            CustomItemType resultType = itemManager.getItemType(data.result());
            if (resultType == type) {
                result.add(data);
            }
        }
        return result;
    }

    /**
     * Save the recipes configuration.
     */
    public void saveRecipesConfig() {
        try {
            // Writes the whole in-memory configuration, so every earlier set call made on it is
            // saved.
            recipesConfig.save(recipesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save recipes.yml: " + e.getMessage());
        }
    }

    /**
     * Add a new recipe programmatically.
     */
    public boolean addRecipe(@NotNull String recipeName, @NotNull CustomItemType resultType, int resultAmount,
                             @NotNull String[] shape, @NotNull Map<Character, Material> ingredients) {
        // Always writes a shaped recipe, replacing any values already under this name; ingredients
        // are stored as plain material names, so no "custom:" ingredient can be added this way.
        recipesConfig.set(recipeName + ".enabled", true);
        recipesConfig.set(recipeName + ".type", "shaped");
        recipesConfig.set(recipeName + ".result.item", resultType.getId());
        recipesConfig.set(recipeName + ".result.amount", resultAmount);
        recipesConfig.set(recipeName + ".shape", Arrays.asList(shape));

        for (Map.Entry<Character, Material> entry : ingredients.entrySet()) {
            recipesConfig.set(recipeName + ".ingredients." + entry.getKey(), entry.getValue().name());
        }

        saveRecipesConfig();

        // Register the new recipe
        ConfigurationSection section = recipesConfig.getConfigurationSection(recipeName);
        if (section != null) {
            // Registers just this recipe, without a full reload; the return value is whatever that
            // registration reports.
            return registerRecipeFromConfig(recipeName, section);
        }

        return false;
    }

    /**
     * Remove a recipe.
     */
    public boolean removeRecipe(@NotNull String recipeName) {
        // Only names registered in this run are found; a recipe that is only present in the file
        // returns false.
        RecipeData data = recipeCache.get(recipeName);
        if (data == null) {
            return false;
        }

        try {
            // If the server throws here, nothing has been changed yet and false is returned.
            Bukkit.removeRecipe(data.key());
        } catch (Exception e) {
            return false;
        }

        registeredRecipes.remove(data.key());
        recipeCache.remove(recipeName);

        // The section is kept but marked disabled, so the next registerRecipes skips it instead of
        // bringing it back.
        recipesConfig.set(recipeName + ".enabled", false);
        saveRecipesConfig();

        return true;
    }

    /**
     * Enable or disable a recipe.
     */
    public boolean setRecipeEnabled(@NotNull String recipeName, boolean enabled) {
        // False when the name is not in the loaded configuration, before anything is written.
        if (!recipesConfig.contains(recipeName)) {
            return false;
        }

        recipesConfig.set(recipeName + ".enabled", enabled);
        saveRecipesConfig();

        // Reload to apply changes
        reloadRecipes();

        return true;
    }
}
