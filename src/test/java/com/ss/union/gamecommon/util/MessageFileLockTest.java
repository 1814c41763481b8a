/*
 * Checks that the MessageFileLock got for a path creates its file on the first tryLock, refuses a
 * second tryLock while held, and grants it again after unlock.
 */
package com.ss.union.gamecommon.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class MessageFileLockTest {

    @Test
    public void lockRefusesASecondLockUntilUnlocked() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "message-file-lock-test.lock");
        // Deleting any leftover file first lets the exists check prove that tryLock created it.
        file.delete();
        MessageFileLock lock = MessageFileLock.inst(file.getPath());
        assertTrue(lock.tryLock());
        assertTrue(file.exists());
        assertFalse(lock.tryLock());
        lock.unlock();
        assertTrue(lock.tryLock());
        lock.unlock();
    }
}
