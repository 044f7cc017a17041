/*
 * Holds one custom advancement: what triggers it, its filters, its granting rules and its rewards,
 * plus the library advancement it is linked to once registered. load reads a section of
 * advancements.yml, filling defaults for missing keys, and save writes back only values that
 * differ from those defaults, so both must keep the same defaults. copy gives the menus a draft
 * whose lists can change without touching the stored advancement. The has and matches helpers turn
 * empty or unset fields into "no requirement".
 */
package bratavo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * One custom advancement as written in advancements.yml: trigger, filters, granting rules and rewards.
 */
public final class CustomAdvancement implements Cloneable {
    /**
     * Key of this entry in advancements.yml and in the manager's map; it cannot change, so
     * renaming means a new object.
     */
    public final String key;
    /**
     * Upper-cased by load, so comparisons with trigger names use upper case.
     */
    public String trigger = "";
    public String title;
    public String description;
    public String tab;
    public Material icon = Material.PAPER;
    /**
     * Progress needed to grant; registerTabs passes at least 1 to the library.
     */
    public int required = 1;
    public boolean hidden;
    public String permission;
    public List<String> worlds = new ArrayList<>();
    public List<String> prerequisites = new ArrayList<>();
    public boolean showActionBar = true;
    public boolean showMessage = true;
    public boolean playSound;
    public String sound = "entity.player.levelup";
    public float volume = 1;
    public float pitch = 1;
    public boolean broadcastEnabled;
    public String broadcastMessage;
    public boolean commandRewardsEnabled;
    public List<String> commands = new ArrayList<>();
    public boolean moneyRewardEnabled;
    public double moneyReward;
    public List<ItemReward> itemRewards = new ArrayList<>();
    public boolean permissionRewardsEnabled;
    public List<String> permissionRewards = new ArrayList<>();
    public int pointsReward;
    public List<RewardGroup> rewardGroups = new ArrayList<>();
    public String deathCause;
    public String environment;
    public String travelType;
    public String enchantment;
    public int minLevel;
    public int modelData;
    public List<Material> materials = new ArrayList<>();
    public List<String> entityNames = new ArrayList<>();
    public String potionName;
    public int amplifier;
    public String profession;
    public String sheepColor;
    public String bedColor;
    /** The library's advancement, set by AdvancementManager.registerTabs; null when not registered. */
    public transient com.fren_gor.ultimateAdvancementAPI.advancement.Advancement apiAdvancement;

    public CustomAdvancement(String key) {
        this.key = key;
    }

    public boolean hasPermissionRequirement() { return permission != null && !permission.isEmpty(); }
    public boolean hasWorldRestriction() { return !worlds.isEmpty(); }
    public boolean hasPrerequisites() { return !prerequisites.isEmpty(); }
    public boolean hasItemRewards() { return !itemRewards.isEmpty(); }
    public boolean hasPermissionRewards() { return !permissionRewards.isEmpty(); }
    public boolean hasPointsReward() { return pointsReward > 0; }
    public boolean hasRewardGroups() { return !rewardGroups.isEmpty(); }
    public boolean hasMaterials() { return !materials.isEmpty(); }
    public boolean hasPotionName() { return potionName != null && !potionName.isEmpty(); }
    public boolean hasProfession() { return profession != null && !profession.isEmpty(); }
    public boolean hasSheepColor() { return sheepColor != null && !sheepColor.isEmpty(); }
    public boolean hasBedColor() { return bedColor != null && !bedColor.isEmpty(); }
    public boolean requiresModelData() { return modelData > 0; }

    /** An empty material list matches anything; null matches only then. */
    public boolean matchesItem(Material material) {
        // Null matches only an empty list, so an event without an item still passes an unfiltered
        // advancement.
        return materials.isEmpty() || (material != null && materials.contains(material));
    }

    /** An empty name list matches anything, else one name ignoring case. */
    public boolean matchesName(String name) {
        if (entityNames.isEmpty()) return true;
        // Name matching ignores case, so entity names stored upper-case by the menu still match
        // names in other cases.
        for (String n : entityNames) if (n.equalsIgnoreCase(name)) return true;
        return false;
    }

    /** The first listed material, or null. */
    public Material getMaterial() {
        return materials.isEmpty() ? null : materials.get(0);
    }

