// Stand-in for the server API's WanderingTrader: only tested for with instanceof (not a Villager).
package org.bukkit.entity;

public interface WanderingTrader extends LivingEntity {
}
