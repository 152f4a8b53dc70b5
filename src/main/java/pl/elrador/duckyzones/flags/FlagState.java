package pl.elrador.duckyzones.flags;

/**
 * Value of a STATE flag; written as "allow" / "deny" in config.yml.
 */
public enum FlagState {
    /**
     * Read back by valueOf of the upper-cased text, so "allow" and "Allow" both load.
     */
    ALLOW,
    DENY
}
