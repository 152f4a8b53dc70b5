// Stand-in for the server API's Hanging: entities hung on a block face (paintings, item frames).
package org.bukkit.entity;

public interface Hanging extends Entity {
}
