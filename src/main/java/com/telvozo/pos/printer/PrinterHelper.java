/*
 * Turns orders into plain-text tickets and writes each one over its own TCP connection to a
 * printer. Both kinds of ticket start with the same header line. Kitchen tickets list units and
 * names; receipt tickets add each line's price and the order total. A failed connection or write
 * is logged and skipped, so one unreachable printer does not stop the rest of the loop.
 */
package com.telvozo.pos.printer;

import com.telvozo.format.Formats;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Prints the tickets as plain text on network ticket printers.
 */
public class PrinterHelper {

    /** Sends each printer one ticket with the order's number, its type and the lines tagged with that printer. */
    public void printKitchenTickets(int numero, String type, List<PrinterInfo> printers, List<TicketLineInfo> lines) {
        for (PrinterInfo printer : printers) {
            StringBuilder text = header(numero, type);
            for (TicketLineInfo line : lines) {
                // A line still at -1 matches no printer unless one has id -1, and a printer with
                // no matching line still gets a header-only ticket.
                if (line.getPrinterID() == printer.getId()) {
                    text.append(line.getUnits()).append(" x ").append(line.getName()).append('\n');
                }
            }
            print(printer.getHost(), printer.getPort(), text);
        }
    }

    /** Prints the whole order and its total on the receipt printer, set as host:port in telvozo.receiptPrinter. */
    public void printCaisseTickets(int numero, TicketInfo ticket, String message) {
        StringBuilder text = header(numero, ticket.getType());
        for (TicketLineInfo line : ticket.getLines()) {
            // The line's stored price is printed without multiplying by units: 2 x Steak frites at
            // 25 prints 25,00 €.
            text.append(line.getUnits()).append(" x ").append(line.getName()).append("  ")
                    .append(Formats.CURRENCY.formatValue(line.getPrice())).append('\n');
        }
        text.append("Total : ").append(ticket.printTotalOrder()).append('\n');
        // message must not be null, or isEmpty throws.
        if (!message.isEmpty()) {
            text.append(message).append('\n');
        }
        // The value must be host:port. Without a colon, address[1] does not exist, and a
        // non-numeric port makes parseInt throw.
        String[] address = System.getProperty("telvozo.receiptPrinter", "localhost:9100").split(":");
        print(address[0], Integer.parseInt(address[1]), text);
    }

    private static StringBuilder header(int numero, String type) {
        return new StringBuilder("Commande N° ").append(numero).append(" - ").append(type).append('\n');
    }

    private static void print(String host, int port, CharSequence text) {
        // Closing the socket right after the write ends the stream, which marks the end of the
        // ticket; UTF-8 carries the N° and €.
        try (Socket socket = new Socket(host, port); OutputStream out = socket.getOutputStream()) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            Logger.getLogger(PrinterHelper.class.getName()).log(Level.SEVERE, host + ":" + port, ex);
        }
    }
}
