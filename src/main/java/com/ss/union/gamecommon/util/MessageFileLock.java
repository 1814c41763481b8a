/*
 * Holds a single shared object that guards a file with an exclusive java.nio lock, so at most one
 * process holds it at a time. Callers get it from inst, call tryLock, then unlock when done; the
 * channel and lock stay in fields between those calls.
 */
package com.ss.union.gamecommon.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class MessageFileLock {

    private String mLockFileName = null;
    private FileChannel mChannel = null;
    private FileLock mLock = null;

    private static MessageFileLock sMessageFileLock = null;

    private MessageFileLock(String lockFileName){
        mLockFileName = lockFileName;
    }

    /**
     * The first call fixes the file name; later calls return the same instance and ignore their
     * argument.
     */
    public synchronized static MessageFileLock inst(String lockFileName){
        if(sMessageFileLock == null){
            sMessageFileLock = new MessageFileLock(lockFileName);
        }
        return sMessageFileLock;
    }

    public boolean tryLock(){
        final File file = new File(mLockFileName);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            mChannel = randomAccessFile.getChannel();
            // Returns null at once, without waiting, when another process holds the lock.
            mLock = mChannel.tryLock();
            if(mLock != null){
                return true;
            }
            // Another process holds it: the channel is closed, not left open until the next call.
            mChannel.close();
        }catch (Exception e){
            return false;
        }
        return false;
    }

    public void unlock(){
        try{
            // Each step checks its own state, so unlock does nothing harmful after a failed
            // tryLock or none at all.
            if(mLock != null && mLock.isValid()){
                mLock.release();
            }

            if(mChannel != null && mChannel.isOpen()){
                mChannel.close();
            }

            mLock = null;
            mChannel = null;
        }catch (IOException e){
            return;
        }
    }
}
