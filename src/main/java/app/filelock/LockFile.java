/*
 * Gives every LockFile built for the same absolute path one shared in-process ReentrantLock, so
 * threads here can serialize on that file. The lock and channel are taken elsewhere, and release
 * closes the channel, ignoring errors, then unlocks.
 */
package app.filelock;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class LockFile {
    /**
     * The map is keyed by absolute path, and the constructor reads and writes it only while
     * synchronized on the map itself.
     */
    public static final HashMap<String, Lock> locks = new HashMap();
    public FileChannel channel;
    public final File lockFile;
    public final Lock lock;
    public final boolean exclusive;

    public LockFile(String name, File directory, boolean isExclusive) {
        this.lockFile = new File(directory, name + ".lck");
        String paths = this.lockFile.getAbsolutePath();
        // Doing the get and the put under one monitor means two threads asking for the same path
        // end up with the same lock.
        synchronized(locks) {
            Lock lock = (Lock)locks.get(paths);
            if (lock == null) {
                lock = new ReentrantLock();
                locks.put(paths, lock);
            }

            this.lock = lock;
        }

        this.exclusive = isExclusive;
    }

    public final void release() {
        if (this.channel != null) {
            try {
                this.channel.close();
            } catch (IOException ignored) {
            }
        }

        // ReentrantLock.unlock throws IllegalMonitorStateException unless the calling thread holds
        // the lock, so release must come after a lock taken by the same thread.
        this.lock.unlock();
    }
}
