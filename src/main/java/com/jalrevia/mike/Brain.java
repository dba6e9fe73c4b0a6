/*
 * Runs the assistant's endless listening loop: each pass takes the latest sentence from the Ear
 * and dispatches it by exact string match. In standby, only a greeting is recognized, and it
 * switches the state to active. In active, conversation() answers small talk, and action() does
 * one of three things: drives the keyboard and mouse through Robot, starts processes, or shows and
 * hides the chat through the Hand. Every reply goes through speak(), which logs to the Hand and
 * voices through the Mouth. The sentence field is shared by all handlers, and confirmation()
 * overwrites it while waiting for an answer.
 */
package com.jalrevia.mike;

import java.awt.Desktop;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

/**
 * The Brain of our Virtual Assistant
 * should take some voice spoken input from the Ear class, 
 * and then perform some category of action based on what's said
 */
public class Brain
{
    /**
     * Only ever "standby" or "active": greeting() moves it to active, and "bye bye mike" in
     * action() moves it back.
     */
    private String state = "standby";
    private final Ear ear;
    private final Hand hand;
    private final Mouth mouth;
    private final Robot robot;
    private final Runtime runtime;
    /**
     * Must be non-null, since both equals() and a string switch throw NullPointerException on
     * null.
     */
    private String sentence;
    
