// Stand-in for Bukkit's JavaPlugin (not Bukkit): loads a plugin through its plugin.yml, gives it the data folder
// plugins/<name>/, its config.yml and a logger that prints on the console with the plugin's name.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private String name;
    private String version;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Loads the jar, or folder of classes, whose plugin.yml names the plugin's main class. */
    public static JavaPlugin load(File file, File pluginsFolder, PrintStream console) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, JavaPlugin.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
            .getDeclaredConstructor().newInstance();
        plugin.name = String.valueOf(description.get("name"));
        plugin.version = String.valueOf(description.get("version"));
        plugin.dataFolder = new File(pluginsFolder, plugin.name);
        plugin.logger = Logger.getAnonymousLogger();
        plugin.logger.setUseParentHandlers(false);
        plugin.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                console.println("[" + record.getLevel() + "] [" + plugin.name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Nothing here calls an onLoad, unlike a Bukkit server, which calls onLoad on each plugin
        // it loads before enabling any.
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        logger.info((enabled ? "Enabling " : "Disabling ") + name + " v" + version);
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    public Logger getLogger() {
        return logger;
    }

    /** Copies the plugin's own config.yml into its data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        // Without a config.yml in the jar, in is null and Files.copy throws NullPointerException,
        // where Bukkit throws IllegalArgumentException for an embedded resource it cannot find.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }
}
