/*
 * Keeps clients up to date on shulker box contents, for both placed boxes and dropped box items.
 * It builds block-entity data packets and entity-data packets reflectively against server
 * internals and writes them straight to player connections. On enable it resolves the needed
 * constructors, accessors and the container data component, registers event handlers, and adds
 * that component to the server's oversized-component sanitizer exemptions; any failure there
 * disables the plugin. Chunk load, join and placement events add chunks to trackedChunks and push
 * an immediate sync, while a repeating scan resends only boxes whose freshly saved tag differs
 * from the copy kept in lastSentData. Dropped box items are sent as item-entity metadata when they
 * spawn and when a player starts tracking them.
 */
package com.renlatro.peekbridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * trackedChunks and lastSentData are a plain HashSet and HashMap with no synchronization. Every
 * access comes from an event handler or a task run by the main-thread scheduler.
 */
public final class PeekBridgePlugin extends JavaPlugin implements Listener {
    /**
     * Chunks revisited by every scan, keyed by world UID and chunk coordinates. Entries come from
     * chunk load, placement, join discovery and bootstrap, and leave once the chunk is unloaded or
     * has no eligible viewer.
     */
    private final Set<ChunkKey> trackedChunks = new HashSet<>();
    /**
     * Last tag sent for each placed box position, stored through copyTag so that the cached value
     * stays apart from the tag inside the outgoing packet; the scan compares fresh tags against
     * these entries to decide whether to resend.
     */
    private final Map<BlockKey, Object> lastSentData = new HashMap<>();

    /**
     * Filled by loadSettings before anything is scheduled; the interval is the repeat period of
     * scanTrackedChunks in ticks.
     */
    private long scanIntervalTicks;
    private long chunkLoadDelayTicks;
    private boolean requirePermission;
    private String receivePermission;
    private boolean debug;

    /**
     * Set by resolveNmsBridge; packetConstructor is the block-entity data packet constructor
     * taking a position, a block entity type and a compound tag.
     */
    private Class<?> packetClass;
    private Constructor<?> packetConstructor;
    private Class<?> listTagClass;
    private Constructor<?> entityDataPacketConstructor;
    /**
     * Static DATA_ITEM accessor read from the item entity class; together with
     * dataValueCreateMethod it builds the single metadata entry that carries a dropped item's
     * stack.
     */
    private Object itemEntityStackAccessor;
    private Method dataValueCreateMethod;
    /**
     * May stay null after resolveNmsBridge, but enablePaperContainerTransmission then throws, so
     * after a successful enable it always holds the container component.
     */
    private Object containerDataComponent;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config only when none exists; loadSettings must run
        // after it so getConfig sees the file.
        saveDefaultConfig();
        loadSettings();

        // Order matters: resolveNmsBridge fills containerDataComponent, which
        // enablePaperContainerTransmission requires. Any Throwable, including a class lookup that
        // fails on a server lacking these classes, disables the plugin and returns before any task
        // is scheduled.
        try {
            resolveNmsBridge();
            registerPaperChunkEvents();
            registerPlacementEvent();
            registerJoinEvent();
            registerDroppedItemEvents();
            enablePaperContainerTransmission();
        } catch (Throwable exception) {
            getLogger().severe("PeekBridge could not initialize its Paper 26.2 bridge: " + exception);
            exception.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // The first scan runs one interval after enable and then once per interval; the bootstrap
        // delay is held to at least one tick even when chunk-load-delay-ticks is 0.
        Bukkit.getScheduler().runTaskTimer(this, this::scanTrackedChunks, scanIntervalTicks, scanIntervalTicks);
        Bukkit.getScheduler().runTaskLater(this, this::bootstrapLoadedChunks, Math.max(1L, chunkLoadDelayTicks));
        getLogger().info("PeekBridge 1.0.4-test enabled. Placed and dropped shulker previews are synchronized for Peek clients.");
    }

    @Override
    public void onDisable() {
        // Empties both caches, so a later enable starts with nothing tracked and every box counts
        // as changed.
        trackedChunks.clear();
        lastSentData.clear();
    }

    private void loadSettings() {
        // Clamps keep the scan period at one tick or more and the load delay non-negative; for
        // example a configured interval of 0 becomes 1 and a delay of -5 becomes 0.
        scanIntervalTicks = Math.max(1L, getConfig().getLong("scan-interval-ticks", 10L));
        chunkLoadDelayTicks = Math.max(0L, getConfig().getLong("chunk-load-delay-ticks", 1L));
        requirePermission = getConfig().getBoolean("require-permission", false);
        receivePermission = getConfig().getString("permission", "peekbridge.receive");
        // A missing or blank permission value falls back to the default node, so canReceive never
        // checks an empty name.
        if (receivePermission == null || receivePermission.isBlank()) {
            receivePermission = "peekbridge.receive";
        }
        debug = getConfig().getBoolean("debug", false);
    }

    /**
     * These chunk events are loaded by name, so when a class is absent the ClassNotFoundException
     * reaches onEnable and disables the plugin. They are registered at MONITOR with cancelled
     * events skipped, and the handlers only observe.
     */
    private void registerPaperChunkEvents() throws Exception {
        PluginManager pluginManager = Bukkit.getPluginManager();

        Class<?> loadEventClass = Class.forName("io.papermc.paper.event.packet.PlayerChunkLoadEvent");
        Class<?> unloadEventClass = Class.forName("io.papermc.paper.event.packet.PlayerChunkUnloadEvent");

        // The executors ignore the listener argument and hand the raw event on, because the event
        // types are known only at runtime.
        EventExecutor loadExecutor = (listener, event) -> handlePlayerChunkLoad(event);
        EventExecutor unloadExecutor = (listener, event) -> handlePlayerChunkUnload(event);

        pluginManager.registerEvent((Class<? extends Event>) loadEventClass, this, EventPriority.MONITOR, loadExecutor, this, true);
        pluginManager.registerEvent((Class<? extends Event>) unloadEventClass, this, EventPriority.MONITOR, unloadExecutor, this, true);
    }

