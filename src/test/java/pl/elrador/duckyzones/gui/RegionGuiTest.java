/*
 * Drives the region GUI the way a player would: by command, by clicking inventory slots and by
 * replying in chat. It then asserts the zone manager, the API and config.yml. Buttons are found by
 * a string tag in the item's persistent data, such as region-id, flag-id, value or gui-action, or
 * by their display name with the colour codes removed, so the tests never hard-code a slot. Each
 * test starts the plugin with its own zones and one player, then checks that edits take effect at
 * once, are saved, survive a reload and are refused without permission.
 */
package pl.elrador.duckyzones.gui;

import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import pl.elrador.duckyzones.PluginTestBase;
import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.flags.RegionWeather;
import standin.StandInInventory;
import standin.StandInPlayer;

/** The region GUI, driven by the command, slot clicks and chat replies only. */
class RegionGuiTest extends PluginTestBase {

    /**
     * alpha and beta overlap on 15..20 in x and z, and alpha's priority 5 outranks beta.
     */
    private static final String ZONES = """
            zones:
              alpha:
                world: world
                corner1: "10,60,10"
                corner2: "20,70,20"
                priority: 5
                flags: {pvp: deny}
              beta:
                world: world
                corner1: "15,60,15"
                corner2: "30,70,30"
                flags: {teleport: "world,25.5,65,25.5", teleport-message: "&aWelcome to %region%"}
              Gamma:
                world: world
                corner1: "100,0,100"
                corner2: "110,10,110"
            """;

    /**
     * The player the GUI is opened for; join sets it in each test.
     */
    private StandInPlayer p;

    /**
     * Edits a state flag, a number flag and the priority, then checks the live values, the file
     * and a reload.
     */
    @Test
    void editsFromTheGuiAreSavedAndResolvedAtOnce() throws IOException {
        join(ZONES, true);
        p.typeCommand("/duckyzones");
        assertEquals(List.of("alpha", "beta", "Gamma"), column("region-id"));
        // Left-clicking pvp, which alpha denies, turns it to allow.
        openFlag("pvp", LEFT);
        assertEquals(Optional.of(FlagState.ALLOW), plugin.getApi().resolveFlag(at(16, 65, 16), RegionFlags.PVP));
        // A number flag asks for its value in chat.
        openFlag("heal-amount", LEFT);
        reply("3");
        openRegion("alpha");
        click("gui-action", "region-priority", LEFT);
        // The 10 button adds to the priority: 5 + 10 = 15.
        click("value", "10", LEFT);
        // The point 16,65,16 lies in both zones, and alpha is still the primary region there.
        assertEquals(15, plugin.getApi().getPrimaryRegionAt(at(16, 65, 16)).orElseThrow().getPriority());
        String saved = config();
        assertTrue(saved.contains("pvp: allow") && saved.contains("heal-amount: 3") && saved.contains("priority: 15"), saved);

        p.typeCommand("/duckyzones reload");
        // The values read back after the reload come from the saved file.
        assertEquals(Optional.of(3), value("alpha", RegionFlags.HEAL_AMOUNT));
        assertEquals(Optional.of(FlagState.ALLOW), value("alpha", RegionFlags.PVP));
        assertEquals(List.of(), server.getErrors());
    }

