// Stand-in for the server API's YamlConfigurationOptions: the header and copy-defaults switches bStats sets.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    YamlConfigurationOptions() {
    }

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public String header() {
        return header;
    }

    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }
}
