package com.elreno.project.msign.next.common.device.util;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waits for a lock on a file channel: retries while another holder keeps the file locked and gives
 * up after a time limit. The lock is shared, so other readers may hold it too while writers wait.
 */
public class FileChannelLock {
	private static final Logger LOGGER = LoggerFactory.getLogger(FileChannelLock.class.getName());

	/** Time between two lock attempts, in milliseconds */
	private static final long RETRY_INTERVAL = 100L;

	/** Longest wait for the lock, in milliseconds */
	private static final long TIMEOUT = 10000L;

	private FileChannel channel;
	private String name;

	/**
	 * @param channel the channel of the file to lock
	 * @param name the file name, for the log
	 */
	public FileChannelLock(FileChannel channel, String name) {
		this.channel = channel;
		this.name = name;
	}

	/**
	 * Locks the whole file, waiting while another holder keeps it locked.
	 * @return the lock held
	 * @throws IOException if the channel can't be locked
	 * @throws InterruptedException if the thread is interrupted while waiting
	 * @throws TimeoutException if the file is still locked when the time limit is reached
	 */
	public FileLock tryLock() throws IOException, InterruptedException, TimeoutException {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			FileLock lock;
			try {
				// A shared lock from position 0 for Long.MAX_VALUE bytes covers the whole file,
				// also past its current end; a shared lock needs a channel opened for reading.
				lock = channel.tryLock(0L, Long.MAX_VALUE, true);
			} catch (OverlappingFileLockException e) {
				// another thread of this program holds the lock
				lock = null;
			}
			if (lock != null) {
				return lock;
			}
			// The deadline is checked only after a failed attempt, so at least one attempt is
			// made, and with 100 ms pauses about 100 attempts fit in the 10 s limit.
			if (System.currentTimeMillis() >= deadline) {
				throw new TimeoutException("File [" + name + "] still locked after " + TIMEOUT + " ms");
			}
			LOGGER.debug("File [{}] locked by another holder, waiting", name);
			Thread.sleep(RETRY_INTERVAL);
		}
	}
}
