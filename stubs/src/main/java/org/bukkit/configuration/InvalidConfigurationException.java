// Stand-in for the server API's InvalidConfigurationException: text that is not a YAML mapping.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
