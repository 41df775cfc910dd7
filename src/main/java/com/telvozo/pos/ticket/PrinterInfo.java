package com.telvozo.pos.ticket;

/**
 * A kitchen printer, reached over the network at its host and port.
 */
public class PrinterInfo {

    /**
     * Matched against TicketLineInfo.getPrinterID to pick the lines each kitchen printer gets.
     */
    private final int id;
    private final String host;
    private final int port;

    public PrinterInfo(int id, String host, int port) {
        this.id = id;
        this.host = host;
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
