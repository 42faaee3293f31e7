/*
 * Runs the plugin end to end: each test writes an optional config.yml in a fresh temp folder,
 * builds a CraftServer there, loads the compiled plugin from target/classes, enables it and feeds
 * console commands such as join, see, place, set, drop and tick. Logs and every packet a player is
 * sent share one in-memory buffer, each packet printed as "name <- Packet ...". run hands that
 * buffer back and clears it, so each assertion sees only the output of its own commands.
 */
package com.renlatro.peekbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.papermc.paper.configuration.GlobalConfiguration;

/** Each test loads the plugin through plugin.yml on the stand-in server and drives it with console commands. */
class PeekBridgePluginTest {
    /**
     * Expected packet lines add "x,y,z " and the block entity's tag after this prefix.
     */
    private static final String BOX = "ClientboundBlockEntityDataPacket ";

    /**
     * Server root for one test; load writes config.yml under plugins/PeekBridge inside it.
     */
    @TempDir
    File folder;

    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private CraftServer server;
    private JavaPlugin plugin;

    /** Loads the plugin with that config.yml (or the default one when null), not yet enabled. */
    private void load(String config) throws Exception {
        // With null nothing is written, so the config.yml that the first test reads must come from
        // enabling the plugin.
        if (config != null) {
            File data = new File(folder, "plugins/PeekBridge");
            data.mkdirs();
            Files.writeString(new File(data, "config.yml").toPath(), config);
        }
        // Autoflush is on, so each println reaches the buffer before run reads it.
        server = new CraftServer(folder, new PrintStream(console, true));
        // The plugin is not enabled yet, so a test can alter server state first, as the
        // enable-failure test does.
        plugin = server.load(new File("target/classes"));
    }

    private List<String> start(String config, String... commands) throws Exception {
        load(config);
        server.enablePlugins();
        return run(commands);
    }

    /** Runs the commands and returns the console lines printed since the last run (or since the server started). */
    private List<String> run(String... commands) {
        for (String command : commands) {
            server.command(command);
        }
        // The buffer is read before it is reset, so no printed line is lost between runs.
        List<String> lines = console.toString().lines().toList();
        console.reset();
        return lines;
    }

    private static List<String> received(String player, List<String> lines) {
        // The " <- " suffix also keeps out log lines and longer player names that start with the
        // same letters.
        return lines.stream().filter(line -> line.startsWith(player + " <- ")).toList();
    }

    @Test
    void enableWritesTheDefaultConfigLiftsTheSanitizerAndLogs() throws Exception {
        List<String> log = start(null);
        assertTrue(Files.readString(new File(folder, "plugins/PeekBridge/config.yml").toPath()).contains("scan-interval-ticks: 10"));
        assertTrue(log.contains("[INFO] [PeekBridge] Allowed minecraft:container through Paper's oversized item sanitizer for Peek dropped-item rendering."));
        assertTrue(log.get(log.size() - 1).startsWith("[INFO] [PeekBridge] PeekBridge 1.0.4-test enabled."));
    }

    @Test
    void enableFailureDisablesThePluginWithNoTimers() throws Exception {
        load(null);
        // Clears the configuration the server set up, so enabling fails; the 30 ticks after that
        // show nothing is still sending.
        GlobalConfiguration.set(null);
        server.enablePlugins();
        assertFalse(plugin.isEnabled());
        assertTrue(console.toString().contains("could not initialize its Paper 26.2 bridge"));
        assertEquals(List.of(), received("alice", run("join alice", "see alice 0 0", "place alice 1 64 1 SHULKER_BOX", "tick 30")));
    }

    @Test
    void aChunkSeenSendsEachBoxAndAnEmptyBoxWithEmptyItems() throws Exception {
        // Box 2 arrives with an empty Items list, though its own save writes no Items when every
        // slot is empty. Seeing the chunk sends nothing at once; both boxes follow on the next
        // tick.
        start(null, "join alice", "place alice 1 64 1 SHULKER_BOX", "set 1 64 1 0 diamond 12", "place alice 2 64 2 RED_SHULKER_BOX", "tick 10");
        assertEquals(List.of(), received("alice", run("see alice 0 0")));
        assertEquals(List.of("alice <- " + BOX + "1,64,1 {Items:[{Slot:0,id:\"diamond\",count:12}]}", "alice <- " + BOX + "2,64,2 {Items:[]}"),
            received("alice", run("tick")));
    }

