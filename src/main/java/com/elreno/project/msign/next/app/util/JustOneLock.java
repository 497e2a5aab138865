package com.elreno.project.msign.next.app.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single-instance guard: an exclusive lock on the file ".{appName}.lock" in the user's home. The
 * first instance takes the lock and keeps it until it exits; any later instance finds it taken.
 */
public class JustOneLock {
    private final static Logger LOGGER = LoggerFactory.getLogger(JustOneLock.class);

    private final File lockFile;

    private FileChannel channel;

    private FileLock lock;

    public JustOneLock(String appName) {
        // Different application names map to different files and so to independent locks.
        this.lockFile = new File(System.getProperty("user.home"), "." + appName + ".lock");
    }

    /**
     * Tries to take the lock for this application name.
     *
     * @return true when another running instance holds the lock; false when this instance now holds
     * it (released at exit), or when the lock file can't be used at all
     */
    public boolean isAppActive() {
        try {
            // Mode "rw" creates the file when missing; the file itself is never deleted.
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
            try {
                lock = channel.tryLock();
            } catch (OverlappingFileLockException e) {
                // Already held inside this same process.
                lock = null;
            }
            if (lock == null) {
                // Closing the channel when no lock was taken keeps no file handle open for the
                // rest of the run.
                channel.close();
                return true;
            }
            // The hook keeps this object (and so the channel) reachable until the exit, and frees
            // the lock then.
            Runtime.getRuntime().addShutdownHook(new Thread(this::release, "JustOneLock-release"));
            LOGGER.debug("Lock {} taken", lockFile);
            return false;
        } catch (IOException e) {
            LOGGER.warn("Can't use the lock file {}. Error - {}", lockFile, e.getMessage());
            return false;
        }
    }

    private void release() {
        try {
            // The hook is only registered after tryLock succeeded, so lock and channel are set
            // here. The lock is released before its channel is closed.
            lock.release();
            channel.close();
        } catch (IOException e) {
            LOGGER.warn("Can't release the lock file {}. Error - {}", lockFile, e.getMessage());
        }
    }
}
