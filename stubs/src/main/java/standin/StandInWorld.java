// Stand-in for a server world: its environment and a map of the blocks that were set.
package standin;

import java.io.PrintStream;
import java.util.*;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.block.data.*;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A world whose blocks are air unless set. */
final class StandInWorld implements World {
    /** Growth stages of the crops that have an age: the maximum age. */
    private static final Map<String, Integer> MAX_AGE = Map.ofEntries(Map.entry("WHEAT", 7), Map.entry("CARROTS", 7),
            Map.entry("POTATOES", 7), Map.entry("BEETROOTS", 3), Map.entry("NETHER_WART", 3), Map.entry("COCOA", 2),
            Map.entry("SWEET_BERRY_BUSH", 3), Map.entry("PITCHER_CROP", 4), Map.entry("TORCHFLOWER_CROP", 1),
            Map.entry("SUGAR_CANE", 15), Map.entry("CACTUS", 15), Map.entry("BAMBOO", 1), Map.entry("KELP", 25),
            Map.entry("CAVE_VINES", 25), Map.entry("TWISTING_VINES", 25), Map.entry("WEEPING_VINES", 25),
            Map.entry("CHORUS_FLOWER", 5));

    /** A block's type. */
    static class Data implements BlockData {
        final Material type;

        Data(Material type) {
            this.type = type;
        }
    }

    /** A crop's type and age. */
    static final class Age extends Data implements Ageable {
        final int age;

        Age(Material type, int age) {
            super(type);
            this.age = age;
        }

        public int getAge() { return age; }
        public int getMaximumAge() { return MAX_AGE.get(type.name()); }
    }

    /** A composter's fill level. */
    static final class Level extends Data implements Levelled {
        final int level;

        Level(Material type, int level) {
            super(type);
            this.level = level;
        }

        public int getLevel() { return level; }
    }

    /** A position in this world. */
    record Pos(StandInWorld world, int x, int y, int z) implements Block {
        public Material getType() { return ((Data) getBlockData()).type; }
        public BlockData getBlockData() { return world.blocks.getOrDefault(List.of(x, y, z), new Data(Material.AIR)); }
        public Location getLocation() { return new Location(world, x, y, z); }
    }

    private final String name;
    private final Environment environment;
    private final Map<List<Integer>, Data> blocks = new HashMap<>();
    private final PrintStream out;

    StandInWorld(String name, Environment environment, PrintStream out) {
        this.name = name;
        this.environment = environment;
        this.out = out;
    }

    /** Sets a block; value is a crop's age (default the maximum) or a composter's level (default 0). */
    Pos set(int x, int y, int z, Material type, Integer value) {
        Data d = type == Material.COMPOSTER ? new Level(type, value == null ? 0 : value)
                : MAX_AGE.containsKey(type.name()) ? new Age(type, value == null ? MAX_AGE.get(type.name()) : value)
                : new Data(type);
        // Every air type is removed from the map, so a block set to CAVE_AIR or VOID_AIR reads
        // back as AIR, while a Bukkit world keeps the type.
        if (type.isAir()) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), d);
        return new Pos(this, x, y, z);
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public Block getBlockAt(int x, int y, int z) { return new Pos(this, x, y, z); }

    /** Prints the drop and returns the item entity. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item is placed and printed at the exact location; Bukkit's dropItemNaturally adds a
        // small random offset.
        out.printf(Locale.ROOT, "[drop] %s x%d at %s %.1f %.1f %.1f%n", item.getType(), item.getAmount(), name,
                location.getX(), location.getY(), location.getZ());
        return (Item) Entities.create(EntityType.ITEM, location, "getItemStack", item);
    }

    public String toString() { return name; }
}
