/*
 * Runs the point of sale's read queries over one JDBC connection, which it is handed and does not
 * close. Every public method passes its SQL, a row mapper and the values to bind to list. list
 * binds the values in order, maps each row and wraps any SQLException in BasicException. The
 * single-row lookups then take the first row or null. Orders come without their lines; loadLines
 * fetches those by order id.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the orders, their lines, the products and the printers from the database.
 */
public class DataLogicSales {

    /**
     * Maps the row the cursor is on to one object; list calls it once per row, after next has
     * moved onto that row.
     */
    private interface RowReader<T> {

        T read(ResultSet rs) throws SQLException;
    }

    private final Connection connection;

    public DataLogicSales(Connection connection) {
        this.connection = connection;
    }

    /** The orders whose date lies in [start, end], by order number. */
    public List<TicketInfo> loadAllTicket(Date start, Date end) throws BasicException {
        // BETWEEN includes both ends, and Timestamp keeps the time of day, so an order exactly at
        // start or end is listed.
        return list("SELECT ID, NUMERO_ORDER, TYPE, STATUS, TOTAL FROM ORDERS WHERE DATE_ORDER BETWEEN ? AND ? ORDER BY NUMERO_ORDER",
                rs -> new TicketInfo(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getDouble(5)),
                new Timestamp(start.getTime()), new Timestamp(end.getTime()));
    }

    public List<TicketLineInfo> loadLines(int orderId) throws BasicException {
        // The inner join drops any line whose product is missing from PRODUCTS, and ordering by
        // LINE keeps the order's own line order.
        return list("SELECT L.PRODUCT_ID, P.NAME, L.UNITS, L.PRICE FROM ORDER_LINES L JOIN PRODUCTS P ON P.ID = L.PRODUCT_ID WHERE L.ORDER_ID = ? ORDER BY L.LINE",
                rs -> new TicketLineInfo(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getDouble(4)), orderId);
    }

    public ProductInfoExt getProductInfoById(int productId) throws BasicException {
        // Null when no product has that id; otherwise the result carries only the product's
        // printer id.
        return first(list("SELECT PRINTER_ID FROM PRODUCTS WHERE ID = ?", rs -> new ProductInfoExt(rs.getInt(1)), productId));
    }

    public PrinterInfo getPrinterByID(int printerId) throws BasicException {
        return first(list("SELECT ID, HOST, PORT FROM PRINTERS WHERE ID = ?",
                rs -> new PrinterInfo(rs.getInt(1), rs.getString(2), rs.getInt(3)), printerId));
    }

    /**
     * Null for no rows, so callers of the single-row lookups must check for it.
     */
    private static <T> T first(List<T> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> List<T> list(String sql, RowReader<T> reader, Object... params) throws BasicException {
        // try-with-resources closes the statement and result set even when reading fails, while
        // the shared connection stays open for the next query.
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters count from 1.
                ps.setObject(i + 1, params[i]);
            }
            List<T> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(reader.read(rs));
                }
            }
            return rows;
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
    }
}