    /**
     * Creates 40 zones, z00 to z39, each spanning x i*10 to i*10+5.
     */
    @Test
    void listPagesSearchAndDeleteWithConfirmAndCancel() throws IOException {
        StringBuilder yaml = new StringBuilder("zones:\n");
        for (int i = 0; i < 40; i++) {
            yaml.append(String.format("  z%02d: {world: world, corner1: \"%d,0,500\", corner2: \"%d,5,505\"}%n", i, i * 10, i * 10 + 5));
        }
        join(yaml.toString(), true);
        p.typeCommand("/duckyzones");
        // A page holds 36 regions, in slots 9 to 44.
        assertEquals(36, column("region-id").size());
        click("name", "Next", LEFT);
        // The second page holds the other four.
        assertEquals(List.of("z36", "z37", "z38", "z39"), column("region-id"));
        // Next on the last page stays on that page.
        click("name", "Next", LEFT);
        assertEquals("z36", column("region-id").get(0));
        click("name", "Previous", LEFT);
        assertEquals("z00", column("region-id").get(0));

        click("gui-action", "search-region", LEFT);
        // The match ignores case: Z3 finds z30 to z39, which is 10, and not z03.
        reply("Z3");
        assertEquals(10, column("region-id").size());
        // A right click on a region opens its delete confirmation, and cancelling returns to the
        // region menu.
        click("region-id", "z31", RIGHT);
        click("gui-action", "delete-cancel", LEFT);
        assertEquals("§6Region: z31", title());
        click("gui-action", "region-delete", LEFT);
        click("gui-action", "delete-confirm", LEFT);
        assertTrue(p.getMessages().contains("§aRegion §ez31 §ahas been deleted."));
        // After deletion the list is back to 36 unfiltered entries, not the 9 the search would
        // leave.
        assertEquals(36, column("region-id").size());
        assertTrue(plugin.getZoneManager().getRegion("z31").isEmpty());
        assertFalse(config().contains("z31"));
        // Only z31's entry is removed from the file.
        assertTrue(config().contains("z32"));
    }

    @Test
    void regionMenuInformationTeleportOverlapsAndResolvedFlags() throws IOException {
        join(ZONES, true);
        openRegion("alpha");
        // The information lore shows the corner coordinates.
        assertTrue(item(slot("name", "Information")).getLore().containsAll(List.of("§8- §fX: 10", "§8- §fY: 70")));
        click("gui-action", "region-teleport", LEFT);
        // alpha has no teleport flag, so teleport goes to its minimum corner.
        assertEquals(at(10, 60, 10), p.getLocation());
        openRegion("beta");
        p.clearReceived();
        click("gui-action", "region-teleport", LEFT);
        assertEquals(at(25.5, 65, 25.5), p.getLocation());
        // beta's teleport flag gives the target, and its message fills %region%.
        assertEquals(List.of("§aWelcome to beta"), p.getMessages());

        openRegion("alpha");
        click("gui-action", "region-overlaps", LEFT);
        // Only beta overlaps alpha.
        assertEquals(List.of("beta"), column("region-id"));
        // A click on an overlap entry opens that region's menu.
        click("region-id", "beta", LEFT);
        assertEquals("§6Region: beta", title());

        // Resolved flags are read at the player's position, here inside both zones.
        p.teleport(at(16, 65, 16));
        click("gui-action", "region-resolved", LEFT);
        ItemMeta pvp = item(slot("name", "pvp"));
        // The resolved pvp lists its value and alpha as the region that set it.
        assertTrue(pvp.getLore().containsAll(List.of("§7Value: §fDENY", "§8- §falpha")), pvp.getLore().toString());
        // teleport is set only on beta, and it appears among the resolved flags too.
        assertTrue(slot("name", "teleport") >= 0);
        openRegion("Gamma");
        // Back from a region menu goes to the main list.
        click("name", "Back", LEFT);
        assertEquals("§6Region Management", title());
    }

    @Test
    void flagCategoryAndStatusFiltersAndStateAndBooleanToggles() throws IOException {
        join(ZONES, true);
        openRegion("alpha");
        click("gui-action", "region-flags", LEFT);
        List<String> categories = new ArrayList<>();
        // Eight clicks go through every category and end at All again; the button sits in slot 47.
        for (int i = 0; i < 8; i++) {
            click("gui-action", "category", LEFT);
            categories.add(name(47).substring("Category: ".length()));
        }
        assertEquals(List.of("Protection", "Overrides", "Mobs, fire & explosions", "Natural", "Movement", "Gameplay",
                "Miscellaneous", "All"), categories);
        // The filter button in slot 49 cycles: set flags only, then unset flags only, then all.
        click("gui-action", "status-filter", LEFT);
        assertEquals(List.of("pvp"), column("flag-id"));
        click("gui-action", "status-filter", LEFT);
        assertFalse(column("flag-id").contains("pvp"));
        assertTrue(column("flag-id").contains("build"));
        click("gui-action", "status-filter", LEFT);
        assertEquals("Filter: ALL", name(49));

        List<Object> seen = new ArrayList<>();
        // For a state flag, left clicks move from unset to ALLOW and then DENY, and a right click
        // removes it.
        for (ClickType click : List.of(LEFT, LEFT, RIGHT)) {
            openFlag("build", click);
            seen.add(value("alpha", RegionFlags.BUILD).orElse(null));
        }
        // A boolean flag switches between true and false on each left click.
        for (int i = 0; i < 2; i++) {
            openFlag("exit-override", LEFT);
            seen.add(value("alpha", RegionFlags.EXIT_OVERRIDE).orElseThrow());
        }
        assertEquals(Arrays.asList(FlagState.ALLOW, FlagState.DENY, null, true, false), seen);
        assertTrue(p.getMessages().contains("§aFlag §ebuild §aremoved."));
        // Changing a flag keeps the flag list open.
        assertEquals("§6Flags: alpha", title());
    }

