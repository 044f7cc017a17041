// Paper API stand-in.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;

public interface Entity extends CommandSender {
    EntityType getType();
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    boolean isOnGround();
    boolean isInsideVehicle();
    Entity getVehicle();
    EntityDamageEvent getLastDamageCause();
}
