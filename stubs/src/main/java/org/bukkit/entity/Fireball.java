// Stand-in for the server API's Fireball: ghast fireballs and its kinds.
package org.bukkit.entity;

public interface Fireball extends Projectile {
}
