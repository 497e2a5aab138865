/*
 * Starts a MLocalWebServer on a daemon thread, which does not keep the JVM alive, and blocks in
 * join until the server stops.
 */
package com.elreno.components.mlocal.web.server;

import com.elreno.components.mlocal.web.server.exception.StartServerException;

/**
 *
 * Daemon thread used to start the Web Server
 *
 */
public class MLocalWebServerThread extends Thread {

    private final MLocalWebServer mLocalWebServer;

    public MLocalWebServerThread(MLocalWebServer mLocalWebServer) {
        this.mLocalWebServer = mLocalWebServer;

        setDaemon(true);
    }

    @Override
    public void run() {
        startServer();
    }

    /**
     * Starts the Web Server
     */
    private void startServer() {
        try {
            mLocalWebServer.start();
            mLocalWebServer.join();
        } catch (Exception e) {
            // Thrown on this thread, so it reaches this thread's uncaught-exception handler, not
            // the code that called start.
            throw new StartServerException("Server Jetty fail to start.", e);
        }
    }
}
