// Stand-in for the server API's Vehicle: rideable vehicles such as minecarts, only tested for with instanceof.
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