    @Test
    void joinSendsTheSeenChunksAtFiveAndTwentyFiveTicks() throws Exception {
        // After the tick inside start, alice sees chunks 0,0 and 1,0 (17 >> 4 is 1). Ticks 2 to 4
        // bring nothing, tick 5 brings both boxes, ticks 6 to 24 bring nothing, and tick 25 brings
        // both again.
        start(null, "join bob", "place bob 1 64 1 SHULKER_BOX", "place bob 17 64 1 SHULKER_BOX", "tick 10",
            "join alice", "see alice 0 0", "see alice 1 0", "tick");
        assertEquals(List.of(), received("alice", run("tick 3")));
        assertEquals(2, received("alice", run("tick")).size());
        assertEquals(List.of(), received("alice", run("tick 19")));
        assertEquals(2, received("alice", run("tick")).size());
    }

    @Test
    void startUpPassAfterAReloadSendsWhatPlayersSee() throws Exception {
        start(null, "join alice", "see alice 0 0", "place alice 1 64 1 SHULKER_BOX", "tick 30");
        // The second enable finds minecraft:container still exempt from the first enable, hence
        // the already-disabled log line.
        List<String> lines = run("reload", "tick");
        assertEquals(List.of("alice <- " + BOX + "1,64,1 {Items:[]}"), received("alice", lines));
        assertTrue(lines.contains("[INFO] [PeekBridge] Paper minecraft:container packet sanitization is already disabled; dropped Peek previews can receive contents."));
    }

    @Test
    void aPlacedBoxGoesToEveryReceiverAtTwoAndTenTicks() throws Exception {
        start(null, "join alice", "join bob", "see alice 0 0", "see bob 0 0", "tick 30");
        List<String> sent = List.of("alice <- " + BOX + "3,64,5 {Items:[]}", "bob <- " + BOX + "3,64,5 {Items:[]}");
        // The whole output is compared here, so any extra packet or log line fails the test. After
        // placing, ticks 1 and 3 to 9 stay silent.
        assertEquals(List.of(), run("place alice 3 64 5 SHULKER_BOX", "tick"));
        assertEquals(sent, run("tick"));
        assertEquals(List.of(), run("tick 7"));
        assertEquals(sent, run("tick"));
    }

    @Test
    void scanSendsChangedBoxesOnlyAndForgetsRemovedOnes() throws Exception {
        start(null, "join alice", "see alice 0 0", "place alice 1 64 1 SHULKER_BOX", "place alice 2 64 2 SHULKER_BOX", "tick 30");
        // start leaves the server at tick 30, so this run reaches the scan at tick 40; the
        // unchanged box 2 is not sent again.
        assertEquals(List.of("alice <- " + BOX + "1,64,1 {Items:[{Slot:0,id:\"diamond\",count:1}]}"),
            run("set 1 64 1 0 diamond 1", "tick 10"));
        assertEquals(List.of(), run("tick 10"));
        // The scan at tick 60 forgets the broken box; at tick 70 it sends the new one before the placement's own sends.
        assertEquals(List.of(), run("break 2 64 2", "tick 19"));
        assertEquals(List.of("alice <- " + BOX + "2,64,2 {Items:[]}"), run("place alice 2 64 2 SHULKER_BOX", "tick"));
        // Bob's first sight of the chunk between two scans does not hide its change from alice.
        assertTrue(received("alice", run("join bob", "set 1 64 1 0 diamond 2", "see bob 0 0", "tick 10"))
            .contains("alice <- " + BOX + "1,64,1 {Items:[{Slot:0,id:\"diamond\",count:2}]}"));
    }

    @Test
    void aChunkNoLongerSeenIsDroppedOnlyWhenNoReceiverSeesIt() throws Exception {
        // Alice stops seeing the chunk at tick 30 and the box changes at 31, so the scan at tick
        // 40 sends the change to bob alone.
        start("chunk-load-delay-ticks: 100\n", "join alice", "join bob", "see alice 0 0", "see bob 0 0",
            "place alice 1 64 1 SHULKER_BOX", "tick 30");
        List<String> lines = run("unsee alice 0 0", "tick", "set 1 64 1 0 diamond 1", "tick 9");
        assertEquals(List.of(), received("alice", lines));
        assertEquals(1, received("bob", lines).size());
        // Dropped with its cache, so the scan sends the unchanged box again once bob sees the chunk anew.
        assertEquals(1, received("bob", run("unsee bob 0 0", "tick", "see bob 0 0", "tick 9")).size());
    }

