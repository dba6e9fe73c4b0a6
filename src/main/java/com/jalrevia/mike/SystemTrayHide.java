/*
 * Swaps a Swing frame with a system-tray icon: while the frame is hidden the icon sits in the
 * tray, and while the frame is shown the icon is removed, both through setVisible(). Minimizing
 * the frame hides it to the tray. The icon's Open item or a double-click brings the frame back in
 * normal state, and Exit ends the process. Without a tray, tray stays null and only the frame is
 * shown or hidden.
 */
package com.jalrevia.mike;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class SystemTrayHide {
    private final JFrame frame;
    private SystemTray tray;
    private TrayIcon trayIcon;
    private final Image trayIconImage; 
    private final String trayIconName;
    /**
     * Last value passed to setVisible(); getVisibility() asks the frame instead, so the two differ
     * if the frame is shown or hidden by other code.
     */
    private boolean visible; //visibility of the program
    
    public SystemTrayHide(JFrame frame, Image trayImage, String trayIconName){
        this.frame = frame; 
        trayIconImage = trayImage; 
        this.trayIconName=trayIconName;
        setUp();
        // The icon is added at once. The four-argument constructor then shows or hides the frame,
        // which removes or keeps the icon. Without a system tray only the frame is shown or hidden.
        try {
            if(tray != null)
                tray.add(trayIcon);
        } catch (AWTException ex) {
            Logger.getLogger(SystemTrayHide.class.getName()).log(Level.SEVERE, null, ex);
        } 
    }
    /**
     * Applies the request straight through setVisible(), bypassing the change check in
     * setVisibility().
     */
    public SystemTrayHide(JFrame frame, Image trayImage, String trayIconName, Boolean visibility){
        this(frame, trayImage, trayIconName);
        if(visibility) 
            setVisible(true);
        else
            setVisible(false);
    }
    public void setVisibility(boolean visibility)
    {
        // Acts only on a change, so the icon is not added twice; for example, with visible true,
        // setVisibility(true) does nothing, and setVisibility(false) adds the icon and hides the
        // frame.
        if(visibility && !visible)
            setVisible(true);
        else if(!visibility && visible)
            setVisible(false);
    }
    public boolean getVisibility()
    {
        return frame.isVisible(); //returns the visibility of the program
    }
    private void setUp() {
        try { 
            // Sets the look and feel for the whole application; a failure only prints a message
            // and keeps the current one.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); 
        } 
        catch (Exception e){ 
            System.out.println("LookAndFeel Error"); 
        } 

        // The menu, icon and listeners are built only when a tray exists; otherwise trayIcon stays
        // null too, which is why the constructor and setVisible() check tray.
        if (SystemTray.isSupported()){ 
            tray = SystemTray.getSystemTray(); 
            ActionListener exitListener = new ActionListener(){ 
                @Override
                public void actionPerformed(ActionEvent e) { 
                    System.exit(0); 
                } 
            }; 
            PopupMenu popup = new PopupMenu(); 
            MenuItem defaultItem = new MenuItem("Exit"); 
            defaultItem.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
            defaultItem.addActionListener(exitListener); 
            popup.add(defaultItem);
            defaultItem = new MenuItem("Open"); 
            defaultItem.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
            defaultItem.addActionListener(new ActionListener(){ 
                @Override
                public void actionPerformed(ActionEvent e) { 
                    setVisible(true);
                    frame.setExtendedState(JFrame.NORMAL); 
                } 
            });
            popup.add(defaultItem); 
            trayIcon = new TrayIcon(trayIconImage, trayIconName, popup); 
            trayIcon.addMouseListener(new MouseAdapter() { 
                @Override
                public void mouseClicked(MouseEvent e) { 
                    // Only a double-click restores the frame; the right-click popup is shown by
                    // the TrayIcon itself.
                    if (e.getClickCount()==2) { 
                        setVisible(true);
                        frame.setExtendedState(JFrame.NORMAL); 
                    } 
                } 
            }); 
            trayIcon.setImageAutoSize(true); 
        } 
        else { 
            System.out.println("system tray not supported"); 
        } 

        frame.addWindowStateListener(new WindowStateListener(){ 
            @Override
            public void windowStateChanged(WindowEvent e) { 
                // Minimizing hides the frame into the tray, while a maximized or normal state
                // shows it and removes the icon.
                if(e.getNewState()==JFrame.ICONIFIED) 
                    setVisible(false);
                // iconified while maximized
                if (e.getNewState()==7) 
                    setVisible(false);
                if(e.getNewState()==JFrame.MAXIMIZED_BOTH) 
                    setVisible(true);
                if(e.getNewState()==JFrame.NORMAL) 
                    setVisible(true);
            } 
        }); 
    }
    private void setVisible(boolean value) 
    {
        // The tray holds the icon exactly while the frame is hidden; with no tray, only the frame
        // changes.
        if(value && tray != null)
            tray.remove(trayIcon);
        else if(!value && tray != null)
        {
            try {
                tray.add(trayIcon);
            } catch (AWTException ex) {
                Logger.getLogger(SystemTrayHide.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        frame.setVisible(value);
        visible=value;
    }
}
