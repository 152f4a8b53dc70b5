// Stand-in for the server API's BossBar: a bar at the top of the screen shown to some players.
package org.bukkit.boss;

import java.util.List;

import org.bukkit.entity.Player;

public interface BossBar {
    String getTitle();

    void setTitle(String title);

    BarColor getColor();

    BarStyle getStyle();

    double getProgress();

    // 0.0 (empty) to 1.0 (full).
    void setProgress(double progress);

    boolean isVisible();

    void setVisible(boolean visible);

    List<Player> getPlayers();

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();
}
