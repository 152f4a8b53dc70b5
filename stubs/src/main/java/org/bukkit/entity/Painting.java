// Stand-in for the server API's Painting: only tested for with instanceof.
package org.bukkit.entity;

public interface Painting extends Hanging {
}
