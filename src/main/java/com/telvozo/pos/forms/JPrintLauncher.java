package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.sales.JOrderPrint;
import com.telvozo.pos.sales.JPanelTicket;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the point of sale on its print dialog: connects to the database set in telvozo.db, makes the
 * tables that are missing, and ends the program when the dialog is closed.
 */
public class JPrintLauncher implements AppView {

    private final Connection connection;
    private final Map<String, Object> beans = new HashMap<>();

    public JPrintLauncher(Connection connection) throws SQLException {
        this.connection = connection;
        // Runs schema.sql from the classpath on every start, so the script must create only what
        // is missing and leave existing data as it is.
        connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
    }

    /** Makes the named bean once, handing it the connection. */
    @Override
    public Object getBean(String beanfactory) throws BasicException {
        Object bean = beans.get(beanfactory);
        if (bean == null) {
            try {
                // The class needs a public constructor that takes a Connection; every bean shares
                // this one connection.
                bean = Class.forName(beanfactory).getConstructor(Connection.class).newInstance(connection);
            } catch (ReflectiveOperationException ex) {
                throw new BasicException(ex);
            }
            // Cached by name, so later calls return the same instance.
            beans.put(beanfactory, bean);
        }
        return bean;
    }

    public static void main(String[] args) throws Exception {
        // Defaults to an H2 database file in the user's home folder; the telvozo.db property
        // overrides it.
        JPrintLauncher app = new JPrintLauncher(DriverManager.getConnection(System.getProperty("telvozo.db", "jdbc:h2:~/telvozo-pos")));
        JOrderPrint.showMessage(new JPanelTicket(), app);
        System.exit(0);
    }
}