    @Test
    void chatTypedValuesWithBadNumbersAndBadGameModes() throws IOException {
        join(ZONES, true);
        openFlag("player-count-limit", LEFT);
        // x1 is refused and nothing is stored.
        reply("x1");
        assertEquals("§cThat is not a valid number.", last());
        assertTrue(value("alpha", RegionFlags.PLAYER_COUNT_LIMIT).isEmpty());
        openFlag("player-count-limit", LEFT);
        // The spaces around the number are trimmed.
        reply(" 12 ");
        openFlag("heal-min-health", LEFT);
        reply("2.5");
        openFlag("game-mode", LEFT);
        // flying is not a game mode, so the value is refused.
        reply("flying");
        assertEquals("§cThat is not a valid value for this flag.", last());
        openFlag("game-mode", LEFT);
        // Lower case is accepted for the enum name.
        reply("adventure");
        openFlag("weather-lock", LEFT);
        reply("Downfall");
        openFlag("greeting", LEFT);
        // The text is stored as typed, with & and %player% kept as they are.
        reply("&aHi %player%");
        assertEquals("§6Flags: alpha", title());
        assertEquals(Optional.of(12), value("alpha", RegionFlags.PLAYER_COUNT_LIMIT));
        assertEquals(Optional.of(2.5), value("alpha", RegionFlags.HEAL_MIN_HEALTH));
        assertEquals(Optional.of(GameMode.ADVENTURE), value("alpha", RegionFlags.GAME_MODE));
        assertEquals(Optional.of(RegionWeather.DOWNFALL), value("alpha", RegionFlags.WEATHER_LOCK));
        assertEquals(Optional.of("&aHi %player%"), value("alpha", RegionFlags.GREETING));
    }

