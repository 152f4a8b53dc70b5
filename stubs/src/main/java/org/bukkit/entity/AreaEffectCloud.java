// Stand-in for the server API's AreaEffectCloud: a lingering potion's cloud.
package org.bukkit.entity;

public interface AreaEffectCloud extends Entity {
}
