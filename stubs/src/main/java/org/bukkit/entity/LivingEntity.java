// Stand-in for the server API's LivingEntity: mobs and players.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    boolean isCollidable();

    void setCollidable(boolean collidable);
}
