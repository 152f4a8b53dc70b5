// Stand-in for the server API's Firework: a firework rocket.
package org.bukkit.entity;

public interface Firework extends Projectile {
}
