// Stand-in for the server API's Egg: a thrown egg.
package org.bukkit.entity;

public interface Egg extends Projectile {
}
