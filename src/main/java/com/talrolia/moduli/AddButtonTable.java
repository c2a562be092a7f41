package com.talrolia.moduli;

import com.talrolia.notifier.blf.SettingBLF;

import javax.swing.JCheckBox;
import javax.swing.JTable;

public class AddButtonTable {

  SettingBLF settings;

  public AddButtonTable(JTable table, SettingBLF settings, int colonna) {
    this.settings = settings;
    table.getColumnModel().getColumn(colonna).setCellRenderer(new ButtonRenderer());
    table.getColumnModel().getColumn(colonna).setCellEditor(new ButtonEditor(new JCheckBox(), settings, table));

  }

}
