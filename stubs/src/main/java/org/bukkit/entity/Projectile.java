// Stand-in for the server API's Projectile: a launched entity that remembers who launched it.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    // Null when nothing launched it, e.g. a fireball placed by a command.
    ProjectileSource getShooter();

    void setShooter(ProjectileSource shooter);
}
