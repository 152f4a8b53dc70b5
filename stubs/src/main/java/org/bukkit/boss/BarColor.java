// Stand-in for the server API's BarColor.
package org.bukkit.boss;

public enum BarColor {
    BLUE,
    GREEN,
    PINK,
    PURPLE,
    RED,
    WHITE,
    YELLOW
}
