package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;

/**
 * The application as seen by its windows: hands out the data beans by class name.
 */
public interface AppView {

    /**
     * In JPrintLauncher the name is a fully qualified class name.
     */
    Object getBean(String beanfactory) throws BasicException;
}
