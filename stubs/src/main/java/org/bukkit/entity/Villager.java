// Stand-in for the server API's Villager: only tested for with instanceof.
package org.bukkit.entity;

public interface Villager extends LivingEntity {
}
