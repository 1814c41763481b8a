/*
 * Runs the upload pipeline for one recorded session against the test service. Starting an
 * UploadSession creates the remote session and then starts one UploadService per track file; the
 * tests take these services from the shadow application and run them by hand in a chosen order.
 * The listener turns callbacks into the events list, the per-item byte counts and the last session
 * progress, and the assertions compare these with the bytes the service stored. Items and their
 * status are saved with the session, so a new EverySession read from the same id sees them again.
 */
package com.galvera.Galvera.communication.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galvera.Galvera.GalveraTestSupport;
import com.galvera.Galvera.communication.upload.UploadSession.Status;
import com.galvera.Galvera.trimming.EverySession;
import com.galvera.Galvera.trimming.MediaTrackType;
import com.galvera.Galvera.trimming.SessionManager;
import com.galvera.videoservice.VideoService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadSessionTest {
	/**
	 * Sample video used as the screen track, read relative to the working directory.
	 */
	private static final String SAMPLE = "stubs/com/galvera/Galvera/communication/sample.mp4";
	private final List<String> events = new ArrayList<String>();
	private final List<Long> itemProgress = new ArrayList<Long>();
	/**
	 * Only the latest session progress is kept, as a fraction of all the bytes to send.
	 */
	private double sessionProgress;
	private VideoService server;
	private EverySession recording;

	private final UploadListener listener = new UploadListener() {
		public void onItemUploadProgress(UploadItem item) {
			itemProgress.add(item.bytesCompleted);
		}

		public void onItemUploadFailed(UploadItem item, Exception ex) {
			events.add("item failed");
		}

		public void onItemUploadCompleted(UploadItem item) {
			events.add("item completed " + item.fileType.identifier);
		}

		public void onUploadSessionReceived(UploadSession session) {
			events.add("received");
		}

		public void onUploadProgress(UploadSession session) {
			sessionProgress = session.getProgress();
		}

		public void onUploadFailed(UploadSession session, Exception ex) {
			events.add("failed " + ex.getMessage());
		}

		public void onUploadCompleted(UploadSession session) {
			events.add("completed");
		}

		public void onUploadStarted(UploadSession session) {
			events.add("started");
		}
	};

	@Before
	public void setUp() throws Exception {
		server = GalveraTestSupport.server();
		GalveraTestSupport.host();
		recording = SessionManager.openNewSession();
		// Every test starts with a session whose screen track holds the sample video.
		Files.copy(Paths.get(SAMPLE), Paths.get(recording.getPath(MediaTrackType.SCREEN)));
		// Added after the session's own listener, so an event is heard once the session saved it.
		UploadManager.addListener(listener);
	}

	@After
	public void tearDown() {
		// UploadManager keeps its listeners statically, so the listener is removed to stop it
		// hearing other tests.
		UploadManager.removeListener(listener);
	}

	/** The next service the SDK started. */
	private static Intent startedService() throws Exception {
		Intent[] intent = new Intent[1];
		// A lambda cannot assign a local variable, so the one-element array carries the polled
		// intent out of the await condition.
		GalveraTestSupport.await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		return intent[0];
	}

	/** Runs the upload service as the system would. */
	private static void run(Intent intent) {
		// Creates the service and delivers one start command with start id 1, as the system would
		// for a started service.
		Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void uploadsEachTrackWithProgressAndKeepsTheState() throws Exception {
		GalveraTestSupport.signIn(server);
		// Four bytes, so the thumbnail upload is small next to the video.
		byte[] thumbnail = { (byte) 0xff, (byte) 0xd8, 1, 2 };
		Files.write(Paths.get(recording.getPath(MediaTrackType.THUMBNAIL)), thumbnail);
		// Starting sends one service request per track that has a file: screen and thumbnail here.
		recording.uploadSession.start();
		Intent screenUpload = startedService();
		Intent thumbnailUpload = startedService();

		// The service keeps its answer back for a while, so the client reports progress meanwhile.
		CountDownLatch held = new CountDownLatch(1);
		new Thread(() -> {
			// The thread takes the server's lock and keeps it for 800 ms. The latch lets the test
			// go on only once the lock is held, so the screen upload begins while the service is
			// still blocked.
			synchronized (server) {
				held.countDown();
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		held.await();
		run(screenUpload);
		GalveraTestSupport.await(() -> events.contains("item completed screen"));
		run(thumbnailUpload);
		GalveraTestSupport.await(() -> events.contains("completed"));

		assertEquals(Arrays.asList("started", "received", "item completed screen", "item completed thumbnail", "completed"), events);
		byte[] video = Files.readAllBytes(Paths.get(SAMPLE));
		assertTrue(itemProgress.contains((long) video.length));
		// Progress is bytes done over all the bytes of the session. With the thumbnail's 4 bytes
		// still to go it is video / (video + 4); for a 996-byte video that is 996 / 1000 = 0.996.
		assertEquals((double) video.length / (video.length + thumbnail.length), sessionProgress, 1e-9);
		assertArrayEquals(video, server.uploadedBytes(recording.id, "screen"));
		assertArrayEquals(thumbnail, server.uploadedBytes(recording.id, "thumbnail"));

		// After a restart the session still knows its upload.
		UploadSession restored = new EverySession(recording.id).uploadSession;
		assertEquals(recording.id, restored.sessionData.toJson().getString("id"));
		assertEquals(2, restored.items.size());
		for (UploadItem item : restored.items) {
			assertEquals(Status.COMPLETED, item.status);
		}
	}

	@Test
	public void brokenUploadIsRetriedAndResumedFromTheServersRange() throws Exception {
		GalveraTestSupport.signIn(server);
		// The service cuts the first upload off after one byte.
		server.breakUploadAfter = 1;
		recording.uploadSession.start();
		run(startedService());
		long broken = System.currentTimeMillis();

		// After 2 s the client asks how far the upload got (308, Range: bytes=0-0: one byte) and sends the rest.
		Intent resumed = startedService();
		assertTrue(System.currentTimeMillis() - broken >= 2000);
		assertEquals(1, recording.uploadSession.items.get(0).bytesCompleted);
		// The rest is refused once (401); the client asks again only after the next wait, 4 s.
		resumed.putExtra("access_token", "expired");
		run(resumed);
		long refused = System.currentTimeMillis();
		resumed = startedService();
		assertTrue(System.currentTimeMillis() - refused >= 4000);
		run(resumed);
		GalveraTestSupport.await(() -> events.contains("completed"));
		assertArrayEquals(Files.readAllBytes(Paths.get(SAMPLE)), server.uploadedBytes(recording.id, "screen"));

		// No progress report follows the end of the uploads.
		itemProgress.clear();
		for (int i = 0; i < 8; i++) {
			Thread.sleep(100);
			// Each pass runs whatever the main looper has queued, so a late progress callback
			// would land in itemProgress within about 800 ms.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(0, itemProgress.size());
	}

	@Test
	public void refusedSessionIsReportedAndNothingIsSent() throws Exception {
		// The trimmed screen track goes first; with it only trimmed secondary tracks go.
		Files.copy(Paths.get(SAMPLE), Paths.get(recording.getPath(MediaTrackType.SCREEN_TRIMMED)));
		Files.copy(Paths.get(SAMPLE), Paths.get(recording.getPath(MediaTrackType.MICROPHONE)));
		Files.copy(Paths.get(SAMPLE), Paths.get(recording.getPath(MediaTrackType.CAMERA_TRIMMED)));
		recording.uploadSession.start();
		// Two events, "started" and the failure, show that the session request has been answered.
		GalveraTestSupport.await(() -> events.size() == 2);

		assertEquals("started", events.get(0));
		assertTrue(events.get(1), events.get(1).startsWith("failed HTTP 401"));
		List<MediaTrackType> types = new ArrayList<MediaTrackType>();
		for (UploadItem item : recording.uploadSession.items) {
			types.add(item.fileType);
		}
		assertEquals(Arrays.asList(MediaTrackType.SCREEN_TRIMMED, MediaTrackType.CAMERA_TRIMMED), types);
		// The refused session starts no upload service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
