package com.jalrevia.mike;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * This class is responsible for displaying the conversation
 * between you and MIKE in a chat window.
 * The chat window is hidden at start and can be shown or hidden to the system tray.
 */
public class Hand 
{
    private final JFrame f;
    private final JTextArea ta;
    private final JScrollPane sp;
    private final Image img;
    private final SystemTrayHide sth;
    private JScrollBar sb;
    private boolean seeChatAtStart = false;
    
    public Hand(String name)
    {
        // The path is resolved against the working directory, so the icon shows only when the
        // program runs from the project root. A missing file raises no error here.
        img = Toolkit.getDefaultToolkit().getImage(System.getProperty("user.dir") 
        	     + "/src/main/resources/images/MIKE 64x64.png");
        f = new JFrame();
        f.setTitle(name);
        f.setIconImage(img);
        f.setPreferredSize(new Dimension(600, 400));
        // Closing the window ends the whole program, including the listening loop in Brain.
        f.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        ta = new JTextArea();
        ta.setEditable(false);
        ta.setSize(f.getWidth(), f.getHeight());
        ta.setBackground(Color.black);
        ta.setForeground(Color.white);
        ta.setFont(new Font("Verdana",Font.BOLD,18));
        sp = new JScrollPane(ta);
        f.getContentPane().add(sp);
        f.pack();
        f.setLocationRelativeTo(null);
        
        sth = new SystemTrayHide(f, img, name, true);
        // With false, the chat stays hidden at start, leaving only the tray icon.
        sth.setVisibility(seeChatAtStart);
    }
    public void hideChat()
    {
        sth.setVisibility(false);
    }
    public void showChat()
    {
        sth.setVisibility(true);
    }
    public void write(String person, String sentence)
    {
        // On the event thread, so the append moves the caret and the newest line scrolls into view.
        SwingUtilities.invokeLater(() -> {
            ta.append(" " + person + ": " + sentence + "\n");
            sb= sp.getVerticalScrollBar();
            sb.setValue(sb.getMaximum());
        });
    }
}