    /** A copy with its own lists, for editing drafts. */
    public CustomAdvancement copy() {
        try {
            // clone copies fields shallowly, so each list is re-created below; list edits on the
            // copy then never reach the original, though the elements in the lists are the same
            // objects.
            CustomAdvancement c = (CustomAdvancement) clone();
            c.worlds = new ArrayList<>(worlds);
            c.prerequisites = new ArrayList<>(prerequisites);
            c.commands = new ArrayList<>(commands);
            c.itemRewards = new ArrayList<>(itemRewards);
            c.permissionRewards = new ArrayList<>(permissionRewards);
            c.rewardGroups = new ArrayList<>(rewardGroups);
            c.materials = new ArrayList<>(materials);
            c.entityNames = new ArrayList<>(entityNames);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads one advancement from its section of advancements.yml. */
    public static CustomAdvancement load(String key, ConfigurationSection s) {
        CustomAdvancement a = new CustomAdvancement(key);
        a.trigger = s.getString("trigger", "").toUpperCase();
        // A missing title falls back to the key.
        a.title = s.getString("title", key);
        a.description = s.getString("description");
        a.tab = s.getString("tab");
        // An unknown icon name leaves the PAPER default.
        Material icon = Material.matchMaterial(s.getString("icon", "PAPER"));
        if (icon != null) a.icon = icon;
        a.required = s.getInt("required", 1);
        a.hidden = s.getBoolean("hidden");
        a.permission = s.getString("permission");
        a.worlds.addAll(s.getStringList("worlds"));
        a.prerequisites.addAll(s.getStringList("prerequisites"));
        a.showActionBar = s.getBoolean("show-action-bar", true);
        a.showMessage = s.getBoolean("show-message", true);
        a.playSound = s.getBoolean("play-sound");
        a.sound = s.getString("sound", a.sound);
        a.volume = (float) s.getDouble("volume", 1);
        a.pitch = (float) s.getDouble("pitch", 1);
        a.broadcastEnabled = s.getBoolean("broadcast-enabled");
        a.broadcastMessage = s.getString("broadcast-message");
        a.commandRewardsEnabled = s.getBoolean("command-rewards-enabled");
        a.commands.addAll(s.getStringList("commands"));
        a.moneyRewardEnabled = s.getBoolean("money-reward-enabled");
        a.moneyReward = s.getDouble("money-reward");
        // Entries fromMap returns null for are skipped.
        for (Map<?, ?> m : s.getMapList("item-rewards")) {
            ItemReward r = ItemReward.fromMap(m);
            if (r != null) a.itemRewards.add(r);
        }
        a.permissionRewardsEnabled = s.getBoolean("permission-rewards-enabled");
        a.permissionRewards.addAll(s.getStringList("permission-rewards"));
        a.pointsReward = s.getInt("points-reward");
        ConfigurationSection groups = s.getConfigurationSection("reward-groups");
        if (groups != null) {
            // Each key under reward-groups becomes one group, loaded from that key's list of maps.
            for (String g : groups.getKeys(false)) a.rewardGroups.add(RewardGroup.load(g, groups.getMapList(g)));
        }
        a.deathCause = s.getString("death-cause");
        a.environment = s.getString("environment");
        a.travelType = s.getString("travel-type");
        a.enchantment = s.getString("enchantment");
        a.minLevel = s.getInt("min-level");
        a.modelData = s.getInt("model-data");
        // Unknown material names are dropped without a message.
        for (String m : s.getStringList("materials")) {
            Material mat = Material.matchMaterial(m);
            if (mat != null) a.materials.add(mat);
        }
        a.entityNames.addAll(s.getStringList("entity-names"));
        a.potionName = s.getString("potion-name");
        a.amplifier = s.getInt("amplifier");
        a.profession = s.getString("profession");
        a.sheepColor = s.getString("sheep-color");
        a.bedColor = s.getString("bed-color");
        return a;
    }

    /** Writes this advancement into its section, leaving out unset and default values. */
    public void save(ConfigurationSection s) {
        // Each default here must match the default used in load, or a value equal to one default
        // would be skipped on save and come back as the other on load.
        put(s, "trigger", trigger, "");
        put(s, "title", title, null);
        put(s, "description", description, null);
        put(s, "tab", tab, null);
        put(s, "icon", icon.name(), null);
        put(s, "required", required, 1);
        put(s, "hidden", hidden, false);
        put(s, "permission", permission, null);
        put(s, "worlds", worlds, null);
        put(s, "prerequisites", prerequisites, null);
        put(s, "show-action-bar", showActionBar, true);
        put(s, "show-message", showMessage, true);
        put(s, "play-sound", playSound, false);
        put(s, "sound", sound, "entity.player.levelup");
        // The floats are boxed as Double so they can equal the 1.0 default; a boxed Float would
        // never equal a Double.
        put(s, "volume", (double) volume, 1.0);
        put(s, "pitch", (double) pitch, 1.0);
        put(s, "broadcast-enabled", broadcastEnabled, false);
        put(s, "broadcast-message", broadcastMessage, null);
        put(s, "command-rewards-enabled", commandRewardsEnabled, false);
        put(s, "commands", commands, null);
        put(s, "money-reward-enabled", moneyRewardEnabled, false);
        put(s, "money-reward", moneyReward, 0.0);
        List<Map<String, Object>> items = new ArrayList<>();
        for (ItemReward r : itemRewards) items.add(r.toMap());
        put(s, "item-rewards", items, null);
        put(s, "permission-rewards-enabled", permissionRewardsEnabled, false);
        put(s, "permission-rewards", permissionRewards, null);
        put(s, "points-reward", pointsReward, 0);
        // Reward groups are written directly, one list per group name, without the default check.
        for (RewardGroup g : rewardGroups) s.set("reward-groups." + g.name, g.toMaps());
        put(s, "death-cause", deathCause, null);
        put(s, "environment", environment, null);
        put(s, "travel-type", travelType, null);
        put(s, "enchantment", enchantment, null);
        put(s, "min-level", minLevel, 0);
        put(s, "model-data", modelData, 0);
        List<String> mats = new ArrayList<>();
        for (Material m : materials) mats.add(m.name());
        put(s, "materials", mats, null);
        put(s, "entity-names", entityNames, null);
        put(s, "potion-name", potionName, null);
        put(s, "amplifier", amplifier, 0);
        put(s, "profession", profession, null);
        put(s, "sheep-color", sheepColor, null);
        put(s, "bed-color", bedColor, null);
    }

    private static void put(ConfigurationSection s, String path, Object value, Object def) {
        // Null, a value equal to the default and an empty list are all skipped; load then restores
        // the default.
        if (value == null || value.equals(def) || (value instanceof List && ((List<?>) value).isEmpty())) return;
        s.set(path, value);
    }
}
