// Stand-in for the server API's Attribute: only the one the plugin reads.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
