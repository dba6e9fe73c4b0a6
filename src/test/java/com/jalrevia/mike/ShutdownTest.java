package com.jalrevia.mike;

import static com.jalrevia.mike.MIKETest.awaitReply;
import static com.jalrevia.mike.MIKETest.listenToSpeaker;
import static com.jalrevia.mike.MIKETest.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Starts MIKE with the README's start command, in a process of its own, and shuts it down by
 * voice, or starts it on a display that has no system tray. Runs in a JVM of its own, after
 * MIKETest, so no other Brain is listening.
 */
class ShutdownTest
{
    /** Starts MIKE with the README's start command on the given display. */
    private static Process start(String display) throws Exception
    {
        ProcessBuilder start = new ProcessBuilder("stubs/run", "mvn", "-q", "compile", "exec:java")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD);
        start.environment().put("DISPLAY", display);
        return start.start();
    }

    @Test
    void shutDownEndsTheProgramOnlyWhenConfirmed() throws Exception
    {
        long started = System.currentTimeMillis();
        Process speaker = listenToSpeaker();
        Process mike = start(System.getenv("DISPLAY"));
        try {
            awaitReply(started, 180_000, "speak");
            for(String phrase : new String[] { "hello mike", "shut down mike", "cancel mike", "shut down mike" })
            {
                say(phrase);
                awaitReply(System.currentTimeMillis(), 30_000, "a reply to " + phrase);
            }
            assertTrue(mike.isAlive());
            say("yes mike");
            awaitReply(System.currentTimeMillis(), 30_000, "see ya");
            assertTrue(mike.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, mike.exitValue());
        } finally {
            mike.descendants().forEach(ProcessHandle::destroy);
            mike.destroy();
            speaker.destroy();
        }
    }

    @Test
    void startsOnADesktopWithoutSystemTray() throws Exception
    {
        long started = System.currentTimeMillis();
        Process display = new ProcessBuilder("Xvfb", ":78", "-nolisten", "tcp").start();
        Process speaker = listenToSpeaker();
        Process mike = start(":78");
        try {
            awaitReply(started, 180_000, "speak");
            say("hello mike");
            awaitReply(System.currentTimeMillis(), 30_000, "welcome back my friend");
        } finally {
            mike.descendants().forEach(ProcessHandle::destroy);
            mike.destroy();
            speaker.destroy();
            display.destroy();
        }
    }
}
