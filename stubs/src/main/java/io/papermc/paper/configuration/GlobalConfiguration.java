// Stand-in for Paper's GlobalConfiguration (not Paper): only the oversized item component sanitizer's dontSanitize set,
// which ServerGamePacketListenerImpl reads when it delivers entity data. CraftServer sets it when it starts.
package io.papermc.paper.configuration;

import java.util.Set;

public class GlobalConfiguration {
    private static GlobalConfiguration instance;

    public UnsupportedSettings unsupportedSettings = new UnsupportedSettings();

    public static GlobalConfiguration get() {
        return instance;
    }

    public static void set(GlobalConfiguration configuration) {
        instance = configuration;
    }

    public static class UnsupportedSettings {
        public AssetOversizedItemComponentSanitizerConfiguration oversizedItemComponentSanitizer =
            new AssetOversizedItemComponentSanitizerConfiguration(Set.of());
    }

    public record AssetOversizedItemComponentSanitizerConfiguration(Set<Object> dontSanitize) {
    }
}
