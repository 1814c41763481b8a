package com.galvera.Galvera.communication.abtest;

/**
 * Listener kept by AbTestManager.
 */
public interface AbTestListener {
}
