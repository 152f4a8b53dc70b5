// Stand-in for the server API's Arrow: a shot arrow (a projectile without an item material in the plugin).
package org.bukkit.entity;

public interface Arrow extends Projectile {
}
