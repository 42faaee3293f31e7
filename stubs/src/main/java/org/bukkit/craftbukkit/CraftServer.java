// Stand-in for the Paper server (not Paper): it loads each jar in plugins/ through its plugin.yml, enables it, runs the
// scheduler tick by tick and turns console commands, one a line on standard input, into the events a server fires.
// Each packet that reaches a player is printed on the console.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.entity.CraftItem;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import io.papermc.paper.configuration.GlobalConfiguration;
import io.papermc.paper.event.packet.PlayerChunkLoadEvent;
import io.papermc.paper.event.packet.PlayerChunkUnloadEvent;
import io.papermc.paper.event.player.PlayerTrackEntityEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

public final class CraftServer {
    private static final Map<String, String> USAGE = new LinkedHashMap<>();

    static {
        USAGE.put("join", "join <player> [permission...]");
        USAGE.put("quit", "quit <player>");
        USAGE.put("see", "see <player> <chunkX> <chunkZ>");
        USAGE.put("unsee", "unsee <player> <chunkX> <chunkZ>");
        USAGE.put("place", "place <player> <x> <y> <z> <material>");
        USAGE.put("set", "set <x> <y> <z> <slot> <item> <count>");
        USAGE.put("break", "break <x> <y> <z>");
        USAGE.put("drop", "drop <x> <y> <z> <material> [<item> <count>]...");
        USAGE.put("track", "track <player> <entityId>");
        USAGE.put("unload", "unload <chunkX> <chunkZ>");
        USAGE.put("tick", "tick [n]");
        USAGE.put("reload", "reload");
        USAGE.put("stop", "stop");
    }

    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final World world = new World();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    /** Dropped items; an item's entity id is its place in this list plus one. */
    private final List<CraftItem> items = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final File pluginsFolder;
    private final PrintStream console;

    public CraftServer(File folder, PrintStream console) {
        this.pluginsFolder = new File(folder, "plugins");
        this.console = console;
        Bukkit.setServer(this);
        GlobalConfiguration.set(new GlobalConfiguration());
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File("."), System.out);
        File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        server.enablePlugins();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null && server.command(line)) {
            // Each line is one command.
        }
        server.disablePlugins();
    }

    public JavaPlugin load(File file) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(file, pluginsFolder, console);
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugins() {
        plugins.forEach(plugin -> plugin.setEnabled(true));
    }

    /**
     * Plugins are disabled here in load order, where Bukkit's plugin manager disables them in
     * reverse order.
     */
    public void disablePlugins() {
        plugins.forEach(pluginManager::disablePlugin);
    }

    /** Runs one console command; false once it is stop. A malformed command prints its usage. */
    public boolean command(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> {
                    CraftPlayer player = new CraftPlayer(words[1], Set.of(Arrays.copyOfRange(words, 2, words.length)), console);
                    players.put(player.getName(), player);
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                }
                // Quitting fires no event here, unlike a Paper server, which fires
                // PlayerQuitEvent.
                case "quit" -> {
                    CraftPlayer player = player(words[1]);
                    players.remove(player.getName());
                    player.quit();
                    for (Chunk chunk : world.getLoadedChunks()) {
                        chunk.getPlayersSeeingChunk().remove(player);
                    }
                }
                case "see", "unsee" -> {
                    CraftPlayer player = player(words[1]);
                    Chunk chunk = world.getChunkAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                    if (words[0].equals("see")) {
                        chunk.getPlayersSeeingChunk().add(player);
                        pluginManager.callEvent(new PlayerChunkLoadEvent(player, chunk));
                    } else {
                        chunk.getPlayersSeeingChunk().remove(player);
                        pluginManager.callEvent(new PlayerChunkUnloadEvent(player, chunk));
                    }
                }
                case "place" -> {
                    player(words[1]);
                    BlockPos pos = position(words, 2);
                    // Anything but a shulker box is refused here, where a Paper server fires
                    // BlockPlaceEvent for any block a player places.
                    if (!words[5].toUpperCase(Locale.ROOT).endsWith("SHULKER_BOX")) {
                        throw new IllegalArgumentException("not a shulker box: " + words[5]);
                    }
                    world.getBlockEntities().put(pos, new ShulkerBoxBlockEntity(world, pos));
                    pluginManager.callEvent(new BlockPlaceEvent(new Block(world, pos)));
                }
                case "set" -> Objects.requireNonNull(world.getBlockEntities().get(position(words, 1)), "no box there")
                    .setItem(Integer.parseInt(words[4]), stack(words[5], words[6]));
                // Breaking the box fires no event here, where a player breaking a block on a Paper
                // server fires BlockBreakEvent.
                case "break" -> Objects.requireNonNull(world.getBlockEntities().remove(position(words, 1)), "no box there");
                case "drop" -> {
                    BlockPos pos = position(words, 1);
                    ItemStack stack = stack(words[4], "1");
                    List<ItemStack> contents = new ArrayList<>();
                    for (int index = 5; index < words.length; index += 2) {
                        contents.add(stack(words[index], words[index + 1]));
                    }
                    if (!contents.isEmpty()) {
                        stack.set(DataComponents.CONTAINER, List.copyOf(contents));
                    }
                    Chunk chunk = world.getChunkAt(pos.x() >> 4, pos.z() >> 4);
                    // Entity ids here count up from one over dropped items only, where a Minecraft
                    // server draws ids for all kinds of entities from one shared counter.
                    CraftItem item = new CraftItem(new ItemEntity(items.size() + 1, stack), world, chunk.getX(), chunk.getZ());
                    item.getTrackedBy().addAll(chunk.getPlayersSeeingChunk());
                    items.add(item);
                    console.println("spawned item entity " + item.getHandle().getId());
                    pluginManager.callEvent(new ItemSpawnEvent(item));
                }
                case "track" -> {
                    CraftPlayer player = player(words[1]);
                    CraftItem item = items.get(Integer.parseInt(words[2]) - 1);
                    item.getTrackedBy().add(player);
                    pluginManager.callEvent(new PlayerTrackEntityEvent(player, item));
                }
                // Unloading fires no ChunkUnloadEvent here, unlike a Paper server.
                case "unload" -> world.unloadChunk(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                case "tick" -> {
                    for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
                        scheduler.tick();
                    }
                }
                // Reload disables and re-enables the same plugin instances, where Bukkit's reload
                // loads the plugin jars again.
                case "reload" -> {
                    disablePlugins();
                    enablePlugins();
                }
                case "stop" -> {
                    return false;
                }
                default -> throw new IllegalArgumentException("unknown command " + words[0]);
            }
        } catch (RuntimeException exception) {
            console.println(exception.getMessage() + "; usage: "
                + USAGE.getOrDefault(words[0], String.join(" | ", USAGE.values())));
        }
        return true;
    }

    private CraftPlayer player(String name) {
        return Objects.requireNonNull(players.get(name), "no player " + name);
    }

    private static BlockPos position(String[] words, int first) {
        return new BlockPos(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    private static ItemStack stack(String item, String count) {
        return new ItemStack(item.toLowerCase(Locale.ROOT), Integer.parseInt(count));
    }
}
