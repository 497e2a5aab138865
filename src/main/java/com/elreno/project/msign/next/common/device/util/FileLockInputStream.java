package com.elreno.project.msign.next.common.device.util;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileLockInputStream extends FilterInputStream {
	private static final Logger LOGGER = LoggerFactory.getLogger(FileLockInputStream.class.getName());
	
	private FileLock lock;
	private String name;
	
	/**
	 * Creates an input stream reading from the given file while holding a lock on it
	 * @param f is the file to load
	 * @param mode the RandomAccessFile access mode used to open the file
	 * @throws IOException if the file can't be opened or locked
	 */
	public FileLockInputStream(File f, String mode) throws IOException, InterruptedException, TimeoutException {
		// FilterInputStream needs a delegate at construction; the real stream is assigned to in
		// once the lock is held.
		super(null);
		this.name = f.getName();
		// The mode string goes straight to RandomAccessFile, so it must be one of "r", "rw", "rws"
		// or "rwd".
		FileChannel ch = new RandomAccessFile(f, mode).getChannel();
		LOGGER.info("Try to lock file [{}]...",name);
		try {
			lock = waitForLock(ch);
		} catch (Throwable t) {
			try {
				ch.close();
			} catch (IOException ce) {
				t.addSuppressed(ce);
			}
			throw t;
		}
		LOGGER.info("File [{}] [{}]",name,(lock.isValid()?"locked":"unlocked"));
		in = Channels.newInputStream(lock.channel());
	}
	
	protected synchronized FileLock waitForLock(FileChannel fc) throws IOException, InterruptedException, TimeoutException {
		return new FileChannelLock(fc,this.name).tryLock();
	}

	@Override
	public void close() throws IOException {
		try {
			// The lock is released before the stream is closed, because closing the stream closes
			// the channel.
			releaseLock(lock);
			LOGGER.info("File [{}] [{}]",name,(lock.isValid()?"locked":"unlocked"));
			super.close();
		} catch (IOException ignore){
			LOGGER.warn(ignore.getMessage(),ignore);
		}

	}

	protected synchronized void releaseLock(FileLock lk) throws IOException {
		lk.release();
	}

}
