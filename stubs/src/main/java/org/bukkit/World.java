// Paper API stand-in.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Environment getEnvironment();
    Block getBlockAt(int x, int y, int z);
    Item dropItemNaturally(Location location, ItemStack item);

    enum Environment { NORMAL, NETHER, THE_END, CUSTOM }
}