    @Test
    void droppedShulkersGoToTrackersWithTheirContentsAndOtherItemsAreIgnored() throws Exception {
        start(null, "join alice", "join bob", "see alice 0 0", "see bob 0 0", "tick 30");
        // The container component shows here only because enabling exempted minecraft:container;
        // otherwise the connection strips it from the stack.
        String stack = " <- ClientboundSetEntityDataPacket 1 [red_shulker_box x1 {minecraft:container=[diamond x12]}]";
        List<String> sent = List.of("alice" + stack, "bob" + stack);
        assertEquals(List.of("spawned item entity 1"), run("drop 1 64 1 RED_SHULKER_BOX diamond 12"));
        // The stack goes to both trackers 1 and 4 ticks after the drop, with nothing at ticks 2
        // and 3.
        assertEquals(sent, run("tick"));
        assertEquals(List.of(), run("tick 2"));
        assertEquals(sent, run("tick"));
        // A player who starts tracking the entity later still gets the stack on the next tick.
        assertEquals(List.of("carol" + stack), run("join carol", "track carol 1", "tick"));
        assertEquals(List.of("spawned item entity 2"), run("drop 1 64 1 STONE", "tick 5"));
    }

    @Test
    void withRequirePermissionOnlyHoldersOfTheNodeReceive() throws Exception {
        // bob holds only peekbridge.receive, not the configured node, so only alice gets the
        // placement's send at tick 2.
        start("require-permission: true\npermission: peek.see\n", "join alice peek.see", "join bob peekbridge.receive",
            "see alice 0 0", "see bob 0 0", "tick 30");
        assertEquals(List.of("alice <- " + BOX + "1,64,1 {Items:[]}"), run("place alice 1 64 1 SHULKER_BOX", "tick 2"));
    }

    @Test
    void settingsAreClampedAndABlankPermissionFallsBack() throws Exception {
        // The zero interval is raised so that scans run every tick, as the two changes one tick
        // apart below each show. The blank permission gives way to peekbridge.receive, which only
        // alice holds.
        start("scan-interval-ticks: 0\nrequire-permission: true\npermission: ' '\n",
            "join alice peekbridge.receive", "join bob", "see alice 0 0", "see bob 0 0", "place alice 1 64 1 SHULKER_BOX", "tick 30");
        assertEquals(List.of("alice <- " + BOX + "1,64,1 {Items:[{Slot:0,id:\"diamond\",count:1}]}"), run("set 1 64 1 0 diamond 1", "tick"));
        assertEquals(1, run("set 1 64 1 0 diamond 2", "tick").size());
    }

    @Test
    void debugLogsEachSend() throws Exception {
        List<String> lines = start("debug: true\n", "join alice", "see alice 0 0", "place alice 1 64 1 SHULKER_BOX", "tick 2");
        assertTrue(lines.contains("[INFO] [PeekBridge] Sent 1 shulker preview update(s) to alice for chunk 0,0"));
        assertTrue(lines.contains("[INFO] [PeekBridge] Reasserted placed shulker preview at 1,64,1 for 1 player(s)"));
    }

    @Test
    void disableClearsTheTrackedChunksAndTheCache() throws Exception {
        start(null, "join alice", "see alice 0 0", "place alice 1 64 1 SHULKER_BOX", "tick 30");
        // state reads the plugin's private fields by reflection; both hold entries once a box has
        // been sent.
        assertFalse(state("trackedChunks").isEmpty());
        assertFalse(state("lastSentData").isEmpty());
        server.pluginManager.disablePlugin(plugin);
        assertTrue(state("trackedChunks").isEmpty());
        assertTrue(state("lastSentData").isEmpty());
    }

    private Collection<?> state(String name) throws Exception {
        // A renamed field throws NoSuchFieldException here; a Map counts by its keys, and anything
        // else must be a Collection.
        Field field = PeekBridgePlugin.class.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(plugin);
        return value instanceof Map<?, ?> map ? map.keySet() : (Collection<?>) value;
    }
}
