// Stand-in for the server API's AttributeInstance: an entity's current value of one attribute.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getValue();
}
