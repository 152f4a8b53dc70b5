// Stand-in for the server API's WeatherType: the weather a player sees.
package org.bukkit;

public enum WeatherType {
    CLEAR,
    DOWNFALL
}
