// Paper API stand-in.
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();
    BlockData getBlockData();
    Location getLocation();
}
