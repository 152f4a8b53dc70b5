// Stand-in host: a player; acts through the host (moves, chat, commands, clicks) and keeps what it was sent.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class StandInPlayer implements Player, InventoryHolder {
    public record Title(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
    }

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<Title> titles = new CopyOnWriteArrayList<>();
    private final List<String> actionBars = new CopyOnWriteArrayList<>();
    private final List<Sound> sounds = new CopyOnWriteArrayList<>();
    private final AttributeInstance maxHealthAttribute = () -> getMaxHealth();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            // Components are flattened to plain text, so colours, hover and click actions are
            // lost; every type but ACTION_BAR lands in the chat list.
            String text = BaseComponent.toPlainText(components);
            (type == ChatMessageType.ACTION_BAR ? actionBars : messages).add(text);
        }
    };
    private volatile Location location;
    private volatile Vector velocity = new Vector(0, 0, 0);
    private volatile Inventory openInventory;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile boolean op;
    private volatile double health = 20;
    private volatile double maxHealth = 20;
    private volatile int foodLevel = 20;
    private volatile int level;
    private volatile boolean gliding;
    private volatile boolean collidable = true;
    private volatile Long playerTime;
    private volatile boolean playerTimeRelative;
    private volatile WeatherType playerWeather;

    StandInPlayer(StandInServer server, String name, UUID id, Location location) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = location;
    }

    // ---- acting (test-facing) ----

    // Walks to a place: fires PlayerMoveEvent; cancelled stays put, otherwise goes where the event says.
    public boolean move(Location to) {
        PlayerMoveEvent event = server.callEvent(new PlayerMoveEvent(this, getLocation(), to.clone()));
        if (event.isCancelled()) {
            return false;
        }
        location = event.getTo().clone();
        return true;
    }

    @Override
    public boolean teleport(Location to) {
        return teleport(to, TeleportCause.PLUGIN);
    }

    // Fires PlayerTeleportEvent; cancelled stays put, otherwise goes where the event says.
    public boolean teleport(Location to, TeleportCause cause) {
        PlayerTeleportEvent event = server.callEvent(new PlayerTeleportEvent(this, getLocation(), to.clone(), cause));
        if (event.isCancelled()) {
            return false;
        }
        location = event.getTo().clone();
        return true;
    }

    // A chat line (a line starting with "/" is typed as a command). Recipients get "<name> message".
    public void chat(String message) {
        if (message.startsWith("/")) {
            typeCommand(message);
            return;
        }
        Set<Player> recipients = new HashSet<>(server.getOnlinePlayers());
        AsyncPlayerChatEvent event = server.callEvent(
                new AsyncPlayerChatEvent(this, message, recipients));
        if (event.isCancelled()) {
            return;
        }
        // The line is always built from the name and the message, so a format a listener sets on
        // the event is ignored, unlike a server, which formats with the event's format.
        String line = "<" + name + "> " + event.getMessage();
        server.getLogger().info(line);
        event.getRecipients().forEach(recipient -> recipient.sendMessage(line));
    }

    // A typed command line such as "/zones reload": PlayerCommandPreprocessEvent first, run unless cancelled.
    public boolean typeCommand(String line) {
        PlayerCommandPreprocessEvent event = server.callEvent(new PlayerCommandPreprocessEvent(this, line));
        return !event.isCancelled() && server.dispatchCommand(this, event.getMessage().substring(1));
    }

    // Runs a command as this player without the preprocess event (no leading slash).
    public boolean performCommand(String commandLine) {
        return server.dispatchCommand(this, commandLine);
    }

    // Clicks a slot of the open inventory (which must exist) and returns the fired event.
    public InventoryClickEvent click(int slot, ClickType click) {
        Inventory open = Objects.requireNonNull(openInventory, name + " has no inventory open");
        // Only the event fires; the slots are not changed even when it is not cancelled, while a
        // server carries out the click.
        return server.callEvent(new InventoryClickEvent(this, open, slot, click));
    }

    // Fires PlayerDeathEvent with the inventory's items as drops.
    public PlayerDeathEvent die() {
        health = 0;
        // The inventory is left full and the drops are not placed in any world, whereas a server
        // empties it and drops the items unless the inventory is kept.
        List<ItemStack> drops = Arrays.stream(inventory.getContents()).filter(Objects::nonNull).collect(Collectors.toCollection(ArrayList::new));
        return server.callEvent(new PlayerDeathEvent(this, drops, 0));
    }

    // Fires PlayerRespawnEvent at the world spawn and goes where the event says, healed and fed.
    public void respawn() {
        // Always the spawn of the world named "world"; beds and respawn anchors, which a server
        // considers, play no part.
        PlayerRespawnEvent event = server.callEvent(new PlayerRespawnEvent(this, server.getWorld("world").getSpawnLocation()));
        location = event.getRespawnLocation().clone();
        health = maxHealth;
        foodLevel = 20;
    }

    // ---- what the player got (test-facing) ----

    // Chat lines and messages, in order (component messages other than action bars too).
    public List<String> getMessages() {
        return List.copyOf(messages);
    }

    public List<Title> getTitles() {
        return List.copyOf(titles);
    }

    public List<String> getActionBarMessages() {
        return List.copyOf(actionBars);
    }

    public List<Sound> getSounds() {
        return List.copyOf(sounds);
    }

    // Boss bars this player sees now: visible ones that list the player.
    public List<StandInBossBar> getBossBars() {
        return server.bossBars().stream().filter(bar -> bar.isVisible() && bar.getPlayers().contains(this)).toList();
    }

    public void clearReceived() {
        messages.clear();
        titles.clear();
        actionBars.clear();
        sounds.clear();
    }

    // The inventory screen open now, or null.
    public Inventory getOpenedInventory() {
        return openInventory;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public void removePermission(String permission) {
        permissions.remove(permission);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double maxHealth) {
        this.maxHealth = maxHealth;
        health = Math.min(health, maxHealth);
    }

    // Null when no player time is set.
    public Long getPlayerTime() {
        return playerTime;
    }

    public boolean isPlayerTimeRelative() {
        return playerTimeRelative;
    }

    // Null when the player sees the world's weather.
    public WeatherType getPlayerWeather() {
        return playerWeather;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(id) == this;
    }

    // ---- Player ----

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public Vector getVelocity() {
        return new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
    }

    @Override
    public boolean isValid() {
        return isOnline() && !isDead();
    }

    @Override
    public boolean isDead() {
        return health <= 0;
    }

    @Override
    public boolean isCollidable() {
        return collidable;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    @Override
    public StandInPlayerInventory getInventory() {
        return inventory;
    }

    // Fires InventoryOpenEvent; a cancelled open leaves the current screen as it was.
    @Override
    public void openInventory(Inventory inventory) {
        if (!server.callEvent(new InventoryOpenEvent(this, inventory)).isCancelled()) {
            openInventory = inventory;
        }
    }

    @Override
    public void closeInventory() {
        // No InventoryCloseEvent is fired here, unlike on a server.
        openInventory = null;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        // No PlayerGameModeChangeEvent is fired, so listeners cannot cancel or see the change.
        gameMode = mode;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    // Op has every permission; others have granted nodes, everything with "*", the children plugin.yml
    // declares for granted nodes, and plugin.yml "default: true" ones.
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission) || permissions.contains("*") || server.grants(permissions, permission);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public double getHealth() {
        return health;
    }

    // Like the game, refuses values outside 0..max health, so a plugin's bad value shows.
    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + health);
        }
        // Setting 0 only stores it; unlike a server, the player does not die and no
        // PlayerDeathEvent fires until die() is called.
        this.health = health;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Other attributes give null here, though a real player has many, such as movement speed.
        return attribute == Attribute.MAX_HEALTH ? maxHealthAttribute : null;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    @Override
    public int getLevel() {
        return level;
    }

    // A new effect of a type replaces the old one.
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        synchronized (effects) {
            // Durations never count down, so an effect stays until removed, unlike on a server,
            // where it runs out.
            effects.put(effect.getType(), effect);
        }
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        synchronized (effects) {
            effects.remove(type);
        }
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        synchronized (effects) {
            return List.copyOf(effects.values());
        }
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        titles.add(new Title(title, subtitle, fadeIn, stay, fadeOut));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only the sound is kept; the location, volume and pitch are ignored.
        sounds.add(sound);
    }

    @Override
    public void setPlayerTime(long time, boolean relative) {
        playerTime = time;
        playerTimeRelative = relative;
    }

    @Override
    public void resetPlayerTime() {
        playerTime = null;
        playerTimeRelative = false;
    }

    @Override
    public void setPlayerWeather(WeatherType type) {
        playerWeather = type;
    }

    @Override
    public void resetPlayerWeather() {
        playerWeather = null;
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
