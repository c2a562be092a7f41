/*
 * Shows a small fixed-size login form whose user, password and URL fields are prefilled from
 * stored preferences. Clicking Login requires all three fields to be filled. It then checks the
 * user and password through a SOAP check at a host and port also read from preferences. On success
 * it saves the three values back to preferences, confirms and hides the form. A check reply of
 * "soap:Client", or any exception from the check, shows an error and leaves the stored values
 * unchanged.
 */
package com.talrolia.moduli;

import com.hermes.soap.CheckZimbra;
import com.hermes.soap.PreferenceSettings;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javaforce.JFLog;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class login extends JFrame {
	private JPanel contentPane;
	private JTextField textField;
	private JTextField textField_1;
	private SettingBLF settings = new SettingBLF();
	/**
	 * Kept as the parent for the message dialogs, since inside the mouse listener this refers to
	 * the anonymous adapter, not the frame.
	 */
	private Component frame = this;
	private JPasswordField textField_2;
	private Color blucobalto = new Color(39,42,53);
	private Color orangebee = new Color(255,159,47);
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the frame on the Swing event thread; any exception during construction
		// is only printed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					login frame = new login();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public login() {
		// Disposing on close ends only this window, not the JVM.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		// Overrides the size from setBounds; setLocationRelativeTo(null) then centres the 390x180
		// frame on screen.
		setSize(390,180);
		setResizable(false);
		setLocationRelativeTo(null);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new GridLayout(1, 1, 0, 0));
		
		JPanel panel = new JPanel();
		contentPane.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		panel.setBackground(blucobalto);				
		
		JPanel panel_1 = new JPanel();
		panel.add(panel_1, BorderLayout.NORTH);
		panel_1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		panel_1.setBackground(blucobalto);
		
		JLabel lblLoginAgenda = new JLabel("Login Agenda");
		lblLoginAgenda.setBackground(Color.WHITE);
                lblLoginAgenda.setForeground(orangebee);
                lblLoginAgenda.setFont(new Font("Verdana", Font.BOLD, 14));
		panel_1.add(lblLoginAgenda);
		
		JPanel panel_2 = new JPanel();
		panel.add(panel_2, BorderLayout.CENTER);
		// With the row count set, GridLayout derives the columns from the number of children: two
		// children give (2 + 2 - 1) / 2 = 1 column, so the field grid sits above the button row.
		panel_2.setLayout(new GridLayout(2, 2, 0, 0));
		panel_2.setBackground(blucobalto);
		
		
		JPanel panel_3 = new JPanel();
		panel_2.add(panel_3);
		// Filled in add order, the six components make three rows of label and field: user,
		// password, URL.
		panel_3.setLayout(new GridLayout(3, 2, 0, 0));
		panel_3.setBackground(blucobalto);
		
		// Missing preferences default to empty strings, which leaves the fields blank and makes a
		// click fail the non-empty check until they are typed in.
		PreferenceSettings pref = new PreferenceSettings();        
        String user = pref.prefs.get("loginApp", "");
        String password = pref.prefs.get("passwordApp", "");
        String urlApp = pref.prefs.get("urlApp", "");
		
		JLabel lblNewLabel = new JLabel("User");
		lblNewLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblNewLabel.setForeground(Color.WHITE);
		panel_3.add(lblNewLabel);
		
		textField = new JTextField();
		panel_3.add(textField);
		textField.setColumns(10);
		textField.setText(user);
		
		JLabel lblNewLabel_1 = new JLabel("Password");
		panel_3.add(lblNewLabel_1);
		lblNewLabel_1.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblNewLabel_1.setForeground(Color.WHITE);
		
		textField_2 = new JPasswordField();
		panel_3.add(textField_2);
		textField_2.setText(password);
		textField_2.setColumns(10);
		
		JLabel lblNewLabel_2 = new JLabel("Url");
		lblNewLabel_2.setFont(new Font("Verdana", Font.PLAIN, 14));
		panel_3.add(lblNewLabel_2);
		lblNewLabel_2.setForeground(Color.WHITE);
		
		textField_1 = new JTextField();
		panel_3.add(textField_1);
		textField_1.setText(urlApp);
		textField_1.setColumns(10);
		
		JPanel panel_4 = new JPanel();
		panel_2.add(panel_4);
		panel_4.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		panel_4.setBackground(blucobalto);
		
		CustomButton btnLogin = new CustomButton("Login",settings.theme_color,settings.theme_color,settings);	
                
                btnLogin.setcolor1(blucobalto);
                btnLogin.setcolor2(Color.LIGHT_GRAY);
                btnLogin.setBackground(blucobalto);
                btnLogin.setForeground(Color.WHITE);
		btnLogin.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				// All three fields must be non-empty; the URL is only logged and saved, never
				// passed to the credential check.
				if(!(textField.getText().toString()).equals("") && !textField_1.getText().toString().equals("") && !textField_2.getText().toString().equals("")) {
					
					PreferenceSettings pref = new PreferenceSettings();        
					String ipZimbra = pref.prefs.get("ipzimbra", "");
					String portaZimbra = pref.prefs.get("portazimbra", "");
                                        JFLog.log(ipZimbra+"  "+portaZimbra+"    "+textField_1.getText().toString());
                                        String token2;
                                        try {
                                        CheckZimbra check = new CheckZimbra(textField.getText().toString(),textField_2.getText().toString(),ipZimbra,portaZimbra);
                                        token2 = check.getCheck();
                                        // Only this exact reply string counts as a rejection; any
                                        // other returned token is treated as success.
                                        if(token2.equals("soap:Client")) {
                                        JOptionPane.showMessageDialog(frame,"Errore Credenziali!!");
                                            return;
                                        }
                                        }catch (Exception e){
                                        e.printStackTrace();
                                        JOptionPane.showMessageDialog(frame,"Errore Credenziali!!");
                                            return;
                                        }                                        
					// Values are saved only after the check passes; the frame is hidden rather
					// than disposed, so it can be shown again with its fields intact.
					PreferenceSettings pref1 = new PreferenceSettings(); 					
					
					pref1.prefs.put("loginApp", textField.getText().toString());
					pref1.prefs.put("passwordApp", textField_2.getText().toString());
					pref1.prefs.put("urlApp", textField_1.getText().toString());
					JOptionPane.showMessageDialog(frame,"Login Effettuato");
					frame.setVisible(false);					
				}
				else{
					JOptionPane.showMessageDialog(frame,"Compila tuti i campi");
					
				}
				
			}
		});		
		panel_4.add(btnLogin);
	}

}
