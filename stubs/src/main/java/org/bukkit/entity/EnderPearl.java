// Stand-in for the server API's EnderPearl: a thrown ender pearl.
package org.bukkit.entity;

public interface EnderPearl extends Projectile {
}
