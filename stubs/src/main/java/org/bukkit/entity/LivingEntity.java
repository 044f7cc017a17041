// Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    Player getKiller();
    boolean isGliding();
    boolean isSwimming();
    boolean isClimbing();
}
