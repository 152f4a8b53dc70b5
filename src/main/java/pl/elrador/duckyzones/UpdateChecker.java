package pl.elrador.duckyzones;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.Bukkit;

import pl.elrador.duckyzones.managers.ConfigManager;

/**
 * Compares the plugin's version with the one served at config.yml's update-check-url, whose body's
 * first line is the latest version. An empty address (the default) means no check.
 */
public class UpdateChecker {

    private static final Duration TIMEOUT = Duration.ofSeconds(5);

    private final Main plugin;

    public UpdateChecker(Main plugin) {
        this.plugin = plugin;
    }

    public void checkForUpdates() {
        // A new ConfigManager reads the config already loaded in the plugin, so the address is
        // whatever that config holds at call time.
        String url = new ConfigManager(plugin).getUpdateCheckUrl();
        if (url == null || url.isBlank()) {
            return;
        }
        String current = plugin.getDescription().getVersion();
        // Off the main thread: a slow or dead address must not hold up the server's start.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> check(url.trim(), current));
    }

    private void check(String url, String current) {
        String latest;
        try {
            HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT).GET().build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            // Only the first line counts, trimmed: a body "1.4.2\nnotes" gives "1.4.2".
            latest = response.body().lines().findFirst().orElse("").trim();
            // A non-200 reply and a blank first line both end the check with a warning naming the
            // status code.
            if (response.statusCode() != 200 || latest.isEmpty()) {
                plugin.getLogger().warning("Could not check for updates at " + url + ": HTTP " + response.statusCode());
                return;
            }
        } catch (IOException | IllegalArgumentException exception) {
            plugin.getLogger().warning("Could not check for updates at " + url + ": " + exception);
            return;
        } catch (InterruptedException exception) {
            // The interrupt flag is restored so the scheduler's thread still sees it; no result is
            // logged.
            Thread.currentThread().interrupt();
            return;
        }

        // Positive means the served version is newer than the running one.
        int comparison = compareVersions(latest, current);
        if (comparison > 0) {
            plugin.getLogger().info("A new version is available: " + latest + " (running " + current + ").");
        } else if (comparison == 0) {
            plugin.getLogger().info("DuckyZones is up to date (" + current + ").");
        } else {
            plugin.getLogger().info("Running " + current + ", newer than the latest release " + latest + ".");
        }
    }

    /**
     * Numeric per dot-separated part, so 1.10 is newer than 1.9; a missing part counts as 0 and a
     * suffix such as "-SNAPSHOT" is ignored.
     */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = Long.compare(part(left, i), part(right, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        // A leading v is dropped and everything from the first non-digit cut: "v1" gives 1,
        // "3-SNAPSHOT" gives 3, "rc1" gives 0.
        String digits = parts[index].replaceFirst("^[vV]", "").replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
