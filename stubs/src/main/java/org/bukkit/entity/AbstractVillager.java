// Paper API stand-in.
package org.bukkit.entity;

public interface AbstractVillager extends LivingEntity {
}
