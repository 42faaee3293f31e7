// Stand-in for Minecraft's ServerGamePacketListenerImpl (not Minecraft's code): prints each packet that reaches the
// player's client on the console. Like Paper, it strips container contents from the item stacks in entity data unless
// the oversized item component sanitizer's dontSanitize set holds DataComponents.CONTAINER.
package net.minecraft.server.network;

import java.io.PrintStream;

import io.papermc.paper.configuration.GlobalConfiguration;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;

public final class ServerGamePacketListenerImpl {
    private final String playerName;
    private final PrintStream console;

    public ServerGamePacketListenerImpl(String playerName, PrintStream console) {
        this.playerName = playerName;
        this.console = console;
    }

    public void send(Packet packet) {
        if (packet instanceof ClientboundSetEntityDataPacket entityData && !GlobalConfiguration.get().unsupportedSettings
                .oversizedItemComponentSanitizer.dontSanitize().contains(DataComponents.CONTAINER)) {
            packet = entityData.without(DataComponents.CONTAINER);
        }
        console.println(playerName + " <- " + packet.getClass().getSimpleName() + " " + packet);
    }
}
