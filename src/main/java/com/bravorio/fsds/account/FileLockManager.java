package com.bravorio.fsds.account;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per file path, so that read-modify-write runs on the same file do not interleave. The
 * lock is reentrant: a thread that holds it may lock the same path again.
 */
public class FileLockManager {
    private static final FileLockManager INSTANCE = new FileLockManager();

    private final ConcurrentHashMap<String, ReentrantLock> locks = new ConcurrentHashMap<>();

    private FileLockManager() {
    }

    public static FileLockManager getInstance() {
        return INSTANCE;
    }

    private ReentrantLock lockOf(String path) {
        ReentrantLock lock = locks.get(path);
        if (lock == null) {
            ReentrantLock created = new ReentrantLock();
            lock = locks.putIfAbsent(path, created);
            if (lock == null) {
                lock = created;
            }
        }
        return lock;
    }

    /** Waits until the path is free and takes it. */
    public void lock(String path) {
        lockOf(path).lock();
    }

    /** Releases the path; does nothing when this thread does not hold it. */
    public void unlock(String path) {
        ReentrantLock lock = locks.get(path);
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
