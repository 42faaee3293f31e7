// Stand-in for Minecraft's SynchedEntityData (not Minecraft's code): only its DataValue, an accessor id and a value.
package net.minecraft.network.syncher;

public final class SynchedEntityData {
    public record DataValue(int id, Object value) {
        public static DataValue create(int accessor, Object value) {
            return new DataValue(accessor, value);
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
