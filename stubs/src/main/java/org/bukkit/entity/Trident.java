// Stand-in for the server API's Trident: a thrown trident.
package org.bukkit.entity;

public interface Trident extends Projectile {
}
