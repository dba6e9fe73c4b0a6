package com.jalrevia.mike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.SystemTray;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs MIKE as MIKE.main joins it, on the stand-in devices of stubs/run, speaks to it with
 * stubs/say and reads the chat window. One program is shared, so the tests run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MIKETest
{
    private static Frame frame;
    private static JTextArea chat;

    @BeforeAll
    static void start() throws Exception
    {
        Thread program = new Thread(() -> {
            try {
                MIKE.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        program.setDaemon(true);
        program.start();
        long end = System.currentTimeMillis() + 120_000;
        while(chat == null && System.currentTimeMillis() < end)
        {
            for(Frame f : Frame.getFrames())
                if("M.I.K.E.".equals(f.getTitle()))
                {
                    frame = f;
                    chat = find(f);
                }
            Thread.sleep(200);
        }
    }

    private static JTextArea find(Container container)
    {
        for(Component c : container.getComponents())
        {
            if(c instanceof JTextArea) return (JTextArea) c;
            if(c instanceof Container && find((Container) c) != null) return find((Container) c);
        }
        return null;
    }

    static void say(String phrase) throws Exception
    {
        assertEquals(0, new ProcessBuilder("stubs/say", phrase).inheritIO().start().waitFor());
    }

    /** Waits until the chat ends with these lines, and fails if it does not within a while. */
    static void expectChat(String... lines) throws Exception
    {
        StringBuilder tail = new StringBuilder();
        for(int i = 0; i < lines.length; i += 2)
            tail.append(" ME: ").append(lines[i]).append("\n MIKE: ").append(lines[i + 1]).append("\n");
        long end = System.currentTimeMillis() + 30_000;
        while(!chat.getText().endsWith(tail.toString()) && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(chat.getText().endsWith(tail.toString()), "chat was:\n" + chat.getText());
    }

    static void sayAndExpect(String phrase, String reply) throws Exception
    {
        say(phrase);
        expectChat(phrase, reply);
    }

    @Test @Order(1)
    void startsWithChatHiddenBehindTrayIcon() throws Exception
    {
        expectChat("start", "speak");
        assertFalse(frame.isVisible());
        assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
    }

    @Test @Order(2)
    void standbyDropsAllButGreeting() throws Exception
    {
        say("greet oscar");
        sayAndExpect("hello mike", "welcome back my friend");
        assertFalse(chat.getText().contains("greet oscar"));
    }

    @Test @Order(3)
    void smallTalk() throws Exception
    {
        sayAndExpect("hello mike", "hello my friend");
        sayAndExpect("greet nora", "hello cutie pie");
    }

    @Test @Order(4)
    void repliesAreSpokenOnTheSpeaker() throws Exception
    {
        File recording = File.createTempFile("speaker", ".raw");
        recording.deleteOnExit();
        Process recorder = new ProcessBuilder("parec", "-d", "speaker.monitor", "--raw",
                "--rate=16000", "--channels=1", "--format=s16le").redirectOutput(recording).start();
        sayAndExpect("good job", "thanks");
        recorder.destroy();
        recorder.waitFor();
        ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(recording.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        while(samples.remaining() >= 2)
            peak = Math.max(peak, Math.abs(samples.getShort()));
        assertTrue(peak > 3000, "peak on the speaker: " + peak);
    }

    @Test @Order(5)
    void earHearsSentencesInLowerCase() throws Exception
    {
        Ear ear = new Ear();
        say("yes mike");
        assertEquals("yes mike", ear.getLastSentence());
    }

    @Test @Order(6)
    void chatOpensAndClosesToTheTray() throws Exception
    {
        sayAndExpect("open chat", "chat opened");
        assertTrue(frame.isVisible());
        assertEquals(0, SystemTray.getSystemTray().getTrayIcons().length);
        sayAndExpect("close chat", "chat closed");
        assertFalse(frame.isVisible());
        assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
    }

    @Test @Order(7)
    void byeByeGoesBackToStandby() throws Exception
    {
        sayAndExpect("bye bye mike", "sleep well honey bell");
        sayAndExpect("hello mike", "welcome back my friend");
    }

    @Test @Order(8)
    void confirmedCommandsCallWindowsOnlyOnYes() throws Exception
    {
        Path log = Path.of("stubs/windows.log");
        Files.deleteIfExists(log);
        sayAndExpect("open fire fox", "do you want me to open fire fox?");
        sayAndExpect("cancel mike", "canceled");
        sayAndExpect("open chrome", "do you want me to open chrome?");
        sayAndExpect("yes mike", "opened chrome");
        sayAndExpect("open the explorer", "do you want me to open the explorer?");
        sayAndExpect("yes mike", "opened the explorer");
        List<String> expected = List.of("cmd /c start chrome http://www.google.com",
                "file-manager " + Path.of("C:\\").toAbsolutePath());
        long end = System.currentTimeMillis() + 10_000;
        while(!(Files.exists(log) && Files.readAllLines(log).size() >= 2) && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertEquals(expected, Files.readAllLines(log));
    }
}
