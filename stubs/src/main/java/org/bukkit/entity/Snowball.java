// Stand-in for the server API's Snowball: a thrown snowball.
package org.bukkit.entity;

public interface Snowball extends Projectile {
}
