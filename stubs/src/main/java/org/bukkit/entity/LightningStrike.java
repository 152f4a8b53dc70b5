// Stand-in for the server API's LightningStrike: a lightning bolt.
package org.bukkit.entity;

public interface LightningStrike extends Entity {
}
