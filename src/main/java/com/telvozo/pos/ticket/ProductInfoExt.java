package com.telvozo.pos.ticket;

/**
 * Holds only the product's printer, read from PRODUCTS.PRINTER_ID.
 */
public class ProductInfoExt {

    private final int printerID;

    public ProductInfoExt(int printerID) {
        this.printerID = printerID;
    }

    /** The kitchen printer of the product, -1 when it has none. */
    public int getPrinterID() {
        return printerID;
    }
}
