// Stand-in for the server API's TNTPrimed: lit TNT, only tested for with instanceof.
package org.bukkit.entity;

public interface TNTPrimed extends Entity {
}
