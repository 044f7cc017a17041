// Paper API stand-in.
package org.bukkit.block.data;

public interface Levelled extends BlockData {
    int getLevel();
}
