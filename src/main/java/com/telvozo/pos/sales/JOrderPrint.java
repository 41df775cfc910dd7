/*
 * Shows a modal dialog that lists the tickets of one business day and reprints either the kitchen
 * tickets or the till ticket of the selected one. showMessage finds an owning frame or dialog,
 * builds the dialog and calls init. init wires the table, computes the day's time window with
 * setTime and fills the rows with loadOrder. The previous and next buttons move the shown date by
 * one day and run setTime and then loadOrder again. Selecting a row sets currentOrder and loads
 * its lines, which the two print buttons then pass to PrinterHelper, so orders, the table rows and
 * currentOrder must stay in step.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.DateUtils;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * *
 * Fenêtre flottante permettant de lancer l'impression des tickets cuisine et caisse
 *
 */
public class JOrderPrint extends javax.swing.JDialog {

    /**
     * Application context given to init; its bean registry supplies dlSales.
     */
    private AppView app;

    /**
     * Day currently shown. The navigation buttons move it by whole days, and setTime derives the
     * query window from it.
     */
    private Date date;
    protected DataLogicSales dlSales;
    /**
     * Bounds passed to loadAllTicket, recomputed by setTime whenever date changes; dateEnd can
     * fall on the following calendar day.
     */
    private Date dateStart;
    private Date dateEnd;

    protected DefaultTableModel modelOrder;
    /**
     * Tickets of the shown window in the order loadAllTicket returned them, replaced on each
     * loadOrder.
     */
    private List<TicketInfo> orders;
    /**
     * Ticket picked in the table, with its lines loaded by the selection listener; while it is
     * null both print buttons do nothing.
     */
    private TicketInfo currentOrder;

    /**
     * Filled by prepareTicketCuisine with each distinct printer needed by the selected ticket,
     * while productToSend gets the lines that have a printer.
     */
    protected List<PrinterInfo> printers;
    List<TicketLineInfo> productToSend;

    /**
     * Private, so instances come only from showMessage, which sets the icon before running init.
     */
    private JOrderPrint(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }

