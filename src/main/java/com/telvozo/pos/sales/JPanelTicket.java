package com.telvozo.pos.sales;

/**
 * The sales panel, from which the print dialog is opened.
 */
public class JPanelTicket extends javax.swing.JPanel {
}
