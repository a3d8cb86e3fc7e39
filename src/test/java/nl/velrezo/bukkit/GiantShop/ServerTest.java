/*
 * The base class for the tests: each test gets a fresh plug-in folder, collects the "Minecraft"
 * log into a buffer, and drives a stub server line by line. The stub's output goes into a byte
 * buffer that run clears and returns. Call config before start, because start loads and enables
 * the plug-in, which reads config.yml.
 */
package nl.velrezo.bukkit.GiantShop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.util.config.Configuration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs GiantShop as the stand-in server loads it, and drives it with console lines.
 */
abstract class ServerTest {
    /**
     * JUnit gives each test a new empty folder, so neither config.yml nor the database carries
     * over between tests.
     */
    @TempDir
    File dir;
    final StringBuilder log = new StringBuilder();
    private final Handler logHandler = new Handler() {
        public void publish(LogRecord record) { log.append(record.getMessage()).append('\n'); }
        public void flush() { }
        public void close() { }
    };
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void captureLog() {
        Logger.getLogger("Minecraft").addHandler(logHandler);
    }

    @AfterEach
    void stop() {
        // Stopping disables the plug-in so that onDisable closes the database. The null check
        // covers a test that never started the server.
        if (server != null) server.line("stop");
        Logger.getLogger("Minecraft").removeHandler(logHandler);
    }

    File data(String name) {
        return new File(dir, "plugins/GiantShop/" + name);
    }

    /** Sets config.yml nodes below GiantShop., given as path, value, path, value, ... */
    void config(Object... nodes) {
        // The existing file is loaded first, so successive config calls add up. Every path is
        // placed under "GiantShop.", so "Global.name" becomes GiantShop.Global.name.
        Configuration config = new Configuration(data("config.yml"));
        config.load();
        for (int i = 0; i < nodes.length; i += 2) config.setProperty("GiantShop." + nodes[i], nodes[i + 1]);
        config.save();
    }

    void start() throws Exception {
        // Autoflush is on, so every println from the server lands in out before run reads it.
        server = new Server(new File(dir, "plugins"), new PrintStream(out, true, StandardCharsets.UTF_8));
        server.load();
    }

    void restart() throws Exception {
        // The new load gets a class loader of its own, so the plug-in's statics start afresh and
        // only the config file and database persist.
        server.line("stop");
        start();
    }

    /** Runs the console lines and gives what they printed. */
    String run(String... lines) {
        // Clearing the buffer means the returned text holds only what these lines printed.
        out.reset();
        for (String line : lines) server.line(line);
        return out.toString(StandardCharsets.UTF_8);
    }
}
