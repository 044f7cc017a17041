// Paper API stand-in.
package org.bukkit.block.data;

public interface Ageable extends BlockData {
    int getAge();
    int getMaximumAge();
}
