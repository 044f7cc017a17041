// Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Sheep extends LivingEntity {
    DyeColor getColor();
}
