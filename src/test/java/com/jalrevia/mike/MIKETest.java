/*
 * Integration tests that start the assistant once on a daemon thread, speak to it by running
 * stubs/say, and check its replies by reading the chat window's text area or, in one test, by
 * listening to the speaker's audio. The frame and text area are found once by start and shared as
 * static fields, and a background listener thread updates lastLoud for awaitReply. Each test
 * assumes the conversation state left by the one before it, such as standby or awake, so the
 * declared order matters.
 */
package com.jalrevia.mike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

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
    /**
     * The window titled "M.I.K.E."; it is set by start's polling loop.
     */
    private static Frame frame;
    /**
     * The first text area found in the frame; expectChat matches against its text.
     */
    private static JTextArea chat;

    @BeforeAll
    static void start() throws Exception
    {
        // Listened to from the start: a recorder started later, with MIKE running, now and then
        // heard none of its replies.
        listenToSpeaker();
        // The lambda wraps main's checked exceptions because a Runnable cannot throw them.
        Thread program = new Thread(() -> {
            try {
                MIKE.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread lets the test JVM exit even though main keeps running.
        program.setDaemon(true);
        program.start();
        // This polls every 100 ms for up to 120 s until a frame with that title holds a text area.
        waitUntil(120_000, () -> {
            for(Frame f : Frame.getFrames())
                if("M.I.K.E.".equals(f.getTitle()))
                {
                    frame = f;
                    chat = find(f);
                }
            return chat != null;
        });
    }

    /**
     * The search is depth-first in component order and returns the first JTextArea; it yields null
     * when none is nested.
     */
    private static JTextArea find(Container container)
    {
        for(Component c : container.getComponents())
        {
            if(c instanceof JTextArea) return (JTextArea) c;
            JTextArea found = c instanceof Container ? find((Container) c) : null;
            if(found != null) return found;
        }
        return null;
    }

    static void say(String phrase) throws Exception
    {
        // The phrase is passed as one argument with shared stdout and stderr; the call blocks
        // until stubs/say exits and fails unless it returns 0.
        assertEquals(0, new ProcessBuilder("stubs/say", phrase).inheritIO().start().waitFor());
    }

    /** Waits until the chat ends with these lines, and fails if it does not within a while. */
    static void expectChat(String... lines) throws Exception
    {
        StringBuilder tail = new StringBuilder();
        // Lines alternate between ME and MIKE: ("hello mike", "hello my friend") becomes " ME:
        // hello mike\n MIKE: hello my friend\n"; an odd count makes lines[i + 1] throw.
        for(int i = 0; i < lines.length; i += 2)
            tail.append(" ME: ").append(lines[i]).append("\n MIKE: ").append(lines[i + 1]).append("\n");
        waitUntil(30_000, () -> chat.getText().endsWith(tail.toString()));
        // The check is repeated because waitUntil returns silently on timeout; the message shows
        // the whole chat.
        assertTrue(chat.getText().endsWith(tail.toString()), "chat was:\n" + chat.getText());
    }

    static void waitUntil(long millis, BooleanSupplier condition) throws Exception
    {
        // The condition is tested before each 100 ms sleep, so the wait ends once it holds or the
        // deadline passes, and it never throws.
        long end = System.currentTimeMillis() + millis;
        while(!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(100);
    }

    /** When a loud sample was last heard on the stand-in speaker, where Mouth speaks. */
    static volatile long lastLoud;

    /** Listens to the stand-in speaker until the returned recorder is destroyed. */
    static Process listenToSpeaker() throws Exception
    {
        // This records the monitor of the speaker sink as raw 16 kHz mono signed 16-bit
        // little-endian samples.
        Process speaker = new ProcessBuilder("parec", "-d", "speaker.monitor", "--raw", "--rate=16000",
                "--channels=1", "--format=s16le").start();
        Thread listener = new Thread(() -> {
            try(DataInputStream in = new DataInputStream(speaker.getInputStream())) {
                // readShort is big-endian, so the bytes are swapped: bytes B8 0B read as 0xB80B
                // and become 0x0BB8 = 3000, which is not above the threshold.
                while(true)
                    if(Math.abs(Short.reverseBytes(in.readShort())) > 3000)
                        lastLoud = System.currentTimeMillis();
            } catch (IOException e) {
                // the recorder was destroyed
            }
        });
        listener.setDaemon(true);
        listener.start();
        return speaker;
    }

    /** Waits until MIKE is heard after the given time and has then been quiet for half a second. */
    static void awaitReply(long since, long millis, String what) throws Exception
    {
        // The wait needs sound after since that has then stopped for 500 ms, so it waits for the
        // end of a reply and not just its start.
        waitUntil(millis, () -> lastLoud > since && System.currentTimeMillis() - lastLoud > 500);
        // Only silence after since fails; a reply still sounding at the timeout passes.
        assertTrue(lastLoud > since, "MIKE did not say " + what);
    }

    static void sayAndExpect(String phrase, String reply) throws Exception
    {
        say(phrase);
        expectChat(phrase, reply);
    }

    @Test @Order(1)
    void startsWithChatHiddenBehindTrayIcon() throws Exception
    {
        // The first exchange is the program's own start line; it must start hidden with exactly
        // one tray icon.
        expectChat("start", "speak");
        assertFalse(frame.isVisible());
        assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
    }

    @Test @Order(2)
    void standbyDropsAllButGreeting() throws Exception
    {
        // This phrase is said in standby and must never reach the chat.
        say("greet oscar");
        sayAndExpect("hello mike", "welcome back my friend");
        assertFalse(chat.getText().contains("greet oscar"));
    }

    @Test @Order(3)
    void smallTalk() throws Exception
    {
        // Once awake, the same greeting gets a different reply than from standby.
        sayAndExpect("hello mike", "hello my friend");
        sayAndExpect("greet nora", "hello cutie pie");
    }

    @Test @Order(4)
    void repliesAreSpokenOnTheSpeaker() throws Exception
    {
        say("good job");
        // Taking the time after say returns counts only sound heard after the phrase.
        awaitReply(System.currentTimeMillis(), 30_000, "thanks");
        expectChat("good job", "thanks");
    }

    @Test @Order(5)
    void earHearsSentencesInLowerCase() throws Exception
    {
        // This second recognizer runs in the test JVM beside the program's own and must give the
        // hypothesis in lower case.
        Ear ear = new Ear();
        say("yes mike");
        assertEquals("yes mike", ear.getLastSentence());
    }

    @Test @Order(6)
    void chatOpensAndClosesToTheTray() throws Exception
    {
        sayAndExpect("open chat", "chat opened");
        assertTrue(frame.isVisible());
        // The tray icon is gone while the chat is open and returns on close.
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
        // The log is deleted first so only this test's lines are read back.
        Files.deleteIfExists(log);
        sayAndExpect("open fire fox", "do you want me to open fire fox?");
        // After cancel, nothing for fire fox may appear in the expected log.
        sayAndExpect("cancel mike", "canceled");
        sayAndExpect("open chrome", "do you want me to open chrome?");
        sayAndExpect("yes mike", "opened chrome");
        sayAndExpect("open the explorer", "do you want me to open the explorer?");
        sayAndExpect("yes mike", "opened the explorer");
        // Path.of("C:\\").toAbsolutePath() resolves against the working directory where that name
        // is not absolute.
        List<String> expected = List.of("cmd /c start chrome http://www.google.com",
                "file-manager " + Path.of("C:\\").toAbsolutePath());
        // The file must be longer than the joined lines: with N joined characters it needs at
        // least N + 1 bytes, such as the final newline.
        waitUntil(30_000, () -> log.toFile().length() > String.join("\n", expected).length());
        assertEquals(expected, Files.readAllLines(log));
    }

    @Test @Order(9)
    void keysAndClicksReachTheFocusedWindow() throws Exception
    {
        JTextArea target = new JTextArea();
        AtomicInteger clicks = new AtomicInteger();
        target.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                clicks.incrementAndGet();
            }
        });
        JFrame window = new JFrame("target");
        window.add(target);
        window.setSize(300, 200);
        SwingUtilities.invokeAndWait(() -> window.setVisible(true));
        // Keys sent to the focused window can only reach the target once it owns focus.
        waitUntil(30_000, target::isFocusOwner);
        Point corner = target.getLocationOnScreen();
        // The pointer is placed 150, 100 into the text area so the later click lands on it.
        new Robot().mouseMove(corner.x + 150, corner.y + 100);
        sayAndExpect("press enter", "pressed enter");
        // Enter inserts a newline, which select all then selects.
        assertEquals("\n", target.getText());
        sayAndExpect("select all", "selected all");
        assertEquals("\n", target.getSelectedText());
        sayAndExpect("press mouse", "pressed mouse");
        assertEquals(1, clicks.get());
        // The window is disposed so it does not take focus from the chat in the next test.
        window.dispose();
    }

    @Test @Order(10)
    void minimisedChatHidesInTheTrayAndOpenBringsItBack() throws Exception
    {
        sayAndExpect("open chat", "chat opened");
        // Iconifying runs on the event thread; the program is expected to hide the frame into the
        // tray.
        SwingUtilities.invokeAndWait(() -> frame.setExtendedState(Frame.ICONIFIED));
        waitUntil(30_000, () -> !frame.isVisible());
        assertFalse(frame.isVisible());
        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        assertEquals(1, icons.length);
        PopupMenu menu = icons[0].getPopupMenu();
        // The item labelled "Open" gets an action event dispatched directly; if no label matches,
        // nothing is sent and the waits below time out.
        for(int i = 0; i < menu.getItemCount(); i++)
            if(menu.getItem(i).getLabel().equals("Open"))
                menu.getItem(i).dispatchEvent(new ActionEvent(menu.getItem(i), ActionEvent.ACTION_PERFORMED, "Open"));
        waitUntil(30_000, frame::isVisible);
        assertTrue(frame.isVisible());
        assertEquals(0, SystemTray.getSystemTray().getTrayIcons().length);
    }
}
