// Stand-in for the server API's ItemFrame: only tested for with instanceof.
package org.bukkit.entity;

public interface ItemFrame extends Hanging {
}