    /**
     * Reads the player and chunk through reflection, marks the chunk tracked at once so the scan
     * covers it, and defers the actual send by chunkLoadDelayTicks.
     */
    private void handlePlayerChunkLoad(Event event) {
        try {
            Method playerMethod = event.getClass().getMethod("getPlayer");
            Method chunkMethod = event.getClass().getMethod("getChunk");
            Player player = (Player) playerMethod.invoke(event);
            Chunk chunk = (Chunk) chunkMethod.invoke(event);
            ChunkKey key = ChunkKey.of(chunk);
            trackedChunks.add(key);

            // The deferred task rechecks that the player is online, allowed, and still sees the
            // chunk, and that the chunk is still loaded, since any of these can change during the
            // delay. It fetches the chunk again by coordinates rather than using the event's
            // object.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                if (player.isOnline() && canReceive(player)) {
                    World world = chunk.getWorld();
                    if (!world.isChunkLoaded(key.x, key.z)) {
                        return;
                    }
                    Chunk loadedChunk = world.getChunkAt(key.x, key.z);
                    if (loadedChunk.getPlayersSeeingChunk().contains(player)) {
                        syncChunkToPlayer(loadedChunk, player);
                    }
                }
            }, chunkLoadDelayTicks);
        } catch (Throwable throwable) {
            logBridgeError("handling PlayerChunkLoadEvent", throwable);
        }
    }

    /**
     * Registered through the same reflective path as the other events, at MONITOR with cancelled
     * placements skipped.
     */
    private void registerPlacementEvent() throws Exception {
        Class<?> placeEventClass = Class.forName("org.bukkit.event.block.BlockPlaceEvent");
        Bukkit.getPluginManager().registerEvent(
            (Class<? extends Event>) placeEventClass,
            this,
            EventPriority.MONITOR,
            (listener, event) -> handleBlockPlace(event),
            this,
            true
        );
    }

    private void registerJoinEvent() throws Exception {
        Class<?> joinEventClass = Class.forName("org.bukkit.event.player.PlayerJoinEvent");
        Bukkit.getPluginManager().registerEvent(
            (Class<? extends Event>) joinEventClass,
            this,
            EventPriority.MONITOR,
            (listener, event) -> handlePlayerJoin(event),
            this,
            true
        );
    }

    /**
     * Cancelled item spawns are skipped.
     */
    private void registerDroppedItemEvents() throws Exception {
        Class<?> itemSpawnEventClass = Class.forName("org.bukkit.event.entity.ItemSpawnEvent");
        Bukkit.getPluginManager().registerEvent(
            (Class<? extends Event>) itemSpawnEventClass,
            this,
            EventPriority.MONITOR,
            (listener, event) -> handleItemSpawn(event),
            this,
            true
        );

        // Unlike the other registrations this one passes false, so the handler also runs for
        // cancelled tracking events.
        Class<?> trackEventClass = Class.forName("io.papermc.paper.event.player.PlayerTrackEntityEvent");
        Bukkit.getPluginManager().registerEvent(
            (Class<? extends Event>) trackEventClass,
            this,
            EventPriority.MONITOR,
            (listener, event) -> handlePlayerTrackEntity(event),
            this,
            false
        );
    }

    /**
     * Only shulker box items pass the filter. Two passes, 1 and 4 ticks after the spawn, each send
     * to whoever tracks the item at that moment, and each pass rechecks the entity first.
     */
    private void handleItemSpawn(Event event) {
        try {
            Object entity = invokeNoArg(event, "getEntity");
            if (!isShulkerItemEntity(entity)) {
                return;
            }

            Bukkit.getScheduler().runTaskLater(this, () -> syncDroppedShulkerToTrackers(entity), 1L);
            Bukkit.getScheduler().runTaskLater(this, () -> syncDroppedShulkerToTrackers(entity), 4L);
        } catch (Throwable throwable) {
            logBridgeError("handling ItemSpawnEvent", throwable);
        }
    }

    /**
     * Sends to the single player who starts tracking the item, one tick later, after checking
     * online state, permission and entity validity. Errors inside the task are caught there,
     * because the outer try has already returned by the time it runs.
     */
    private void handlePlayerTrackEntity(Event event) {
        try {
            Player player = (Player) invokeNoArg(event, "getPlayer");
            Object entity = invokeNoArg(event, "getEntity");
            if (!isShulkerItemEntity(entity)) {
                return;
            }

            Bukkit.getScheduler().runTaskLater(this, () -> {
                if (player.isOnline() && canReceive(player)) {
                    try {
                        if (isValidEntity(entity)) {
                            sendDroppedItemMetadata(player, entity);
                        }
                    } catch (Throwable throwable) {
                        logBridgeError("syncing tracked dropped shulker to " + player.getName(), throwable);
                    }
                }
            }, 1L);
        } catch (Throwable throwable) {
            logBridgeError("handling PlayerTrackEntityEvent", throwable);
        }
    }

    /**
     * Asks the entity for its tracking players through reflection; a result that is not Iterable
     * means nobody is sent anything. The count exists only for the debug log line.
     */
    private void syncDroppedShulkerToTrackers(Object entity) {
        try {
            if (!isValidEntity(entity) || !isShulkerItemEntity(entity)) {
                return;
            }

            Object trackedPlayers = invokeNoArg(entity, "getTrackedBy");
            if (!(trackedPlayers instanceof Iterable<?> iterable)) {
                return;
            }

            int sentCount = 0;
            for (Object trackedPlayer : iterable) {
                if (trackedPlayer instanceof Player player && player.isOnline() && canReceive(player)) {
                    sendDroppedItemMetadata(player, entity);
                    sentCount++;
                }
            }

            if (debug && sentCount > 0) {
                getLogger().info("Refreshed dropped shulker item metadata for " + sentCount + " tracking player(s).");
            }
        } catch (Throwable throwable) {
            logBridgeError("syncing dropped shulker to trackers", throwable);
        }
    }

    /**
     * Returns true only when isValid yields Boolean.TRUE; if the call itself fails, the entity is
     * treated as valid and the send still goes ahead.
     */
    private boolean isValidEntity(Object entity) {
        try {
            Object valid = invokeNoArg(entity, "isValid");
            return Boolean.TRUE.equals(valid);
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Matches by the type's string form, so "SHULKER_BOX" and any colour variant such as
     * "RED_SHULKER_BOX" pass. Any failure, such as a missing getItemStack, gives false.
     */
    private boolean isShulkerItemEntity(Object entity) {
        try {
            Object itemStack = invokeNoArg(entity, "getItemStack");
            String material = String.valueOf(invokeNoArg(itemStack, "getType"));
            return material.equals("SHULKER_BOX") || material.endsWith("_SHULKER_BOX");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Unwraps the Bukkit entity through getHandle, reads the internal stack, and sends a copy when
     * a copy method exists. The stack is wrapped in one DataValue for DATA_ITEM, and a
     * set-entity-data packet carrying just that entry is sent for the entity's id.
     */
    private void sendDroppedItemMetadata(Player player, Object entity) throws Exception {
        Method getHandleMethod = findMethod(entity.getClass(), "getHandle", 0);
        if (getHandleMethod == null) {
            throw new NoSuchMethodException("CraftItem#getHandle");
        }
        getHandleMethod.setAccessible(true);
        Object itemEntity = getHandleMethod.invoke(entity);
        Object itemStack = invokeNoArg(itemEntity, "getItem");
        Object packetStack;
        Method copyMethod = findMethod(itemStack.getClass(), "copy", 0);
        if (copyMethod != null) {
            copyMethod.setAccessible(true);
            packetStack = copyMethod.invoke(itemStack);
        } else {
            packetStack = itemStack;
        }

        // This check runs only in debug mode and only logs a warning; a stack without the
        // container component is still sent.
        if (debug && containerDataComponent != null) {
            Method componentGetter = findCompatibleOneArgMethod(itemStack.getClass(), "get", containerDataComponent);
            if (componentGetter != null) {
                componentGetter.setAccessible(true);
                Object component = componentGetter.invoke(itemStack, containerDataComponent);
                if (component == null) {
                    getLogger().warning("Dropped shulker ItemStack has no minecraft:container component; Peek has no contents to render.");
                }
            }
        }

        // Passes null as the receiver because the create method was selected as static in
        // resolveNmsBridge.
        Object dataValue = dataValueCreateMethod.invoke(null, itemEntityStackAccessor, packetStack);
        Object entityId = invokeNoArg(itemEntity, "getId");
        // The id comes back boxed, so it is read as a Number and unboxed to fit the constructor's
        // int parameter.
        Object packet = entityDataPacketConstructor.newInstance(((Number) entityId).intValue(), Collections.singletonList(dataValue));
        send(player, packet);
    }

    /**
     * Only placements whose new block state is a ShulkerBox are handled. The coordinates are
     * captured as plain ints so the scheduled tasks need no block reference.
     */
    private void handleBlockPlace(Event event) {
        try {
            Object placedBlock = invokeNoArg(event, "getBlockPlaced");
            Object state = invokeNoArg(placedBlock, "getState");
            if (!(state instanceof ShulkerBox)) {
                return;
            }

            Chunk chunk = (Chunk) invokeNoArg(placedBlock, "getChunk");
            int x = ((Number) invokeNoArg(placedBlock, "getX")).intValue();
            int y = ((Number) invokeNoArg(placedBlock, "getY")).intValue();
            int z = ((Number) invokeNoArg(placedBlock, "getZ")).intValue();
            ChunkKey key = ChunkKey.of(chunk);
            trackedChunks.add(key);

            // Each retry, at 2 and then 10 ticks, calls syncSingleShulker, which sends regardless
            // of the cache and overwrites the cached tag.
            long[] retryTicks = new long[] { 2L, 10L };
            for (long delay : retryTicks) {
                Bukkit.getScheduler().runTaskLater(this, () -> syncSingleShulker(key, x, y, z), delay);
            }
        } catch (Throwable throwable) {
            logBridgeError("handling BlockPlaceEvent", throwable);
        }
    }

    /**
     * Schedules two discovery passes, 5 and 25 ticks after the join; each pass checks the player
     * again before doing any work.
     */
    private void handlePlayerJoin(Event event) {
        try {
            Player player = (Player) invokeNoArg(event, "getPlayer");
            Bukkit.getScheduler().runTaskLater(this, () -> discoverVisibleChunks(player), 5L);
            Bukkit.getScheduler().runTaskLater(this, () -> discoverVisibleChunks(player), 25L);
        } catch (Throwable throwable) {
            logBridgeError("handling PlayerJoinEvent", throwable);
        }
    }

    /**
     * Walks every loaded chunk in every world, so its cost grows with the number of loaded chunks.
     * Each chunk this player sees is tracked and synced to the player alone.
     */
    private void discoverVisibleChunks(Player player) {
        if (!player.isOnline() || !canReceive(player)) {
            return;
        }

        try {
            for (World world : Bukkit.getWorlds()) {
                for (Chunk chunk : world.getLoadedChunks()) {
                    if (chunk.getPlayersSeeingChunk().contains(player)) {
                        trackedChunks.add(ChunkKey.of(chunk));
                        syncChunkToPlayer(chunk, player);
                    }
                }
            }
        } catch (Throwable throwable) {
            logBridgeError("discovering visible chunks for " + player.getName(), throwable);
        }
    }

    /**
     * Resends one box at exact coordinates to all eligible viewers of its chunk. It returns after
     * the first tile entity that matches, whether the send succeeded or failed, and sends nothing
     * if no box remains there.
     */
    private void syncSingleShulker(ChunkKey key, int x, int y, int z) {
        World world = findWorld(key.worldId);
        if (world == null || !world.isChunkLoaded(key.x, key.z)) {
            return;
        }
        Chunk chunk = world.getChunkAt(key.x, key.z);
        List<Player> receivers = receivers(chunk);
        if (receivers.isEmpty()) {
            return;
        }

        for (BlockState state : chunk.getTileEntities(false)) {
            if (!(state instanceof ShulkerBox)
                || state.getX() != x
                || state.getY() != y
                || state.getZ() != z) {
                continue;
            }

            try {
                ShulkerData data = createShulkerData(chunk, state);
                // Null data means the block entity has no level, so nothing is sent and the cache
                // is left unchanged.
                if (data == null) {
                    return;
                }
                for (Player player : receivers) {
                    send(player, data.packet);
                }
                lastSentData.put(data.key, copyTag(data.tag));
                if (debug) {
                    getLogger().info("Reasserted placed shulker preview at " + x + "," + y + "," + z + " for " + receivers.size() + " player(s)");
                }
            } catch (Throwable throwable) {
                logBridgeError("reasserting placed shulker at " + x + "," + y + "," + z, throwable);
            }
            return;
        }
    }

    /**
     * Only the chunk is read; the player is ignored because removeIfNoReceivers checks every
     * viewer of the chunk.
     */
    private void handlePlayerChunkUnload(Event event) {
        try {
            Method chunkMethod = event.getClass().getMethod("getChunk");
            Chunk chunk = (Chunk) chunkMethod.invoke(event);
            ChunkKey key = ChunkKey.of(chunk);

            // Checked a tick later, so other players still seeing the chunk keep it tracked.
            Bukkit.getScheduler().runTaskLater(this, () -> removeIfNoReceivers(key), 1L);
        } catch (Throwable throwable) {
            logBridgeError("handling PlayerChunkUnloadEvent", throwable);
        }
    }

    /**
     * Covers players already viewing chunks when the plugin enables, which no load or join event
     * will report. Chunks without an eligible viewer are not tracked.
     */
    private void bootstrapLoadedChunks() {
        try {
            for (World world : Bukkit.getWorlds()) {
                for (Chunk chunk : world.getLoadedChunks()) {
                    List<Player> receivers = receivers(chunk);
                    if (receivers.isEmpty()) {
                        continue;
                    }
                    trackedChunks.add(ChunkKey.of(chunk));
                    for (Player player : receivers) {
                        syncChunkToPlayer(chunk, player);
                    }
                }
            }
        } catch (Throwable throwable) {
            logBridgeError("bootstrapping loaded chunks", throwable);
        }
    }

    /**
     * Sends every box in the chunk whatever the cache holds, since this player may have no copy
     * yet. It fills the shared per-position cache only where it holds no copy, so that a changed
     * box still reaches the other receivers at the next scan.
     */
    private void syncChunkToPlayer(Chunk chunk, Player player) {
        if (!canReceive(player)) {
            return;
        }

        int sent = 0;
        for (BlockState state : chunk.getTileEntities(false)) {
            if (!(state instanceof ShulkerBox)) {
                continue;
            }

            try {
                ShulkerData data = createShulkerData(chunk, state);
                if (data == null) {
                    continue;
                }
                send(player, data.packet);
                lastSentData.putIfAbsent(data.key, copyTag(data.tag));
                sent++;
            } catch (Throwable throwable) {
                // A failing box is logged and skipped, so one bad box does not stop the rest of
                // the chunk from being sent.
                logBridgeError("serializing a shulker at " + state.getX() + "," + state.getY() + "," + state.getZ(), throwable);
            }
        }

        if (debug && sent > 0) {
            getLogger().info("Sent " + sent + " shulker preview update(s) to " + player.getName() + " for chunk " + chunk.getX() + "," + chunk.getZ());
        }
    }

    /**
     * Drops a tracked chunk through iterator.remove when it is unloaded, its world is gone, or it
     * has no eligible viewer, and purges that chunk's cached tags. Otherwise every box is
     * re-serialized, and only a box whose tag differs from the cached copy is resent to all
     * receivers.
     */
    private void scanTrackedChunks() {
        for (Iterator<ChunkKey> iterator = trackedChunks.iterator(); iterator.hasNext(); ) {
            ChunkKey key = iterator.next();
            World world = findWorld(key.worldId);
            if (world == null || !world.isChunkLoaded(key.x, key.z)) {
                iterator.remove();
                purgeChunkCache(key);
                continue;
            }

            Chunk chunk = world.getChunkAt(key.x, key.z);
            List<Player> receivers = receivers(chunk);
            if (receivers.isEmpty()) {
                iterator.remove();
                purgeChunkCache(key);
                continue;
            }

            Set<BlockKey> foundShulkers = new HashSet<>();
            for (BlockState state : chunk.getTileEntities(false)) {
                if (!(state instanceof ShulkerBox)) {
                    continue;
                }

                try {
                    ShulkerData data = createShulkerData(chunk, state);
                    if (data == null) {
                        continue;
                    }
                    foundShulkers.add(data.key);

                    Object previous = lastSentData.get(data.key);
                    // A missing cache entry counts as changed. For example, a box whose cached
                    // copy and fresh tag are equal sends nothing, while one whose contents changed
                    // is sent to every receiver.
                    boolean changed = previous == null || !previous.equals(data.tag);
                    if (changed) {
                        for (Player player : receivers) {
                            send(player, data.packet);
                        }
                        lastSentData.put(data.key, copyTag(data.tag));
                        if (debug) {
                            getLogger().info("Refreshed shulker preview at " + data.key.x + "," + data.key.y + "," + data.key.z + " for " + receivers.size() + " player(s)");
                        }
                    }
                } catch (Throwable throwable) {
                    logBridgeError("refreshing a shulker at " + state.getX() + "," + state.getY() + "," + state.getZ(), throwable);
                }
            }

            // Clears cache entries for positions in this chunk that no longer yielded a box this
            // pass, so a box placed there later counts as new and is sent.
            lastSentData.keySet().removeIf(blockKey -> blockKey.isIn(key) && !foundShulkers.contains(blockKey));
        }
    }

    /**
     * Collects viewers that are online and allowed to receive; an empty list tells callers there
     * is nobody to send to.
     */
    private List<Player> receivers(Chunk chunk) {
        List<Player> receivers = new ArrayList<>();
        for (Player player : chunk.getPlayersSeeingChunk()) {
            if (player.isOnline() && canReceive(player)) {
                receivers.add(player);
            }
        }
        return receivers;
    }

    /**
     * Linear search over the loaded worlds by UID; returns null once the world is no longer
     * loaded.
     */
    private World findWorld(UUID worldId) {
        for (World world : Bukkit.getWorlds()) {
            if (world.getUID().equals(worldId)) {
                return world;
            }
        }
        return null;
    }

    /**
     * Runs a tick after a player-chunk unload. It drops tracking and cached tags when the chunk
     * itself is gone or no eligible viewer remains.
     */
    private void removeIfNoReceivers(ChunkKey key) {
        World world = findWorld(key.worldId);
        if (world == null || !world.isChunkLoaded(key.x, key.z)) {
            trackedChunks.remove(key);
            purgeChunkCache(key);
            return;
        }

        Chunk chunk = world.getChunkAt(key.x, key.z);
        if (receivers(chunk).isEmpty()) {
            trackedChunks.remove(key);
            purgeChunkCache(key);
        }
    }

    /**
     * Removes every cached position inside the chunk, matched with BlockKey.isIn.
     */
    private void purgeChunkCache(ChunkKey key) {
        lastSentData.keySet().removeIf(blockKey -> blockKey.isIn(key));
    }

    /**
     * When require-permission is false every player receives; when it is true only holders of the
     * configured node do.
     */
    private boolean canReceive(Player player) {
        return !requirePermission || player.hasPermission(receivePermission);
    }

    /**
     * Internal classes are matched by parameter type names because they cannot be named at compile
     * time; the first matching constructor wins. Each required lookup throws when nothing matches,
     * which disables the plugin from onEnable.
     */
    private void resolveNmsBridge() throws Exception {
        packetClass = Class.forName("net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket");
        listTagClass = Class.forName("net.minecraft.nbt.ListTag");

        for (Constructor<?> constructor : packetClass.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length != 3) {
                continue;
            }
            if (!parameters[0].getName().equals("net.minecraft.core.BlockPos")) {
                continue;
            }
            if (!parameters[1].getName().equals("net.minecraft.world.level.block.entity.BlockEntityType")) {
                continue;
            }
            if (!parameters[2].getName().equals("net.minecraft.nbt.CompoundTag")) {
                continue;
            }
            constructor.setAccessible(true);
            packetConstructor = constructor;
            break;
        }

        if (packetConstructor == null) {
            throw new NoSuchMethodException("Paper 26.2 ClientboundBlockEntityDataPacket(BlockPos, BlockEntityType, CompoundTag)");
        }

        // Selects the constructor taking an entity id and a list of data values.
        Class<?> setEntityDataPacketClass = Class.forName("net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket");
        for (Constructor<?> constructor : setEntityDataPacketClass.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length == 2 && parameters[0] == int.class && List.class.isAssignableFrom(parameters[1])) {
                constructor.setAccessible(true);
                entityDataPacketConstructor = constructor;
                break;
            }
        }
        if (entityDataPacketConstructor == null) {
            throw new NoSuchMethodException("ClientboundSetEntityDataPacket(int, List)");
        }

        Class<?> itemEntityClass = Class.forName("net.minecraft.world.entity.item.ItemEntity");
        // DATA_ITEM is searched up the class chain and read with a null receiver because it is
        // static.
        Field itemAccessorField = findField(itemEntityClass, "DATA_ITEM");
        if (itemAccessorField == null) {
            throw new NoSuchFieldException("ItemEntity#DATA_ITEM");
        }
        itemAccessorField.setAccessible(true);
        itemEntityStackAccessor = itemAccessorField.get(null);

        // Picks the first static two-argument create whose first parameter accepts the accessor
        // object just read.
        Class<?> dataValueClass = Class.forName("net.minecraft.network.syncher.SynchedEntityData$DataValue");
        for (Method method : allMethods(dataValueClass)) {
            if (!method.getName().equals("create") || method.getParameterCount() != 2) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (isArgumentCompatible(parameters[0], itemEntityStackAccessor)) {
                method.setAccessible(true);
                dataValueCreateMethod = method;
                break;
            }
        }
        if (dataValueCreateMethod == null) {
            throw new NoSuchMethodException("SynchedEntityData.DataValue#create(EntityDataAccessor, value)");
        }

        // Any failure here leaves containerDataComponent null instead of throwing;
        // enablePaperContainerTransmission then rejects the null.
        try {
            Class<?> dataComponentsClass = Class.forName("net.minecraft.core.component.DataComponents");
            Field containerField = findField(dataComponentsClass, "CONTAINER");
            if (containerField != null) {
                containerField.setAccessible(true);
                containerDataComponent = containerField.get(null);
            }
        } catch (Throwable ignored) {
            containerDataComponent = null;
        }
    }

    /**
     * Follows the global configuration, its unsupported settings, and the oversized item component
     * sanitizer settings to the dontSanitize set. If that set already holds the container
     * component the method returns; otherwise it stores a new sanitizer configuration built from
     * the union and reads it back to confirm.
     */
    private void enablePaperContainerTransmission() throws Exception {
        if (containerDataComponent == null) {
            throw new IllegalStateException("Paper DataComponents.CONTAINER could not be resolved");
        }

        Class<?> configurationClass = Class.forName("io.papermc.paper.configuration.GlobalConfiguration");
        Method getMethod = findMethod(configurationClass, "get", 0);
        if (getMethod == null) {
            throw new NoSuchMethodException("GlobalConfiguration#get()");
        }
        getMethod.setAccessible(true);
        Object globalConfiguration = getMethod.invoke(null);
        if (globalConfiguration == null) {
            throw new IllegalStateException("Paper GlobalConfiguration is not initialized");
        }

        Field unsupportedSettingsField = findField(globalConfiguration.getClass(), "unsupportedSettings");
        if (unsupportedSettingsField == null) {
            throw new NoSuchFieldException("GlobalConfiguration#unsupportedSettings");
        }
        unsupportedSettingsField.setAccessible(true);
        Object unsupportedSettings = unsupportedSettingsField.get(globalConfiguration);
        if (unsupportedSettings == null) {
            throw new IllegalStateException("Paper unsupportedSettings is null");
        }

        Field sanitizerField = findField(unsupportedSettings.getClass(), "oversizedItemComponentSanitizer");
        if (sanitizerField == null) {
            throw new NoSuchFieldException("UnsupportedSettings#oversizedItemComponentSanitizer");
        }
        sanitizerField.setAccessible(true);
        Object sanitizerConfiguration = sanitizerField.get(unsupportedSettings);
        if (sanitizerConfiguration == null) {
            throw new IllegalStateException("Paper oversizedItemComponentSanitizer is null");
        }

        Method dontSanitizeMethod = findMethod(sanitizerConfiguration.getClass(), "dontSanitize", 0);
        if (dontSanitizeMethod == null) {
            throw new NoSuchMethodException("AssetOversizedItemComponentSanitizerConfiguration#dontSanitize()");
        }
        dontSanitizeMethod.setAccessible(true);
        Object currentValue = dontSanitizeMethod.invoke(sanitizerConfiguration);
        if (!(currentValue instanceof Set<?> currentSet)) {
            throw new IllegalStateException("Paper dontSanitize() did not return a Set");
        }
        if (currentSet.contains(containerDataComponent)) {
            getLogger().info("Paper minecraft:container packet sanitization is already disabled; dropped Peek previews can receive contents.");
            return;
        }

        // The returned set is not modified; a new configuration object is built around the union
        // and written back into the field.
        Set<Object> updatedSet = new HashSet<>(currentSet);
        updatedSet.add(containerDataComponent);

        Constructor<?> replacementConstructor = null;
        for (Constructor<?> constructor : sanitizerConfiguration.getClass().getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length == 1 && Set.class.isAssignableFrom(parameters[0])) {
                replacementConstructor = constructor;
                break;
            }
        }
        if (replacementConstructor == null) {
            throw new NoSuchMethodException("AssetOversizedItemComponentSanitizerConfiguration(Set)");
        }
        replacementConstructor.setAccessible(true);
        // Set.copyOf produces an unmodifiable set and throws if the union holds a null element.
        Object replacementConfiguration = replacementConstructor.newInstance(Set.copyOf(updatedSet));
        sanitizerField.set(unsupportedSettings, replacementConfiguration);

        // Reads the set back from the field after the write; any result without the container
        // component ends in the exception below.
        Object updatedValue = dontSanitizeMethod.invoke(sanitizerField.get(unsupportedSettings));
        if (updatedValue instanceof Set<?> updatedResult && updatedResult.contains(containerDataComponent)) {
            getLogger().info("Allowed minecraft:container through Paper's oversized item sanitizer for Peek dropped-item rendering.");
            return;
        }
        throw new IllegalStateException("Paper container sanitizer override did not stick");
    }

    /**
     * Reaches the internal block entity through getBlockEntity on the Bukkit state and builds its
     * tag. The packet is built from the entity's own position, type and tag, and the key from the
     * chunk's world UID and the state's coordinates.
     */
    private ShulkerData createShulkerData(Chunk chunk, BlockState state) throws Exception {
        Method getBlockEntityMethod = findMethod(state.getClass(), "getBlockEntity", 0);
        if (getBlockEntityMethod == null) {
            throw new NoSuchMethodException("CraftBlockEntityState#getBlockEntity");
        }
        getBlockEntityMethod.setAccessible(true);
        Object blockEntity = getBlockEntityMethod.invoke(state);

        Object packetTag = buildPeekUpdateTag(blockEntity);
        if (packetTag == null) {
            return null;
        }

        Object pos = invokeNoArg(blockEntity, "getBlockPos");
        Object type = invokeNoArg(blockEntity, "getType");
        Object packet = packetConstructor.newInstance(pos, type, packetTag);
        return new ShulkerData(BlockKey.of(chunk, state), packetTag, packet);
    }

    /**
     * Saves the block entity into a TagValueOutput created with the level's registry access and a
     * problem collector, then returns the built compound tag. It returns null when the block
     * entity has no level, which callers treat as nothing to send.
     */
    private Object buildPeekUpdateTag(Object blockEntity) throws Exception {
        Object level = invokeNoArg(blockEntity, "getLevel");
        if (level == null) {
            return null;
        }

        Object registryAccess = invokeNoArg(level, "registryAccess");
        Object problemPath = invokeNoArg(blockEntity, "problemPath");
        // The collector constructor takes a logger, so one is obtained through the logging factory
        // by reflection.
        Object logger = Class.forName("org.slf4j.LoggerFactory")
            .getMethod("getLogger", String.class)
            .invoke(null, "MGG-PeekBridge");

        Class<?> scopedCollectorClass = Class.forName("net.minecraft.util.ProblemReporter$ScopedCollector");
        Constructor<?> collectorConstructor = findCompatibleConstructor(scopedCollectorClass, problemPath, logger);
        if (collectorConstructor == null) {
            throw new NoSuchMethodException("ProblemReporter.ScopedCollector(problemPath, Logger)");
        }
        collectorConstructor.setAccessible(true);
        Object collector = collectorConstructor.newInstance(problemPath, logger);

        try {
            Class<?> tagValueOutputClass = Class.forName("net.minecraft.world.level.storage.TagValueOutput");
            Method createWithContext = findCompatibleStaticMethod(tagValueOutputClass, "createWithContext", collector, registryAccess);
            if (createWithContext == null) {
                throw new NoSuchMethodException("TagValueOutput#createWithContext(ProblemReporter, HolderLookup.Provider)");
            }
            createWithContext.setAccessible(true);
            Object output = createWithContext.invoke(null, collector, registryAccess);

            Method saveAdditional = findCompatibleOneArgMethod(blockEntity.getClass(), "saveAdditional", output);
            if (saveAdditional == null) {
                throw new NoSuchMethodException("ShulkerBoxBlockEntity#saveAdditional(ValueOutput)");
            }
            saveAdditional.setAccessible(true);
            saveAdditional.invoke(blockEntity, output);

            // When the normal save produced nothing, save the items directly,
            // or fall back to an empty "Items" list.
            Object outputEmpty = invokeNoArg(output, "isEmpty");
            if (Boolean.TRUE.equals(outputEmpty)) {
                // The items field is searched up the class chain; when it is missing, the fallback
                // below is used.
                Field itemsField = findField(blockEntity.getClass(), "itemStacks");
                if (itemsField != null) {
                    itemsField.setAccessible(true);
                    Object items = itemsField.get(blockEntity);
                    Class<?> containerHelperClass = Class.forName("net.minecraft.world.ContainerHelper");
                    // Boolean.TRUE is passed so that isArgumentCompatible can match a primitive
                    // boolean parameter, which accepts only a Boolean argument.
                    Method saveAllItems = findCompatibleStaticMethod(containerHelperClass, "saveAllItems", output, items, Boolean.TRUE);
                    if (saveAllItems != null) {
                        saveAllItems.setAccessible(true);
                        saveAllItems.invoke(null, output, items, true);
                    } else {
                        Object emptyList = listTagClass.getConstructor().newInstance();
                        Object fallbackTag = invokeNoArg(output, "buildResult");
                        putTag(fallbackTag, "Items", emptyList);
                        return fallbackTag;
                    }
                } else {
                    Object emptyList = listTagClass.getConstructor().newInstance();
                    Object fallbackTag = invokeNoArg(output, "buildResult");
                    putTag(fallbackTag, "Items", emptyList);
                    return fallbackTag;
                }
            }

            return invokeNoArg(output, "buildResult");
        } finally {
            // The finally block closes the collector whether or not the save threw, using
            // AutoCloseable when available and otherwise a reflective close.
            if (collector instanceof AutoCloseable closeable) {
                closeable.close();
            } else {
                Method closeMethod = findMethod(collector.getClass(), "close", 0);
                if (closeMethod != null) {
                    closeMethod.setAccessible(true);
                    closeMethod.invoke(collector);
                }
            }
        }
    }

    /**
     * Returns the first declared constructor whose parameter count matches and whose every
     * parameter accepts the given argument. The order of declared constructors is not specified,
     * so with several matching overloads the choice is not fixed.
     */
    private Constructor<?> findCompatibleConstructor(Class<?> clazz, Object... args) {
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length != args.length) {
                continue;
            }
            boolean compatible = true;
            for (int index = 0; index < parameters.length; index++) {
                if (!isArgumentCompatible(parameters[index], args[index])) {
                    compatible = false;
                    break;
                }
            }
            if (compatible) {
                return constructor;
            }
        }
        return null;
    }

    /**
     * Same matching as the constructor search, restricted to static methods of the given name,
     * scanning subclass methods before superclass ones.
     */
    private Method findCompatibleStaticMethod(Class<?> clazz, String name, Object... args) {
        for (Method method : allMethods(clazz)) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            boolean compatible = true;
            for (int index = 0; index < parameters.length; index++) {
                if (!isArgumentCompatible(parameters[index], args[index])) {
                    compatible = false;
                    break;
                }
            }
            if (compatible) {
                return method;
            }
        }
        return null;
    }

    /**
     * Matches any one-parameter method of that name, static or not, whose parameter accepts the
     * argument.
     */
    private Method findCompatibleOneArgMethod(Class<?> clazz, String name, Object arg) {
        for (Method method : allMethods(clazz)) {
            if (!method.getName().equals(name) || method.getParameterCount() != 1) {
                continue;
            }
            if (isArgumentCompatible(method.getParameterTypes()[0], arg)) {
                return method;
            }
        }
        return null;
    }

    /**
     * A null argument fits any reference type but no primitive. A primitive parameter needs its
     * exact wrapper, so an Integer does not match long.class even though Java would widen it in a
     * direct call.
     */
    private boolean isArgumentCompatible(Class<?> parameterType, Object arg) {
        if (arg == null) {
            return !parameterType.isPrimitive();
        }
        if (parameterType.isPrimitive()) {
            if (parameterType == boolean.class) return arg instanceof Boolean;
            if (parameterType == byte.class) return arg instanceof Byte;
            if (parameterType == short.class) return arg instanceof Short;
            if (parameterType == int.class) return arg instanceof Integer;
            if (parameterType == long.class) return arg instanceof Long;
            if (parameterType == float.class) return arg instanceof Float;
            if (parameterType == double.class) return arg instanceof Double;
            if (parameterType == char.class) return arg instanceof Character;
            return false;
        }
        return parameterType.isInstance(arg);
    }

    /**
     * Each call looks up getHandle, the connection field and a matching send method afresh; the
     * first one-argument send whose parameter accepts the packet's class is used.
     */
    private void send(Player player, Object packet) throws Exception {
        Method getHandleMethod = findMethod(player.getClass(), "getHandle", 0);
        if (getHandleMethod == null) {
            throw new NoSuchMethodException("CraftPlayer#getHandle");
        }
        getHandleMethod.setAccessible(true);
        Object serverPlayer = getHandleMethod.invoke(player);

        Field connectionField = findField(serverPlayer.getClass(), "connection");
        if (connectionField == null) {
            throw new NoSuchFieldException("ServerPlayer#connection");
        }
        connectionField.setAccessible(true);
        Object connection = connectionField.get(serverPlayer);

        Method sendMethod = null;
        for (Method method : allMethods(connection.getClass())) {
            if (method.getName().equals("send") && method.getParameterCount() == 1) {
                Class<?> parameterType = method.getParameterTypes()[0];
                if (parameterType.isAssignableFrom(packet.getClass())) {
                    sendMethod = method;
                    break;
                }
            }
        }
        if (sendMethod == null) {
            throw new NoSuchMethodException("ServerGamePacketListenerImpl#send(Packet)");
        }
        sendMethod.setAccessible(true);
        sendMethod.invoke(connection, packet);
    }

    /**
     * Copies through the tag's own copy method, so the cached value is separate from the one
     * inside the packet.
     */
    private Object copyTag(Object tag) throws Exception {
        return invokeNoArg(tag, "copy");
    }

    private boolean isTagEmpty(Object tag) throws Exception {
        Object result = invokeNoArg(tag, "isEmpty");
        return Boolean.TRUE.equals(result);
    }

    private void removeTagKey(Object tag, String key) throws Exception {
        Method removeMethod = findCompatibleMethod(tag.getClass(), "remove", String.class);
        if (removeMethod == null) {
            return;
        }
        removeMethod.setAccessible(true);
        removeMethod.invoke(tag, key);
    }

    /**
     * Uses the first put(String, X) where X accepts the value's runtime class; throws when none
     * does.
     */
    private void putTag(Object tag, String key, Object value) throws Exception {
        Method putMethod = null;
        for (Method method : allMethods(tag.getClass())) {
            if (!method.getName().equals("put") || method.getParameterCount() != 2) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters[0] != String.class) {
                continue;
            }
            if (parameters[1].isAssignableFrom(value.getClass())) {
                putMethod = method;
                break;
            }
        }
        if (putMethod == null) {
            throw new NoSuchMethodException("CompoundTag#put(String, Tag)");
        }
        putMethod.setAccessible(true);
        putMethod.invoke(tag, key, value);
    }

    /**
     * Takes the first zero-argument method of that name from allMethods, makes it accessible, and
     * invokes it; a null target fails with NullPointerException before any lookup.
     */
    private Object invokeNoArg(Object target, String methodName) throws Exception {
        Method method = findMethod(target.getClass(), methodName, 0);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "#" + methodName + "()");
        }
        method.setAccessible(true);
        return method.invoke(target);
    }

    private Method findCompatibleMethod(Class<?> clazz, String name, Class<?> argumentType) {
        for (Method method : allMethods(clazz)) {
            if (!method.getName().equals(name) || method.getParameterCount() != 1) {
                continue;
            }
            if (method.getParameterTypes()[0].isAssignableFrom(argumentType)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Returns the first method with that name and parameter count. Because allMethods lists the
     * runtime class first, a subclass override is found before the method it overrides.
     */
    private Method findMethod(Class<?> clazz, String name, int parameterCount) {
        for (Method method : allMethods(clazz)) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        return null;
    }

    /**
     * Gathers declared methods of every class from the given one up to Object, private ones
     * included, then appends public methods from getMethods not already present, which adds
     * inherited interface methods. An overridden method appears once for each class that declares
     * it.
     */
    private List<Method> allMethods(Class<?> clazz) {
        List<Method> methods = new ArrayList<>();
        Class<?> current = clazz;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                methods.add(method);
            }
            current = current.getSuperclass();
        }
        for (Method method : clazz.getMethods()) {
            if (!methods.contains(method)) {
                methods.add(method);
            }
        }
        return methods;
    }

    /**
     * Walks superclasses only, so fields declared on interfaces are never found.
     */
    private Field findField(Class<?> clazz, String name) {
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Logs a one-line warning with the root cause's class and message; the full stack trace is
     * printed only in debug mode.
     */
    private void logBridgeError(String action, Throwable throwable) {
        getLogger().warning("PeekBridge error while " + action + ": " + rootMessage(throwable));
        if (debug) {
            throwable.printStackTrace();
        }
    }

    /**
     * Follows getCause to the deepest throwable. For example, an InvocationTargetException
     * wrapping a NullPointerException with no message yields "NullPointerException".
     */
    private String rootMessage(Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        String message = cause.getMessage();
        return cause.getClass().getSimpleName() + (message == null ? "" : ": " + message);
    }

    /**
     * Pairs a box position with the tag placed in its packet and the packet itself; callers cache
     * copyTag of the tag, not the tag itself.
     */
    private static final class ShulkerData {
        final BlockKey key;
        final Object tag;
        final Object packet;

        ShulkerData(BlockKey key, Object tag, Object packet) {
            this.key = key;
            this.tag = tag;
            this.packet = packet;
        }
    }

    /**
     * Value key over world UID and chunk coordinates; equals and hashCode cover all three fields
     * so the key works in trackedChunks.
     */
    private static final class ChunkKey {
        final UUID worldId;
        final int x;
        final int z;

        ChunkKey(UUID worldId, int x, int z) {
            this.worldId = worldId;
            this.x = x;
            this.z = z;
        }

        static ChunkKey of(Chunk chunk) {
            return new ChunkKey(chunk.getWorld().getUID(), chunk.getX(), chunk.getZ());
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (!(object instanceof ChunkKey that)) return false;
            return x == that.x && z == that.z && worldId.equals(that.worldId);
        }

        @Override
        public int hashCode() {
            int result = worldId.hashCode();
            result = 31 * result + x;
            result = 31 * result + z;
            return result;
        }
    }

    /**
     * Value key for one block position within a world, used in lastSentData and in the per-scan
     * set of found boxes.
     */
    private static final class BlockKey {
        final UUID worldId;
        final int x;
        final int y;
        final int z;

        BlockKey(UUID worldId, int x, int y, int z) {
            this.worldId = worldId;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        static BlockKey of(Chunk chunk, BlockState state) {
            return new BlockKey(chunk.getWorld().getUID(), state.getX(), state.getY(), state.getZ());
        }

        /**
         * An arithmetic shift by 4 is floor division by 16, so negative coordinates land in the
         * correct chunk: x = -1 gives chunk -1 and x = 31 gives chunk 1.
         */
        boolean isIn(ChunkKey chunkKey) {
            return worldId.equals(chunkKey.worldId)
                && (x >> 4) == chunkKey.x
                && (z >> 4) == chunkKey.z;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (!(object instanceof BlockKey that)) return false;
            return x == that.x
                && y == that.y
                && z == that.z
                && worldId.equals(that.worldId);
        }

        @Override
        public int hashCode() {
            int result = worldId.hashCode();
            result = 31 * result + x;
            result = 31 * result + y;
            result = 31 * result + z;
            return result;
        }
    }
}
