// Stand-in for the server API's Creeper: only tested for with instanceof.
package org.bukkit.entity;

public interface Creeper extends LivingEntity {
}
