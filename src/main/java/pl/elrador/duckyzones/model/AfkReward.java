package pl.elrador.duckyzones.model;

import java.util.List;

/**
 * One AFK reward of a zone: paid every interval a player stays. Equality is identity on purpose:
 * boss bars are kept per reward instance, so two equal rewards of a zone still get a bar each.
 */
public final class AfkReward {
    private final int intervalSeconds;
    private final String bossbarFormat;
    private final List<String> commands;

    public AfkReward(int intervalSeconds, String bossbarFormat, List<String> commands) {
        this.intervalSeconds = intervalSeconds;
        this.bossbarFormat = bossbarFormat;
        // Copied into an unmodifiable list, so later edits to the caller's list never reach the
        // reward; a null command throws NullPointerException here.
        this.commands = List.copyOf(commands);
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    // %time% is the time left until the next payout.
    public String getBossbarFormat() {
        return bossbarFormat;
    }

    // Console commands; the placeholders (%player% ...) are filled in when they run.
    public List<String> getCommands() {
        return commands;
    }
}
