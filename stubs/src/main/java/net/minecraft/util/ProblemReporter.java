// Stand-in for Minecraft's ProblemReporter (not Minecraft's code): the stand-in's saving reports no problems, so its
// collector has nothing to log when it closes.
package net.minecraft.util;

import org.slf4j.Logger;

public interface ProblemReporter {
    final class ScopedCollector implements ProblemReporter, AutoCloseable {
        public ScopedCollector(String path, Logger logger) {
        }

        @Override
        public void close() {
        }
    }
}
