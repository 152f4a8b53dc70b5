// Stand-in for the server API's Wither: only tested for with instanceof.
package org.bukkit.entity;

public interface Wither extends LivingEntity {
}
