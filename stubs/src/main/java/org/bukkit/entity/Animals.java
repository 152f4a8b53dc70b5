// Stand-in for the server API's Animals: farm animals (the plugin only tests for the type).
package org.bukkit.entity;

public interface Animals extends LivingEntity {
}