    private JOrderPrint(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Order matters here: the components must exist before the table is set up, dlSales must be
     * fetched and setTime run before loadOrder, and the date field's formatted text is overwritten
     * by the today label. next starts hidden because the dialog opens on today. For a modal
     * dialog, setVisible at the end blocks until the dialog closes.
     */
    private void init(AppView app) throws BasicException {
        initComponents();
        this.app = app;
        dlSales = (DataLogicSales) app.getBean("com.telvozo.pos.forms.DataLogicSales");
        date = DateUtils.getToday();
        jdate.setText(Formats.DATE.formatValue(date));
        next.setVisible(false);
        printers = new ArrayList<>();
        productToSend = new ArrayList<>();

        jdate.setText("Aujourd'hui");
        modelOrder = new DefaultTableModel();
        jTableOrders.setRowHeight(40);

        String[] columnsOrders = {"N°", "Type", "Etat", "Total"};
        modelOrder.setColumnIdentifiers(columnsOrders);
        jTableOrders.setModel(modelOrder);

        // Loads the selected ticket's lines from the database on each settled selection change. If
        // the load fails, the error is logged and currentOrder keeps whatever lines it already
        // had.
        jTableOrders.getSelectionModel().
                addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        //if the cell is in the middle of an update exit
                        if (e.getValueIsAdjusting()) {
                            return;
                        }
                        // -1 when the selection is cleared, for example when loadOrder empties the
                        // model; currentOrder then stays as loadOrder left it.
                        int row = jTableOrders.getSelectedRow();
                        if (row != -1) {
                            // A row index maps straight to a list index, which holds only while
                            // loadOrder adds rows in list order.
                            currentOrder = orders.get(row);
                            try {
                                currentOrder.setLines(dlSales.loadLines(currentOrder.getId()));
                            } catch (BasicException ex) {
                                Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                });
        currentOrder = null;
        setTime(date);
        loadOrder();
        this.setVisible(true);
    }

    /**
     * Walks up the parent chain to the nearest Frame or Dialog so the modal dialog has an owner.
     * Reaching the top without finding one gives a new JFrame that is never shown as owner.
     */
    private static Window getWindow(Component parent) {
        if (parent == null) {
            return new JFrame();
        } else if (parent instanceof Frame || parent instanceof Dialog) {
            return (Window) parent;
        } else {
            return getWindow(parent.getParent());
        }
    }

    /**
     * getWindow only returns a Frame or a Dialog, so the cast in the else branch holds. The icon
     * stream, found through the parent's class loader, is closed by try-with-resources before
     * init. An IOException from the image read propagates before init runs, and because init shows
     * the modal dialog, this call returns only once it closes.
     */
    public static void showMessage(Component parent, AppView app) throws BasicException, IOException {
        Window window = getWindow(parent);

        JOrderPrint myMsg;
        if (window instanceof Frame) {
            myMsg = new JOrderPrint((Frame) window, true);
        } else {
            myMsg = new JOrderPrint((Dialog) window, true);
        }
        myMsg.setPreferredSize(new Dimension(1000, 500));
        try (java.io.InputStream icon = parent.getClass().getClassLoader().getResourceAsStream("com/telvozo/images/favicon.png")) {
            myMsg.setIconImage(javax.imageio.ImageIO.read(icon));
        }
        myMsg.init(app);
    }

    /**
     * Requires currentOrder with its lines loaded. Each line whose product has a printer id other
     * than -1 gets that id copied onto it and joins productToSend, and its printer is added unless
     * one with the same id is already listed. Example: lines on printers 3, 3 and 5 give three
     * lines to send and two printers. A BasicException from either lookup is logged, and the loop
     * goes on with the next line.
     */
    public void prepareTicketCuisine() {
        printers.clear();
        productToSend.clear();

        for (TicketLineInfo line : currentOrder.getLines()) {
            try {
                ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                // Products with printer id -1 are left out of the kitchen tickets.
                if (productTmp.getPrinterID() != -1) {
                    line.setPrinterID(productTmp.getPrinterID());
                    productToSend.add(line);
                    PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                    // Any match marks the printer as already listed; the flag stays at 1 for the
                    // rest of the scan.
                    int found = -1;
                    for (PrinterInfo printer : printers) {
                        if (printer.getId() == printerTmp.getId()) {
                            found = 1;

                        }
                    }
                    if (found == -1) {
                        printers.add(printerTmp);
                    }
                }

            } catch (BasicException ex) {
                Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Builds the query window from the given date plus hour offsets from AppLocal. When the start
     * hour is not before the end hour, the window crosses midnight, so the end moves on by 24
     * hours. With start 6 and end 2 it runs from date plus 6 hours to date plus 26 hours; with 8
     * and 22 it stays within the day; equal hours give a full 24 hours.
     */
    public void setTime(Date date) {

        Calendar calStart = Calendar.getInstance();
        calStart.setTime(date);
        calStart.add(Calendar.HOUR_OF_DAY, AppLocal.dateStart);

        dateStart = calStart.getTime();

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(date);
        if (AppLocal.dateStart >= AppLocal.dateEnd) {
            calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd + 24);
        } else {
            calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd);
        }
        dateEnd = calEnd.getTime();
    } 

    public void loadOrder() throws BasicException {

        // Table rows are added in list order and the table has no sorter, so row i in the table is
        // orders.get(i). The selection listener relies on that. The selected order and the rows are
        // dropped first, so neither outlives the day shown, even when the load fails.
        currentOrder = null;
        modelOrder.setRowCount(0);
        // A failed query throws after the table is already empty. The navigation handlers log the
        // exception, while init passes it on to showMessage's caller.
        orders = dlSales.loadAllTicket(dateStart, dateEnd);
        if (orders.size() > 0) {
            // One array is reused for every row; DefaultTableModel.addRow copies the values into a
            // new row vector, so earlier rows are not changed.
            Object[] rowData = new Object[4];
            for (int i = 0; i < orders.size(); i++) {
                rowData[0] = orders.get(i).getNumero_order();
                rowData[1] = orders.get(i).getType();
                // Known status codes get a French label, and any other status is shown as stored.
                switch (orders.get(i).getStatus()) {
                    case "paid":
                        rowData[2] = "Terminée";
                        break;
                    case "cancel":
                        rowData[2] = "Annulée";
                        break;
                    case "pending":
                        rowData[2] = "En cours";
                        break;
                    default:
                        rowData[2] = orders.get(i).getStatus();
                        break;
                }
                rowData[3] = orders.get(i).printTotalOrder();

                modelOrder.addRow(rowData);
            }
            jTableOrders.setModel(modelOrder);
        }
    }

    /**
     * Builds the dialog's components.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        jScrollPaneOrders = new JScrollPane();
        jTableOrders = new JTable();
        jPaneldate = new javax.swing.JPanel();
        previous = new javax.swing.JButton();
        jdate = new javax.swing.JTextField();
        next = new javax.swing.JButton();
        jPanelPrint = new javax.swing.JPanel();
        jBtnCuisine = new javax.swing.JButton();
        jBtnCaisse = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Impression");

        jPanel1.setLayout(new java.awt.BorderLayout());

        // Placeholder model, replaced in init by modelOrder.
        jTableOrders.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        jScrollPaneOrders.setViewportView(jTableOrders);

        jPanel1.add(jScrollPaneOrders, java.awt.BorderLayout.CENTER);

        jPaneldate.setPreferredSize(new java.awt.Dimension(574, 50));

        previous.setText("<<");
        previous.setPreferredSize(new java.awt.Dimension(50, 40));
        previous.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previousActionPerformed(evt);
            }
        });
        jPaneldate.add(previous);

        // Read-only, so the date changes only through the arrow buttons and the action handler
        // below has nothing to do.
        jdate.setEditable(false);
        jdate.setPreferredSize(new java.awt.Dimension(200, 40));
        jdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jdateActionPerformed(evt);
            }
        });
        jPaneldate.add(jdate);

        next.setText(">>");
        next.setPreferredSize(new java.awt.Dimension(50, 40));
        next.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextActionPerformed(evt);
            }
        });
        jPaneldate.add(next);

        jPanel1.add(jPaneldate, java.awt.BorderLayout.PAGE_START);

        jPanelPrint.setPreferredSize(new java.awt.Dimension(10, 50));
        // GridLayout with default arguments puts the two print buttons side by side in equal-width
        // cells of one row.
        jPanelPrint.setLayout(new java.awt.GridLayout());

        jBtnCuisine.setBackground(new java.awt.Color(42, 187, 155));
        jBtnCuisine.setText("Ticket Cuisine");
        jBtnCuisine.setFocusPainted(false);
        jBtnCuisine.setFocusable(false);
        jBtnCuisine.setRequestFocusEnabled(false);
        jBtnCuisine.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnCuisineActionPerformed(evt);
            }
        });
        jPanelPrint.add(jBtnCuisine);

        jBtnCaisse.setBackground(new java.awt.Color(42, 187, 155));
        jBtnCaisse.setText("Ticket Caisse");
        jBtnCaisse.setFocusPainted(false);
        jBtnCaisse.setFocusable(false);
        jBtnCaisse.setRequestFocusEnabled(false);
        jBtnCaisse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnCaisseActionPerformed(evt);
            }
        });
        jPanelPrint.add(jBtnCaisse);

        jPanel1.add(jPanelPrint, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        setSize(new java.awt.Dimension(949, 515));
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Steps back one day. The label shows the formatted date, replaced by the today or yesterday
     * label when the new day equals DateUtils.getToday() or the day before it. The comparison is
     * exact Date equality, so it matches only when date carries the same time of day as getToday.
     * next becomes visible, and then setTime and loadOrder refresh the window and the table.
     */
    private void previousActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_previousActionPerformed
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, -1);
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTime(DateUtils.getToday());
            yesterday.add(Calendar.DATE, -1);
            jdate.setText(Formats.DATE.formatValue(cal.getTime()));
            if (DateUtils.getToday().compareTo(cal.getTime()) == 0) {

                next.setVisible(false);
                jdate.setText("Aujourd'hui");

            } else {
                next.setVisible(true);
            }
            if (yesterday.getTime().compareTo(cal.getTime()) == 0) {
                jdate.setText("Hier");
            }
            date = cal.getTime();
            setTime(date);
            loadOrder();

        } catch (BasicException e) {
            Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, e);
        }
    }//GEN-LAST:event_previousActionPerformed

    private void jdateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jdateActionPerformed
    }//GEN-LAST:event_jdateActionPerformed

    /**
     * Same steps as previous in the other direction; reaching today hides next again.
     */
    private void nextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextActionPerformed
        try {

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, +1);

            jdate.setText(Formats.DATE.formatValue(cal.getTime()));
            if (DateUtils.getToday().compareTo(cal.getTime()) == 0) {
                jdate.setText("Aujourd'hui");
                next.setVisible(false);

            } else {
                next.setVisible(true);
            }
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTime(DateUtils.getToday());
            yesterday.add(Calendar.DATE, -1);
            if (yesterday.getTime().compareTo(cal.getTime()) == 0) {
                jdate.setText("Hier");
            }
            date = cal.getTime();
            setTime(date);
            loadOrder();

        } catch (BasicException e) {
            Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, e);
        }
    }//GEN-LAST:event_nextActionPerformed

    /**
     * Rebuilds printers and productToSend from the selected ticket before each print, so nothing
     * carries over from an earlier ticket.
     */
    private void jBtnCuisineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnCuisineActionPerformed
        if (currentOrder != null) {
            prepareTicketCuisine();
            PrinterHelper printer = new PrinterHelper();
            printer.printKitchenTickets(currentOrder.getNumero_order(), currentOrder.getType(), printers, productToSend);

        }
    }//GEN-LAST:event_jBtnCuisineActionPerformed

    /**
     * Prints the till ticket with the lines loaded when the ticket was selected, passing an empty
     * string as the last argument.
     */
    private void jBtnCaisseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnCaisseActionPerformed
        if (currentOrder != null) {

            PrinterHelper printer = new PrinterHelper();
            printer.printCaisseTickets(currentOrder.getNumero_order(), currentOrder, "");

        }
    }//GEN-LAST:event_jBtnCaisseActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jBtnCuisine;
    private javax.swing.JButton jBtnCaisse;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelPrint;
    private javax.swing.JPanel jPaneldate;
    private javax.swing.JScrollPane jScrollPaneOrders;
    private javax.swing.JTable jTableOrders;
    private javax.swing.JTextField jdate;
    /**
     * Hidden while the shown day is today, so navigation forward stops there.
     */
    private javax.swing.JButton next;
    private javax.swing.JButton previous;
    // End of variables declaration//GEN-END:variables
}
