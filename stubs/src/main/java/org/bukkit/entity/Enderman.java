// Stand-in for the server API's Enderman: only tested for with instanceof.
package org.bukkit.entity;

public interface Enderman extends LivingEntity {
}
