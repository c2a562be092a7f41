/*
 * Shows a frame of fixed-size video tiles: one canvas for the local camera, added in the
 * constructor, and one per remote RTPChannel, added with addCamera and removed with delCamera.
 * setLocalImage and setRemoteImage store each new JFImage and repaint only that tile's canvas. The
 * users list is guarded by lock, while resize queues revalidation and layout on the AWT event
 * thread. VideoLayout places the tiles left to right in rows and resizes the frame to fit them.
 */
package com.talrolia.sip;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javaforce.JFImage;
import javaforce.voip.RTPChannel;

public class VideoWindow extends javax.swing.JFrame {
  
  private VideoController vc;
 
  public VideoWindow(VideoController vc, int line) {
    initComponents();
    setLayout(new VideoLayout());
    setVisible(true);
    this.vc = vc;
    this.line = line;
    
    localCamera = new User();
    add(localCamera.canvas);

    doLayout();
  }

 
  private void initComponents() {

    // Closing does nothing by default; instead, the close button calls vc.toggleVideoPanel with
    // this window's line.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("TeleVideo");
    setName("JPLCamera");
    setResizable(false);
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        formWindowClosing(evt);
      }
    });

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 609, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 375, Short.MAX_VALUE)
    );

    pack();
  } 

  private void formWindowClosing(java.awt.event.WindowEvent evt) {
    vc.toggleVideoPanel(line);
  }


  private static class User {
    public RTPChannel channel;
    public JFImage img;
    public Canvas canvas = new Canvas() {
      public void paint(Graphics g) {
        if (img == null) return;
        g.drawImage(img.getImage(), 0, 0, null);
      }
      // update is overridden to paint directly, which skips the default background clear, so the
      // tile is not blanked between frames.
      public void update(Graphics g) {
        paint(g);
      }
    };
  }

  private ArrayList<User> users = new ArrayList();
  private final Object lock = new Object();

  private int line;
  
  /**
   * Images for a channel that was not added through addCamera are dropped.
   */
  public void setRemoteImage(RTPChannel channel, JFImage img) {
    User user = findUser(channel);
    if (user == null) return;
    user.img = img;
    user.canvas.repaint();
  }
  
  private User localCamera;
  
  public void setLocalImage(JFImage img) {
    localCamera.img = img;
    localCamera.canvas.repaint();
  }

  public void resize() {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        revalidate();
        doLayout();
      }
    });
  }

  private User findUser(RTPChannel camera) {
    synchronized(lock) {
      for(int a=0;a<users.size();a++) {
        User user = users.get(a);
        // Channels are matched by reference, not by equals.
        if (user.channel == camera) {
          return user;
        }
      }
    }
    return null;
  }

  public void addCamera(RTPChannel camera) {
    User user = new User();
    user.channel = camera;
    synchronized(lock) {
      users.add(user);
    }
    add(user.canvas);
    resize();
  }

  public void delCamera(RTPChannel camera) {
    synchronized(lock) {
      for(int a=0;a<users.size();a++) {
        User user = users.get(a);
        if (user.channel == camera) {
          users.remove(user);
          remove(user.canvas);
          resize();
          return;
        }
      }
    }
  }
  
  private static int X = 352;
  private static int Y = 288;
  
  private int wx = 0, wy = 0;
  
  public class VideoLayout implements java.awt.LayoutManager {

    public void addLayoutComponent(String string, java.awt.Component cmpnt) {
    }

    public void removeLayoutComponent(java.awt.Component cmpnt) {
    }

    public java.awt.Dimension preferredLayoutSize(java.awt.Container cntnr) {
      return null;
    }

    public java.awt.Dimension minimumLayoutSize(java.awt.Container cntnr) {
      return null;
    }

    /**
     * Worked example on a screen 1280 pixels wide: tiles go at x 0, 352 and 704. After the third,
     * x is 1056, and 1056 + 288 exceeds 1280, so the next tile would start a new row at y 288.
     * With exactly three tiles, that wrap leaves an empty row, which the check after the loop
     * undoes. The result is a 1056 by 288 area plus the frame insets.
     */
    public void layoutContainer(java.awt.Container cont) {
      Insets insets = getInsets();
      Component cs[] = cont.getComponents();
      int x = 0, y = 0;
      int mx = 0, my = 0;
      Rectangle s = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      int w = s.width;
      int h = s.height;
      for(int i=0;i<cs.length;i++) {
        Component c = cs[i];
        c.setBounds(x, y, X, Y);
        x += X;
        if (x > mx) mx = x;
        if ((x + Y) > w) {
          x = 0;
          y += Y;
        }
      }
      if ((x == 0) && (cs.length > 0)) y -= Y;
      my = y + Y;
      // wx and wy hold the last size applied, so the frame is resized only when the tile area
      // changes.
      if ((wx  != mx) || (wy != my)) {
        wx = mx;
        wy = my;
        setSize(insets.left + insets.right + mx, insets.top + insets.bottom + my);
      }
    }
  };
}
