// Stand-in for the server API's EnderDragon: only tested for with instanceof.
package org.bukkit.entity;

public interface EnderDragon extends LivingEntity {
}
