/*
 * Holds one order line as read, with its product name, plus a kitchen printer id that starts at -1
 * and is set afterwards.
 */
package com.telvozo.pos.ticket;

/**
 * One line of an order: a product, its units and the price of the line.
 */
public class TicketLineInfo {

    private final int productID;
    private final String name;
    private final int units;
    private final double price;
    /**
     * -1 means no kitchen printer, the same value ProductInfoExt uses, so such a line lands on no
     * kitchen ticket.
     */
    private int printerID = -1;

    public TicketLineInfo(int productID, String name, int units, double price) {
        this.productID = productID;
        this.name = name;
        this.units = units;
        this.price = price;
    }

    public int getProductID() {
        return productID;
    }

    public String getName() {
        return name;
    }

    public int getUnits() {
        return units;
    }

    public double getPrice() {
        return price;
    }

    public int getPrinterID() {
        return printerID;
    }

    public void setPrinterID(int printerID) {
        this.printerID = printerID;
    }
}
