// Paper API stand-in.
package org.bukkit.entity;

public interface Firework extends Projectile {
}
