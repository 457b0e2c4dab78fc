package com.ca.client.cache2;

import com.ca.Main;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static com.ca.client.cache2.FakeServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The root of this test is the class folder, as the launcher's is the folder of its jar.
 */
class InstanceHandoffTest {

    @Test
    void secondStartHandsItsArgumentsToTheRunningProcessThenRestartIsRefused() throws Exception {
        InstanceManager manager = new InstanceManager();
        int port = manager.startServer();
        File root = FileSystemInstallationConnector.getClientRoot();
        assertEquals(String.valueOf(port), Files.readString(new File(root, "temp/.port").toPath()));

        Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName(), "launcher.sh").inheritIO().start();
        assertEquals(0, second.waitFor());
        await(() -> manager.instances.size() == 1);

        // with a second window open the restart would end it too
        manager.registerInstance(new LauncherInstance(manager, null, null));
        assertThrows(CacheBlockedException.class, () -> manager.restartApplication(new String[] {"launcher.sh"}));
        manager.stop();
        // the class folder goes into the jar: leave no installation folders in it
        for (String folder : new String[] {"cache", "instances", "temp"}) {
            try (Stream<Path> files = Files.walk(new File(root, folder).toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }
}
