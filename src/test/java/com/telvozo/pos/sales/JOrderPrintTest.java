/*
 * Opens the print dialog as main does, but on a private in-memory H2 database and with three local
 * ServerSockets as the printers. The database holds two kitchen printers, four products, five
 * orders and the lines of order 12. Each test works the dialog's buttons, table and text field on
 * the Swing event thread through onEdt. It then reads the table back as text and reads what each
 * printer was sent.
 */
package com.telvozo.pos.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvozo.beans.DateUtils;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JPrintLauncher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the print dialog as the start opens it, over an in-memory database, with ServerSockets as printers.
 */
public class JOrderPrintTest {

    private static final String ORDER_12 = "Commande N° 12 - Sur place\n";

    private Connection connection;
    private ServerSocket kitchenA, kitchenB, receipt;
    private JOrderPrint dialog;

    @Before
    public void setUp() throws Exception {
        // An unnamed in-memory database belongs to this connection alone and is dropped when it
        // closes, so each test starts from the schema script only.
        connection = DriverManager.getConnection("jdbc:h2:mem:");
        JPrintLauncher app = new JPrintLauncher(connection);
        kitchenA = printer();
        kitchenB = printer();
        receipt = printer();
        // The receipt address is read from this property each time a receipt prints, so it points
        // at the receipt socket's random port.
        System.setProperty("telvozo.receiptPrinter", "localhost:" + receipt.getLocalPort());
        insert("PRINTERS", 1, "localhost", kitchenA.getLocalPort());
        insert("PRINTERS", 2, "localhost", kitchenB.getLocalPort());
        insert("PRODUCTS", 1, "Steak frites", 1);
        insert("PRODUCTS", 2, "Salade", 1);
        insert("PRODUCTS", 3, "Mojito", 2);
        insert("PRODUCTS", 4, "Coca", -1);
        // Hours from today's midnight; the default service day runs from 06:00 to 02:00 the next day.
        insert("ORDERS", 1, 12, "Sur place", "paid", hour(12), 41.5);
        insert("ORDERS", 2, 13, "A emporter", "pending", hour(13), 9);
        // hour(25) is 01:00 tomorrow, inside today's day that ends at 02:00. hour(-12) is
        // yesterday noon. hour(5), 05:00 today, comes after yesterday's day ends and before
        // today's begins, so no day lists order 10.
        insert("ORDERS", 3, 14, "Sur place", "cancel", hour(25), 4);
        insert("ORDERS", 4, 11, "Sur place", "paid", hour(-12), 15);
        insert("ORDERS", 5, 10, "Sur place", "paid", hour(5), 8);
        // Lines of order 12 are order id, line, product, units and line price; 25 + 6 + 7.5 + 3
        // make the 41.5 stored as its total.
        insert("ORDER_LINES", 1, 1, 1, 2, 25);
        insert("ORDER_LINES", 1, 2, 2, 1, 6);
        insert("ORDER_LINES", 1, 3, 3, 1, 7.5);
        insert("ORDER_LINES", 1, 4, 4, 1, 3);
        // The launcher ends the program as soon as showMessage returns, so here it runs later on
        // the event thread and setUp goes on to look for the dialog.
        SwingUtilities.invokeLater(() -> {
            try {
                JOrderPrint.showMessage(new JPanelTicket(), app);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        // Polls every 50 ms, for at most 200 rounds (about 10 s), for a showing JOrderPrint. If
        // none appears, dialog stays null.
        for (int i = 0; dialog == null && i < 200; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                if (window instanceof JOrderPrint && window.isShowing()) {
                    dialog = (JOrderPrint) window;
                }
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // The tests change these static hours, which would otherwise carry into the next test; 6
        // and 2 are AppLocal's fallbacks.
        AppLocal.dateStart = 6;
        AppLocal.dateEnd = 2;
        onEdt(() -> {
            // Disposing the owner also disposes the dialog it owns, so no JOrderPrint is left
            // showing for the next setUp to find.
            dialog.getOwner().dispose();
            return null;
        });
        kitchenA.close();
        kitchenB.close();
        receipt.close();
        connection.close();
    }

    @Test
    public void opensOnTodaysOrders() throws Exception {
        // Rows are number, type, status label and total: paid, pending and cancel show as
        // Terminée, En cours and Annulée.
        assertEquals(List.of("12|Sur place|Terminée|41,50 €", "13|A emporter|En cours|9,00 €", "14|Sur place|Annulée|4,00 €"), rows());
        assertEquals("Aujourd'hui", onEdt(() -> find(JTextField.class, null).getText()));
        assertFalse(onEdt(() -> find(JButton.class, ">>").isVisible()));
    }

    @Test
    public void browsesServiceDays() throws Exception {
        select(0);
        click("<<");
        assertEquals("Hier", onEdt(() -> find(JTextField.class, null).getText()));
        assertEquals(List.of("11|Sur place|Terminée|15,00 €"), rows());
        // Order 12, selected on the day left behind, is not printed; order 11 prints once selected.
        click("Ticket Caisse");
        select(0);
        click("Ticket Caisse");
        // Order 11 has no lines and no message line follows, so its receipt holds only the header
        // and the total.
        assertEquals("Commande N° 11 - Sur place\nTotal : 15,00 €\n", receive(receipt));
        assertTrue(onEdt(() -> find(JButton.class, ">>").isVisible()));
        click(">>");
        assertEquals("Aujourd'hui", onEdt(() -> find(JTextField.class, null).getText()));
        assertFalse(onEdt(() -> find(JButton.class, ">>").isVisible()));
        assertEquals(3, rows().size());
    }

    @Test
    public void printsEachKitchenPrinterItsOwnLines() throws Exception {
        select(0);
        click("Ticket Cuisine");
        // Each kitchen printer gets one connection: A gets products 1 and 2 in line order, B gets
        // the Mojito, and the Coca, at -1, goes to neither.
        assertEquals(ORDER_12 + "2 x Steak frites\n1 x Salade\n", receive(kitchenA));
        assertEquals(ORDER_12 + "1 x Mojito\n", receive(kitchenB));
        // A short timeout turns a missing second connection into a SocketTimeoutException after
        // 300 ms rather than 5 s.
        kitchenA.setSoTimeout(300);
        try {
            receive(kitchenA);
            throw new AssertionError("a second kitchen ticket");
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void printsTheWholeOrderOnTheReceipt() throws Exception {
        select(0);
        click("Ticket Caisse");
        assertEquals(ORDER_12 + "2 x Steak frites  25,00 €\n1 x Salade  6,00 €\n1 x Mojito  7,50 €\n1 x Coca  3,00 €\n"
                + "Total : 41,50 €\n", receive(receipt));
    }

    /** The rules that listing and printing rest on. The service day past midnight is the default, listed in opensOnTodaysOrders. */
    @Test
    public void serviceDayWithinTheDayAndUnreachablePrinter() throws Exception {
        // An end hour after the start hour gives a day within one date, 08:00 to 22:00. Going back
        // and forward lists today again under these hours, leaving out order 14.
        AppLocal.dateStart = 8;
        AppLocal.dateEnd = 22;
        click("<<");
        click(">>");
        assertEquals(List.of("12|Sur place|Terminée|41,50 €", "13|A emporter|En cours|9,00 €"), rows());

        // The closed socket refuses the connection; the failure is logged and printing goes on, so
        // kitchen B still gets its Mojito.
        kitchenA.close();
        select(0);
        click("Ticket Cuisine");
        assertEquals(ORDER_12 + "1 x Mojito\n", receive(kitchenB));
    }

    private static ServerSocket printer() throws Exception {
        // Port 0 takes a free port, and the 5 s timeout makes receive fail instead of hanging when
        // nothing is sent.
        ServerSocket printer = new ServerSocket(0);
        printer.setSoTimeout(5000);
        return printer;
    }

    private static String receive(ServerSocket printer) throws Exception {
        try (Socket socket = printer.accept()) {
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Timestamp hour(int hours) {
        // The long factor keeps the product in long: hour(12) is today's midnight plus 43,200,000
        // ms.
        return new Timestamp(DateUtils.getToday().getTime() + hours * 3600_000L);
    }

    private void insert(String table, Object... values) throws Exception {
        String marks = String.join(", ", Collections.nCopies(values.length, "?"));
        try (PreparedStatement ps = connection.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        // Runs the call on the event thread, where Swing components must be used, and waits;
        // task.get rethrows a failure wrapped in ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private void click(String text) throws Exception {
        onEdt(() -> {
            find(JButton.class, text).doClick();
            return null;
        });
    }

    private void select(int row) throws Exception {
        onEdt(() -> {
            find(JTable.class, null).setRowSelectionInterval(row, row);
            return null;
        });
    }

    private List<String> rows() throws Exception {
        return onEdt(() -> {
            JTable table = find(JTable.class, null);
            List<String> rows = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                List<String> cells = new ArrayList<>();
                for (int column = 0; column < table.getColumnCount(); column++) {
                    cells.add(String.valueOf(table.getValueAt(row, column)));
                }
                rows.add(String.join("|", cells));
            }
            return rows;
        });
    }

    /** The dialog's first component of that type, with that text when the text is not null. */
    private <T extends Component> T find(Class<T> type, String text) {
        List<Container> todo = new ArrayList<>(List.of(dialog.getContentPane()));
        while (!todo.isEmpty()) {
            for (Component component : todo.remove(0).getComponents()) {
                // Text is matched only on JButtons, since the check casts to JButton; with null
                // text, any component of the type matches.
                if (type.isInstance(component) && (text == null || text.equals(((JButton) component).getText()))) {
                    return type.cast(component);
                }
                todo.add((Container) component);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }
}