    /**
     * Builds the Robot here, so a Brain cannot exist without a display that allows synthetic
     * input; Robot's constructor raises AWTException or HeadlessException otherwise, and that
     * reaches the caller through throws Exception.
     */
    public Brain(Ear ear, Hand hand, Mouth mouth) throws Exception
    {
        //set up these private variables with client variables
        this.ear=ear;
        this.hand=hand;
        this.mouth=mouth;
        //if we throw an exception, it'll be here
        this.robot = new Robot();
        this.runtime= Runtime.getRuntime();
    }
    /**
     * The heard input is logged as ME before the reply is voiced and logged as MIKE, so the chat
     * shows the exchange in order.
     */
    private void speak(String input, String output)
    {
        hand.write("ME", input);
        mouth.speak(output);
        hand.write("MIKE", output);
    }
    public void think() throws Exception 
    {
        // At launch, logs "start" as the user's line and says "speak" before any sentence is read.
        speak("start", "speak");
        while(true)
        {
        	sentence=ear.getLastSentence();
            // Active runs both dispatchers on the same sentence; their case labels do not overlap,
            // so at most one responds, and an unmatched sentence passes through both silently.
            if(state.equals("standby")) greeting();
            else if(state.equals("active")) 
            {
                conversation();
                action();
            }
        }
    }
    private void greeting()
    {
        if(sentence.equals("hello mike") || sentence.equals("hey mike"))
        {
            speak(sentence, "welcome back my friend");
            state="active";
        }
    }
    private void conversation()
    {
        // Each case only speaks a fixed reply and changes no state; "hello mike" gets this answer
        // only once active, since standby routes it to greeting().
        switch (sentence)
        {
            case "hello mike":
                speak(sentence, "hello my friend");
                break;
            case "greet oscar":
                speak(sentence, "hello oscar");
                break;
            case "greet nora":
                speak(sentence, "hello cutie pie");
                break;
            case "good job":
                speak(sentence, "thanks");
                break;
        }
    }
    private void action() throws IOException
    {
        switch (sentence)
        {
            // Each key is pressed and then released, so the focused window receives one complete
            // keystroke and no key is left held down.
            case "press space":
                robot.keyPress(KeyEvent.VK_SPACE);
                robot.keyRelease(KeyEvent.VK_SPACE);
                speak(sentence, "pressed space");
                break;
            case "press enter":
                robot.keyPress(KeyEvent.VK_ENTER);
                robot.keyRelease(KeyEvent.VK_ENTER);
                speak(sentence, "pressed enter");
                break;
            case "press mouse":
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                speak(sentence, "pressed mouse");
                break;
            case "press delete":
                robot.keyPress(KeyEvent.VK_DELETE);
                robot.keyRelease(KeyEvent.VK_DELETE);
                speak(sentence, "deleted");
                break;
            case "delete mike":
                robot.keyPress(KeyEvent.VK_DELETE);
                robot.keyRelease(KeyEvent.VK_DELETE);
                speak(sentence, "deleted");
                break;
            case "copy mike":
                // The modifier goes down before the letter so the focused window sees Ctrl+C
                // rather than a plain C; every shortcut below keeps this order.
                robot.keyPress(KeyEvent.VK_CONTROL);
                robot.keyPress(KeyEvent.VK_C);
                robot.keyRelease(KeyEvent.VK_CONTROL);
                robot.keyRelease(KeyEvent.VK_C);
                speak(sentence, "copied");
                break;
            case "copy all":
                robot.keyPress(KeyEvent.VK_CONTROL);
                robot.keyPress(KeyEvent.VK_A);
                robot.keyPress(KeyEvent.VK_C);
                robot.keyRelease(KeyEvent.VK_CONTROL);
                robot.keyRelease(KeyEvent.VK_A);
                robot.keyRelease(KeyEvent.VK_C);
                speak(sentence, "copied all");
                break;
            case "select all":
                robot.keyPress(KeyEvent.VK_CONTROL);
                robot.keyPress(KeyEvent.VK_A);
                robot.keyRelease(KeyEvent.VK_CONTROL);
                robot.keyRelease(KeyEvent.VK_A);
                speak(sentence, "selected all");
                break;
            case "paste mike":
                robot.keyPress(KeyEvent.VK_CONTROL);
                robot.keyPress(KeyEvent.VK_V);
                robot.keyRelease(KeyEvent.VK_CONTROL);
                robot.keyRelease(KeyEvent.VK_V);
                speak(sentence, "pasted");
                break;
            case "print mike":
                robot.keyPress(KeyEvent.VK_CONTROL);
                robot.keyPress(KeyEvent.VK_P);
                robot.keyRelease(KeyEvent.VK_CONTROL);
                robot.keyRelease(KeyEvent.VK_P);
                speak(sentence, "printing");
                break;
            case "open task manager":
                robot.keyPress(KeyEvent.VK_CONTROL);
                robot.keyPress(KeyEvent.VK_SHIFT);
                robot.keyPress(KeyEvent.VK_ESCAPE);
                robot.keyRelease(KeyEvent.VK_CONTROL);
                robot.keyRelease(KeyEvent.VK_SHIFT);
                robot.keyRelease(KeyEvent.VK_ESCAPE);
                speak(sentence, "opened the task manager");
                break;
            case "open desktop":
                robot.keyPress(KeyEvent.VK_WINDOWS);
                robot.keyPress(KeyEvent.VK_D);
                robot.keyRelease(KeyEvent.VK_WINDOWS);
                robot.keyRelease(KeyEvent.VK_D);
                speak(sentence, "opened the desktop");
                break;
            case "open tab":
                robot.keyPress(KeyEvent.VK_CONTROL);
                robot.keyPress(KeyEvent.VK_T);
                robot.keyRelease(KeyEvent.VK_CONTROL);
                robot.keyRelease(KeyEvent.VK_T);
                speak(sentence, "opened a tab");
                break;
            case "close tab":
                robot.keyPress(KeyEvent.VK_CONTROL);
                robot.keyPress(KeyEvent.VK_W);
                robot.keyRelease(KeyEvent.VK_CONTROL);
                robot.keyRelease(KeyEvent.VK_W);
                speak(sentence, "tab closed");
                break;
            case "switch tab":
                robot.keyPress(KeyEvent.VK_ALT);
                robot.keyPress(KeyEvent.VK_TAB);
                robot.keyRelease(KeyEvent.VK_ALT);
                robot.keyRelease(KeyEvent.VK_TAB);
                speak(sentence, "switched tab");
                break;
            case "close program":
                // confirmation() blocks this loop until "yes mike" or "cancel mike", so no other
                // command is handled meanwhile; on yes, sentence holds "yes mike", which is what
                // speak() then logs as the user's line.
                if(confirmation("close this program"))
                {
                    robot.keyPress(KeyEvent.VK_ALT);
                    robot.keyPress(KeyEvent.VK_F4);
                    robot.keyRelease(KeyEvent.VK_ALT);
                    robot.keyRelease(KeyEvent.VK_F4);
                    speak(sentence, "closed the program");
                }
                break;
            case "open fire fox":
                if(confirmation("open fire fox"))
                {
                    // exec starts the process and returns without waiting for it; an IOException
                    // from a failed start leaves action() before the reply is spoken.
                    runtime.exec("rundll32 url.dll,FileProtocolHandler http://www.google.com");
                    speak(sentence, "opened fire fox");
                }
                break;
            case "open chrome":
                if(confirmation("open chrome"))
                {
                    // The array form passes the whole start line to cmd /c as one argument, so cmd
                    // parses it instead of Runtime splitting it on spaces.
                    runtime.exec(new String[] { "cmd", "/c", "start chrome http://www.google.com" });
                    speak(sentence, "opened chrome");
                }
                break;
            case "open the explorer":
                if(confirmation("open the explorer"))
                {
                    // Desktop.open throws IOException when no application can open the path.
                    Desktop.getDesktop().open(new File("C:\\"));
                    speak(sentence, "opened the explorer");
                }
                break;
            case "open chat":
                hand.showChat();
                speak(sentence, "chat opened");
                break;
            case "close chat":
                hand.hideChat();
                speak(sentence, "chat closed");
                break;
            // After this, the next passes of think() listen only for a greeting.
            case "bye bye mike":
                speak(sentence, "sleep well honey bell");
                state = "standby";
                break;
            case "shut down mike":
                if(confirmation("shut down"))
                {
                    speak(sentence, "see ya");
                    System.exit(0);
                }
                break;
            case "kill computer":
                if(confirmation("shut the computer down"))
                {
                    speak(sentence, "bye bye");
                    // The reply is spoken first; the shutdown command then runs with a two-second
                    // delay.
                    runtime.exec("shutdown -s -t 2");
                }
                break;
        }
    }
    /**
     * Speaks the question built from the phrase; for example, "shut down" becomes "do you want me
     * to shut down?". It then reads sentences until one is exactly "yes mike" (returns true
     * without speaking) or "cancel mike" (says "canceled", returns false). Any other sentence is
     * ignored.
     */
    private boolean confirmation(String confirmation)
    {
        speak(sentence, "do you want me to " + confirmation + "?");
        while(true)
        {
            sentence=ear.getLastSentence();
            if(sentence.equals("yes mike")) return true;
            else if(sentence.equals("cancel mike"))
            {
                speak(sentence, "canceled");
                return false;
            }
        }
    }
}
