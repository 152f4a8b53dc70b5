// Stand-in for the server API's ProjectileSource: whatever can launch a projectile (living entities here).
package org.bukkit.projectiles;

public interface ProjectileSource {
}
