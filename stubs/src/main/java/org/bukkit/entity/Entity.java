// Stand-in for the server API's Entity: anything that exists in a world apart from blocks.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
    UUID getUniqueId();

    EntityType getType();

    World getWorld();

    Location getLocation();

    Vector getVelocity();

    void setVelocity(Vector velocity);

    // False once the entity was removed from its world (or died).
    boolean isValid();

    boolean isDead();
}
