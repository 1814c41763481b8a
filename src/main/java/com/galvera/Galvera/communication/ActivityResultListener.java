package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the result a screen started through ActivityLauncher.start sends back.
 */
public interface ActivityResultListener {
	/**
	 * resultCode is the result the started screen set.
	 */
	void onActivityResult(int resultCode, Intent data, Bundle extras);
}
