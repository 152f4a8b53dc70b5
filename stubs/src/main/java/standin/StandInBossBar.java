// Stand-in host: a boss bar; what a player sees is every visible bar listing that player.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public final class StandInBossBar implements BossBar {
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final BarColor color;
    private final BarStyle style;
    private volatile String title;
    private volatile double progress = 1.0;
    private volatile boolean visible = true;

    StandInBossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public BarColor getColor() {
        return color;
    }

    @Override
    public BarStyle getStyle() {
        return style;
    }

    @Override
    public double getProgress() {
        return progress;
    }

    // The game refuses values outside 0..1, and so does the stand-in, so a plugin's bad value shows.
    @Override
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public List<Player> getPlayers() {
        return List.copyOf(players);
    }

    @Override
    public void addPlayer(Player player) {
        // Accepts a null player into the list, while the server's bar rejects a null player with
        // an IllegalArgumentException.
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    @Override
    public void removePlayer(Player player) {
        players.remove(player);
    }

    @Override
    public void removeAll() {
        players.clear();
    }

    @Override
    public String toString() {
        return "StandInBossBar{" + title + ", " + progress + (visible ? "" : ", hidden") + "}";
    }
}
