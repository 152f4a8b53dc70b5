// Stand-in for the server API's Player: only what the plugin calls.
package org.bukkit.entity;

import java.util.Collection;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    // Fires PlayerTeleportEvent; false when the teleport was cancelled.
    boolean teleport(Location location);

    double getHealth();

    void setHealth(double health);

    // Null when the player lacks that attribute.
    AttributeInstance getAttribute(Attribute attribute);

    int getFoodLevel();

    void setFoodLevel(int foodLevel);

    int getLevel();

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();

    boolean isGliding();

    void setGliding(boolean gliding);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void playSound(Location location, Sound sound, float volume, float pitch);

    // relative: time is an offset from the world's time instead of a fixed time of day.
    void setPlayerTime(long time, boolean relative);

    void resetPlayerTime();

    void setPlayerWeather(WeatherType type);

    void resetPlayerWeather();

    Spigot spigot();

    // Action-bar and component messages; this one drops them, the host's subclass records them.
    class Spigot {
        /**
         * Bukkit's own Spigot base class throws UnsupportedOperationException here; this one
         * silently does nothing.
         */
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
        }
    }
}
