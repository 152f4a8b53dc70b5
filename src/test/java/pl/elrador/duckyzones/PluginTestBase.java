package pl.elrador.duckyzones;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plugin as the stand-in host loads it: plugin.yml and classes from the test class path,
 * config.yml written first where a test needs zones, then enabled.
 */
public abstract class PluginTestBase {

    /**
     * A fresh folder for each test, so no config or data carries over between tests.
     */
    @TempDir
    protected File root;
    protected StandInServer server;
    protected Main plugin;

    /** Starts the host with this config.yml (null: the bundled default is written by the plugin). */
    protected Main start(String configYaml) throws IOException {
        // config.yml has to be in the plugin's data folder before the server is built, since
        // enable reads it.
        File dataFolder = new File(root, "plugins/DuckyZones");
        dataFolder.mkdirs();
        if (configYaml != null) {
            Files.writeString(new File(dataFolder, "config.yml").toPath(), configYaml);
        }
        // bStats' own switch, so nothing tries to send; its relocation check is off in the build.
        File bStats = new File(root, "plugins/bStats");
        bStats.mkdirs();
        Files.writeString(new File(bStats, "config.yml").toPath(), "enabled: false\n");
        server = new StandInServer(root);
        server.setEcho(false);
        plugin = (Main) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
        // Any error during enable fails here, before a test's own checks run.
        assertEquals(List.of(), server.getErrors());
        return plugin;
    }

    protected Location at(double x, double y, double z) {
        return new Location(server.getWorld("world"), x, y, z);
    }

    protected boolean cancelled(Event event) {
        // Only for events that implement Cancellable; any other throws ClassCastException.
        return ((Cancellable) server.callEvent(event)).isCancelled();
    }

    /** A block of this type at (xz, 64, xz). */
    protected Block block(int xz, Material type) {
        Block block = server.getWorld("world").getBlockAt(xz, 64, xz);
        block.setType(type);
        return block;
    }

    protected Entity spawn(int xz, EntityType type) {
        // Half a block in, so the entity stands in the middle of block (xz, 64, xz).
        return server.getWorld("world").spawnEntity(at(xz + 0.5, 64, xz + 0.5), type);
    }

    @AfterEach
    void stopServer() {
        // Null when a test failed before start; shutting down after each test keeps plugins and
        // tasks from outliving it.
        if (server != null) {
            server.shutdown();
        }
    }
}
