// Stand-in for PlaceholderAPI's PlaceholderAPI: fills %identifier_params% from registered expansions.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%\\s]*)%");
    // Expansions by lower-case identifier; kept by the PlaceholderAPI stand-in, which empties it when disabled.
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    // Unknown identifiers and expansions answering null leave the placeholder as written.
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        return matcher.appendTail(result).toString();
    }

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        return EXPANSIONS.putIfAbsent(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion) == null;
    }

    public static boolean unregisterExpansion(PlaceholderExpansion expansion) {
        return EXPANSIONS.remove(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
    }

    public static void unregisterAll() {
        EXPANSIONS.clear();
    }

    public static boolean isRegistered(String identifier) {
        return EXPANSIONS.containsKey(identifier.toLowerCase(Locale.ROOT));
    }
}
