// Stand-in for the server API's WindCharge: a thrown wind charge.
package org.bukkit.entity;

public interface WindCharge extends Fireball {
}
