/*
 * Shows an undecorated notification frame holding one button, titled after a chat panel. The frame
 * is made visible as soon as it is constructed. run then slides it up from the bottom edge of the
 * screen. Clicking the button sets the panel's state to 0 and disposes the frame.
 */
package com.talrolia.threads;

import com.talrolia.xmpp.ChatPanel;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;

public class FlyNot extends javax.swing.JFrame implements Runnable {

	ChatPanel chatp;
	
	public FlyNot(ChatPanel chatp) {
		this.chatp=chatp;
		initComponents();
		this.jButton1.setText(chatp.getTitle());
		// The frame appears at its default location until run moves it, so run is meant to follow
		// construction.
		setVisible(true);
	}
	private void moveFrame() { // fa scorrere il frame di notifica dal basso
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Insets scnMax = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
		// Prende gli insets dello schermo
		final int taskBarSize = scnMax.bottom+getHeight();
		// Imposta la dimensione della barra del menu di Windows
		System.out.println("altezza "+taskBarSize);
		// Moves up 3 pixels every 5 ms until the frame has risen by the bottom screen inset plus
		// its own height. With an inset of 40 and a height of 23, the limit is 63, giving 21 steps
		// over about 105 ms and ending 60 pixels above the screen bottom. The left edge stays at
		// the horizontal centre of the screen.
		for (int height = 0; height < taskBarSize; height+=3) { // posiziona il frame sullo schermo
			setLocation((screenSize.width/2),(screenSize.height - height));
			try {
				Thread.sleep(5);
			} catch (InterruptedException ex) {
				Logger.getLogger(TimeOpen.class.getName()).log(Level.SEVERE,null, ex);
			}
		}
	}
    private void initComponents() {

        jButton1 = new javax.swing.JButton();

        // Closing the frame through the window system ends the whole application, while the button
        // path only disposes this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setUndecorated(true);

        jButton1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
        );
        pack();
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
    	// The panel state is set before the frame goes away.
    	chatp.setState(0);
    	dispose();
    }

                   
    private javax.swing.JButton jButton1;

	@Override
	public void run() {
		moveFrame();
		
	}

}
