// Stand-in host: the start; loads the plugin jars, ticks 20 times a second and runs console lines until "stop".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class StandInMain {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final String STOP = "stop";

    private StandInMain() {
    }

    // Argument: the plugins folder (default ./plugins); its parent is the server's root folder.
    public static void main(String[] args) throws InterruptedException {
        File pluginsFolder = new File(args.length > 0 ? args[0] : "plugins").getAbsoluteFile();
        StandInServer server = new StandInServer(pluginsFolder.getParentFile());
        File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    server.loadPlugin(jar);
                } catch (RuntimeException e) {
                    server.getLogger().log(Level.SEVERE, "Could not load " + jar.getName(), e);
                }
            }
        }
        server.enablePlugins();
        server.getLogger().info("Done; type \"stop\" to stop");

        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> readConsole(console), "console reader");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (true) {
            server.tick();
            String line;
            while ((line = console.poll()) != null) {
                if (line.equals(STOP)) {
                    server.getLogger().info("Stopping the server");
                    server.shutdown();
                    System.exit(0);
                }
                if (!line.isEmpty()) {
                    // Console lines go straight to the command map with no ServerCommandEvent,
                    // which Bukkit fires for console commands, so listeners of that event never
                    // see them.
                    server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
                }
            }
            nextTick += TICK_NANOS;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            } else {
                nextTick = System.nanoTime();
            }
        }
    }

    // End of input stops the server like "stop" does.
    private static void readConsole(BlockingQueue<String> console) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                console.add(line.trim());
            }
        } catch (IOException e) {
            // Standard input is gone: nothing more will come from it.
        }
        console.add(STOP);
    }
}
