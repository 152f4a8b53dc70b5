// Stand-in for the server API's Snowman: the snow golem, only tested for with instanceof.
package org.bukkit.entity;

public interface Snowman extends LivingEntity {
}
