// Stand-in for the server API's ClickType: how a player clicked an inventory slot.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    SHIFT_LEFT,
    RIGHT,
    SHIFT_RIGHT,
    MIDDLE,
    DOUBLE_CLICK,
    NUMBER_KEY,
    DROP;

    public boolean isLeftClick() {
        return this == LEFT || this == SHIFT_LEFT || this == DOUBLE_CLICK;
    }

    public boolean isRightClick() {
        return this == RIGHT || this == SHIFT_RIGHT;
    }
}
