// Stand-in for the server API's Ravager: only tested for with instanceof.
package org.bukkit.entity;

public interface Ravager extends LivingEntity {
}
