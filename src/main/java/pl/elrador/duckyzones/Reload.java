package pl.elrador.duckyzones;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import pl.elrador.duckyzones.listeners.ZoneListener;
import pl.elrador.duckyzones.managers.ConfigManager;
import pl.elrador.duckyzones.managers.MessagesManager;
import pl.elrador.duckyzones.managers.ZoneManager;
import pl.elrador.duckyzones.model.Zone;
import pl.elrador.duckyzones.services.PlayerRegionTracker;
import pl.elrador.duckyzones.services.RegionGuiService;
import pl.elrador.duckyzones.services.RegionSelectionService;

/**
 * The plugin's one command: no argument or "gui" opens the region list, "wand" gives the selector,
 * "create <id>" makes a region from the selection and "reload" re-reads config, messages and zones.
 * plugin.yml gates the command itself with duckyzones.command; each subcommand has its own node.
 */
public class Reload implements CommandExecutor {

    private static final String PERMISSION_RELOAD = "duckyzones.reload";
    private static final String PERMISSION_GUI = "duckyzones.region.gui";
    private static final String PERMISSION_WAND = "duckyzones.region.wand";
    private static final String PERMISSION_CREATE = "duckyzones.region.create";

    private final Main plugin;
    private final ConfigManager configManager;
    private final MessagesManager messagesManager;
    private final ZoneManager zoneManager;
    private final ZoneListener zoneListener;
    private final PlayerRegionTracker playerRegionTracker;
    private final RegionGuiService guiService;
    private final RegionSelectionService selectionService;

    public Reload(Main plugin,
                  ConfigManager configManager,
                  MessagesManager messagesManager,
                  ZoneManager zoneManager,
                  ZoneListener zoneListener,
                  PlayerRegionTracker playerRegionTracker,
                  RegionGuiService guiService,
                  RegionSelectionService selectionService) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messagesManager = messagesManager;
        this.zoneManager = zoneManager;
        this.zoneListener = zoneListener;
        this.playerRegionTracker = playerRegionTracker;
        this.guiService = guiService;
        this.selectionService = selectionService;
        // getCommand returns null when "duckyzones" is not declared in plugin.yml, so the
        // declaration there must stay.
        plugin.getCommand("duckyzones").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lower-cased with Locale.ROOT, so "RELOAD" and "Wand" match the same way on every server
        // locale.
        String subcommand = args.length == 0 ? "gui" : args[0].toLowerCase(Locale.ROOT);
        switch (subcommand) {
            case "reload" -> reload(sender);
            // The GUI opens with 0 and an empty string, whatever the sender typed after "gui".
            case "gui" -> asPlayer(sender, PERMISSION_GUI, player -> guiService.openRegionList(player, 0, ""));
            case "wand" -> asPlayer(sender, PERMISSION_WAND, this::giveWand);
            // The label is passed on so the missing-id message names the alias the player actually
            // typed.
            case "create" -> asPlayer(sender, PERMISSION_CREATE, player -> create(player, label, args));
            // %label% becomes the alias used, e.g. a typed alias rather than "duckyzones".
            default -> sender.sendMessage(messagesManager.getMessage("command.usage").replace("%label%", label));
        }
        // Usage is sent by us, so the server's own usage line from plugin.yml is never needed.
        return true;
    }

    private void reload(CommandSender sender) {
        if (!hasPermission(sender, PERMISSION_RELOAD)) {
            return;
        }
        // Config first: zones are read from the freshly loaded config.yml.
        configManager.reload();
        messagesManager.reload();
        zoneManager.loadZones();
        // Tracked state points at the old zones: AFK rewards are dropped first, so tracking starts
        // afresh where players stand and re-binds them to the reloaded zones.
        plugin.getAfkRewardManager().reload();
        playerRegionTracker.clear();
        zoneListener.clearCache();
        sender.sendMessage(messagesManager.getMessage("command.reloaded"));
    }

    private void giveWand(Player player) {
        ItemStack selector = selectionService.createSelectorItem();
        // A full inventory drops the selector at the player's feet rather than losing it.
        player.getInventory().addItem(selector).values()
                .forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
        player.sendMessage(messagesManager.getMessage("command.wand-given"));
    }

    private void create(Player player, String label, String[] args) {
        // Covers both "/label create" and an id made only of spaces.
        if (args.length < 2 || args[1].isBlank()) {
            player.sendMessage(messagesManager.getMessage("create.missing-id").replace("%label%", label));
            return;
        }
        // Only a complete selection is used: both positions must be set, which the orElseThrow
        // calls below rely on.
        RegionSelectionService.RegionSelection selection = selectionService.getSelection(player);
        if (!selection.isComplete()) {
            player.sendMessage(messagesManager.getMessage("selection.incomplete"));
            return;
        }
        // Kept as typed: ZoneManager matches ids ignoring case but saves the section under this
        // exact name.
        String id = args[1];
        // A dot would split the zone's config path (zones.<id>), so ZoneManager refuses such ids.
        if (id.contains(".")) {
            player.sendMessage(messagesManager.getMessage("create.invalid-id").replace("%region%", id));
            return;
        }
        Location corner1 = selection.position1().orElseThrow();
        Location corner2 = selection.position2().orElseThrow();
        Optional<Zone> created = zoneManager.createRegion(id, corner1, corner2);
        // The dot case was refused above, so an empty result here reports the id as taken,
        // ignoring case.
        String key = created.isPresent() ? "create.success" : "create.already-exists";
        player.sendMessage(messagesManager.getMessage(key).replace("%region%", id));
    }

    /**
     * Console and command blocks are refused before any permission check, so they never see the
     * no-permission message.
     */
    private void asPlayer(CommandSender sender, String permission, Consumer<Player> action) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messagesManager.getMessage("command.players-only"));
            return;
        }
        if (hasPermission(player, permission)) {
            action.accept(player);
        }
    }

    /**
     * Sends the no-permission message itself, so callers only need to return on false.
     */
    private boolean hasPermission(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) {
            return true;
        }
        sender.sendMessage(messagesManager.getMessage("no-permission"));
        return false;
    }
}