    @Test
    void stringMaterialEntityAndLocationFlags() throws IOException {
        join(ZONES, true);
        openFlag("blocked-cmds", LEFT);
        // set-add asks in chat for one entry.
        click("gui-action", "set-add", LEFT);
        reply("Home set");
        click("gui-action", "set-add", LEFT);
        reply("spawn");
        // The reply Home set shows up as the entry home, which a right click removes.
        click("value", "home", RIGHT);
        assertEquals(Optional.of(Set.of("spawn")), value("alpha", RegionFlags.BLOCKED_CMDS));
        // The set is saved as a YAML list under the flag key.
        assertTrue(config().contains("blocked-cmds:\n      - spawn"), config());
        openFlag("nonplayer-protection-domains", LEFT);
        click("gui-action", "set-add", LEFT);
        // This flag keeps the inner case and trims only the ends.
        reply(" Mixed Case ");
        assertEquals(Optional.of(Set.of("Mixed Case")), value("alpha", RegionFlags.NONPLAYER_PROTECTION_DOMAINS));
        // A list longer than one page pages on, and its last entry can be removed there.
        Set<String> commands = new HashSet<>();
        for (int i = 0; i < 37; i++) {
            commands.add(String.format("c%02d", i));
        }
        // Writes 37 entries straight through the zone manager, one more than a page holds.
        plugin.getZoneManager().setFlag("alpha", RegionFlags.ALLOWED_CMDS, commands);
        openFlag("allowed-cmds", LEFT);
        click("name", "Next", LEFT);
        // The 37th entry, c36, is alone on the second page.
        assertEquals(List.of("c36"), column("value"));
        click("value", "c36", RIGHT);
        // Right-clicking c36 on the second page leaves 36.
        assertEquals(36, value("alpha", RegionFlags.ALLOWED_CMDS).orElseThrow().size());

        openFlag("block-break-deny", LEFT);
        String first = column("value").get(0);
        click("name", "Next", LEFT);
        assertFalse(column("value").contains(first));
        click("gui-action", "search-material", LEFT);
        // Trimmed, upper-cased, and with the dash read as an underscore, this matches OAK_LOG.
        reply(" oak-log ");
        click("value", "OAK_LOG", LEFT);
        assertEquals(Optional.of(Set.of(Material.OAK_LOG)), value("alpha", RegionFlags.BLOCK_BREAK_DENY));
        // Clicking a chosen material again takes it out, and an empty set removes the key from the
        // file.
        click("value", "OAK_LOG", LEFT);
        assertTrue(value("alpha", RegionFlags.BLOCK_BREAK_DENY).isEmpty());
        assertFalse(config().contains("block-break-deny"));
        // Item flags list items (a sword), block flags list blocks.
        click("gui-action", "search-material", LEFT);
        reply("sword");
        assertEquals(List.of(), column("value"));
        // Legacy types are never candidates.
        click("gui-action", "search-material", LEFT);
        reply("legacy");
        assertEquals(List.of(), column("value"));
        openFlag("disable-throw", LEFT);
        click("gui-action", "search-material", LEFT);
        reply("sword");
        // disable-throw is an item flag, so the sword shows as a candidate.
        assertEquals(List.of("DIAMOND_SWORD"), column("value"));
        openFlag("deny-spawn", LEFT);
        click("gui-action", "search-entity", LEFT);
        reply("zomb");
        // Entity types are searched by part of their name, and a left click adds one.
        click("value", "ZOMBIE", LEFT);
        assertEquals(Optional.of(Set.of(EntityType.ZOMBIE)), value("alpha", RegionFlags.DENY_SPAWN));

        openFlag("teleport", LEFT);
        p.clearReceived();
        // Slot 13 of the location menu does nothing when clicked.
        p.click(13, RIGHT);
        assertEquals(List.of(), p.getMessages());
        assertEquals("§6Location: teleport", title());
        // Stores the player's current position, the spawn point 0.5,64,0.5.
        click("gui-action", "location-set", LEFT);
        assertEquals(Optional.of(at(0.5, 64, 0.5)), value("alpha", RegionFlags.TELEPORT));
        p.teleport(at(50, 64, 50));
        // The player is moved away first, so landing back shows the teleport used the stored
        // location.
        click("gui-action", "location-teleport", LEFT);
        assertEquals(at(0.5, 64, 0.5), p.getLocation());
        click("gui-action", "location-remove", LEFT);
        // Removing the location also drops it from the file.
        assertTrue(value("alpha", RegionFlags.TELEPORT).isEmpty());
        assertFalse(config().contains("teleport: world,0.5"));
    }

    @Test
    void priorityButtonsTypedValueAndReset() throws IOException {
        join(ZONES, true);
        openRegion("alpha");
        click("gui-action", "region-priority", LEFT);
        // 5 + 100 - 1 = 104.
        click("value", "100", LEFT);
        click("value", "-1", LEFT);
        assertEquals(104, priority());
        p.clearReceived();
        // The shown priority is no button.
        p.click(13, LEFT);
        assertEquals(List.of(), p.getMessages());
        assertEquals("Priority: 104", name(13));
        click("gui-action", "priority-input", LEFT);
        reply("abc");
        assertEquals("§cThat is not a valid number.", last());
        assertEquals(104, priority());
        // The menus are opened again before typing a new priority.
        openRegion("alpha");
        click("gui-action", "region-priority", LEFT);
        click("gui-action", "priority-input", LEFT);
        // Trimmed to -7, and negative values are allowed.
        reply(" -7 ");
        assertEquals(-7, priority());
        assertTrue(config().contains("priority: -7"));
        // Reset sets the priority to 0.
        click("gui-action", "priority-reset", LEFT);
        assertEquals(0, priority());
        click("name", "Back", LEFT);
        assertEquals("§6Region: alpha", title());
    }

