package com.galvera.Galvera.view.videoplayer;

/**
 * Marks an overlay that other overlays may list among their listeners (BaseOverlay.listeners).
 */
public interface PlayerOverlayListener {
}
