// Stand-in host: what a plugin's main class receives from the host while it is constructed.
package standin;

import java.io.File;
import java.net.URL;
import java.util.function.Function;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;

public record PluginSetup(StandInServer server, PluginDescriptionFile description, File dataFolder, Logger logger,
                          Function<String, URL> resources) {
    // JavaPlugin's constructor takes no arguments, so the host passes the setup through this thread.
    private static final ThreadLocal<PluginSetup> CURRENT = new ThreadLocal<>();

    public static PluginSetup current() {
        PluginSetup setup = CURRENT.get();
        if (setup == null) {
            throw new IllegalStateException("Plugins are constructed by the host (StandInServer.loadPlugin)");
        }
        return setup;
    }

    void construct(Runnable construction) {
        CURRENT.set(this);
        try {
            construction.run();
        } finally {
            CURRENT.remove();
        }
    }
}
