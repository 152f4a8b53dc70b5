// Stand-in for the server API's WitherSkull: the Wither's projectile.
package org.bukkit.entity;

public interface WitherSkull extends Fireball {
}
