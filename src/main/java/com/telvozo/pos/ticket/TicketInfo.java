/*
 * Holds one ORDERS row plus its lines, which start as an empty list so getLines works before
 * setLines replaces it with the loaded ones.
 */
package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;
import java.util.ArrayList;
import java.util.List;

/**
 * An order of the service day; its lines are loaded when it is selected.
 */
public class TicketInfo {

    private final int id;
    private final int numero_order;
    private final String type;
    private final String status;
    private final double total;
    private List<TicketLineInfo> lines = new ArrayList<>();

    public TicketInfo(int id, int numero_order, String type, String status, double total) {
        this.id = id;
        this.numero_order = numero_order;
        this.type = type;
        this.status = status;
        this.total = total;
    }

    public int getId() {
        return id;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public String getType() {
        return type;
    }

    /** paid, cancel or pending. */
    public String getStatus() {
        return status;
    }

    /**
     * Formats the total stored with the order rather than a sum of the lines: 41.5 prints as 41,50
     * €.
     */
    public String printTotalOrder() {
        return Formats.CURRENCY.formatValue(total);
    }

    public List<TicketLineInfo> getLines() {
        return lines;
    }

    public void setLines(List<TicketLineInfo> lines) {
        // Keeps the given list itself, so later changes to that list show through getLines.
        this.lines = lines;
    }
}
