package pl.elrador.duckyzones.util;

/**
 * Turns the '&' colour codes of configs and messages into the game's section-sign codes.
 */
public final class TextFormatter {
    private static final String CODES = "0123456789abcdefklmnorx";

    private TextFormatter() {
    }

    public static String color(String text) {
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        // The loop stops before the last char, so a trailing '&' is kept as it is.
        for (int i = 0; i < chars.length - 1; i++) {
            // Only a real code letter follows the '&', so text like "Tom & Jerry" stays as it is.
            if (chars[i] == '&' && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = '\u00a7';
                // Lowercased so that "&E" and "&e" give the same code.
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
