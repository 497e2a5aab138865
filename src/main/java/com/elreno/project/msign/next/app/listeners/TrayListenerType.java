/*
 * Fixed list of four tray menu entries in declaration order. Each holds a constant dotted string
 * under app.tray.listener.menu, which getListenerClazzName returns unchanged.
 */
package com.elreno.project.msign.next.app.listeners;

public enum  TrayListenerType {
    TEST_SIGN_LISTENER("app.tray.listener.menu.sign.test"),
    OPEN_MNEXT_LOG_LISTENER("app.tray.listener.menu.open.mnext.log"),
    ABOUT_LISTENER("app.tray.listener.menu.about"),
    EXIT_LISTENER("app.tray.listener.menu.exit");

    private String listenerClazzName;

    TrayListenerType(String listenerClazzName) {
        this.listenerClazzName = listenerClazzName;
    }

    public String getListenerClazzName() {
        return listenerClazzName;
    }

}