    @Test
    void withoutTheEditPermissionsNothingChanges() throws IOException {
        // The guest gets only the command and GUI-open permissions, none of the edit permissions.
        join(ZONES, false);
        p.addPermission("duckyzones.command");
        p.addPermission("duckyzones.region.gui");
        openFlag("pvp", LEFT);
        openRegion("alpha");
        click("gui-action", "region-priority", LEFT);
        click("value", "1", LEFT);
        openRegion("alpha");
        click("gui-action", "region-teleport", LEFT);
        click("gui-action", "region-delete", LEFT);
        click("gui-action", "delete-confirm", LEFT);
        // Four refusal messages are counted across these clicks.
        assertEquals(4, p.getMessages().stream().filter("§cYou do not have permission to do that."::equals).count());
        assertEquals(Optional.of(FlagState.DENY), value("alpha", RegionFlags.PVP));
        assertEquals(5, priority());
        // The teleport was refused, so the guest is still at the spawn point.
        assertEquals(at(0.5, 64, 0.5), p.getLocation());
        assertTrue(plugin.getZoneManager().getRegion("alpha").isPresent());
        assertTrue(config().contains("pvp: deny"));
    }

    /**
     * Starts the plugin with the given zones and joins one player, an op named Admin or a non-op
     * named Guest.
     */
    private void join(String yaml, boolean op) throws IOException {
        start(yaml);
        p = server.join(op ? "Admin" : "Guest");
        p.setOp(op);
    }

    /**
     * Every call reopens the main list first, so it works from any screen.
     */
    private void openRegion(String id) {
        p.typeCommand("/duckyzones");
        click("region-id", id, LEFT);
    }

    // From alpha's flag list, pages on until the flag shows, then clicks it.
    private void openFlag(String id, ClickType type) {
        openRegion("alpha");
        click("gui-action", "region-flags", LEFT);
        while (slot("flag-id", id) < 0) {
            click("name", "Next", LEFT);
        }
        click("flag-id", id, type);
    }

    /**
     * One tick runs after the chat reply before the next step reads its result.
     */
    private void reply(String text) {
        p.chat(text);
        server.tick();
    }

    /**
     * Fails with the tag, the value and the current title when no slot matches.
     */
    private void click(String key, String value, ClickType type) {
        int slot = slot(key, value);
        assertTrue(slot >= 0, key + "=" + value + " not on " + title());
        p.click(slot, type);
    }

    // "name": the display name without colours; otherwise a string tag of the item.
    private int slot(String key, String value) {
        for (int slot = 0; slot < p.getOpenedInventory().getSize(); slot++) {
            if (value.equals(key.equals("name") ? name(slot) : tag(slot, key))) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Reads the tag from slots 9 to 44, the 36 content slots, in slot order and skipping slots
     * without it.
     */
    private List<String> column(String key) {
        List<String> values = new ArrayList<>();
        for (int slot = 9; slot < 45; slot++) {
            String value = tag(slot, key);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    private ItemMeta item(int slot) {
        ItemStack item = p.getOpenedInventory().getItem(slot);
        return item == null ? null : item.getItemMeta();
    }

    private String tag(int slot, String key) {
        ItemMeta meta = item(slot);
        // Keys are namespaced by the plugin, and the value is read as a string.
        return meta == null ? null : meta.getPersistentDataContainer().get(new NamespacedKey(plugin, key), PersistentDataType.STRING);
    }

    private String name(int slot) {
        ItemMeta meta = item(slot);
        // Strips each section sign together with the one code character after it.
        return meta == null ? null : meta.getDisplayName().replaceAll("§.", "");
    }

    private String title() {
        // Returns closed when no inventory is open.
        return p.getOpenedInventory() == null ? "closed" : ((StandInInventory) p.getOpenedInventory()).getTitle();
    }

    private String last() {
        return p.getMessages().get(p.getMessages().size() - 1);
    }

    private int priority() {
        return plugin.getZoneManager().getRegion("alpha").orElseThrow().getPriority();
    }

    private <T> Optional<T> value(String region, RegionFlag<T> flag) {
        // Reads the flag as stored on the region itself, without resolving overlaps.
        return plugin.getZoneManager().getRegion(region).orElseThrow().getFlagValue(flag);
    }

    private String config() throws IOException {
        // Reads the config.yml the plugin writes under the test root.
        return Files.readString(new File(root, "plugins/DuckyZones/config.yml").toPath());
    }
}
