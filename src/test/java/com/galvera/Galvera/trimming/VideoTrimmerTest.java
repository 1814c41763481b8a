/*
 * Runs VideoTrimmer on a fresh session's screen track and checks what its callback reports and
 * what it writes. trim() clears the shared results list and starts the trimmer with a callback
 * that records either "failed" or the destination followed by the path. It then waits until one of
 * those has been recorded. The success case reads the source and trimmed files with mp4parser's
 * MovieCreator and compares their samples. The failure case covers a missing file, a truncated
 * file and a range lying between two key frames.
 */
package com.galvera.Galvera.trimming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.GalveraTestSupport;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerTest {
    /** 12 s of video, 10 frames a second, a key frame every 1.5 s. */
    private static final String SAMPLE = "stubs/com/galvera/Galvera/communication/sample.mp4";
    /**
     * Filled only by the callback in trim(), so each test compares the whole list against one
     * expected outcome.
     */
    private final List<Object> results = new ArrayList<Object>();
    private EverySession session;

    @Before
    public void openSession() {
        GalveraTestSupport.host();
        session = SessionManager.openNewSession();
    }

    private void trim(double start, double end) throws Exception {
        // Cleared first so that, after a second trim in the same test, an assertion sees only that
        // run's outcome.
        results.clear();
        new VideoTrimmer(session, MediaTrackType.SCREEN, MediaTrackType.SCREEN_TRIMMED, start, end, new TrimCallback() {
            public void onTrimFailed() {
                results.add("failed");
            }

            public void onTrimFinished(MediaTrackType destination, String path) {
                results.add(destination);
                results.add(path);
            }
        }).execute();
        // The callback can fire after execute() returns, so the test polls until it has added an
        // entry.
        GalveraTestSupport.await(() -> !results.isEmpty());
    }

    @Test
    public void trimsFromTheNearestKeyFrames() throws Exception {
        // Gives the trimmer a real source by placing the sample at the session's screen track
        // path.
        Files.copy(Paths.get(SAMPLE), Paths.get(session.getPath(MediaTrackType.SCREEN)));
        trim(2.0, 8.0);

        // The output is expected as the first file of the trimmed track, and the callback must
        // report that same path.
        String path = session.getPathAt(MediaTrackType.SCREEN_TRIMMED, 0);
        assertEquals(Arrays.asList(MediaTrackType.SCREEN_TRIMMED, path), results);
        // 2.0-8.0 s snaps to the key frames at 1.5 and 7.5 s: frames 16 to 75 of the source.
        Track source = MovieCreator.build(SAMPLE).getTracks().get(0);
        Track trimmed = MovieCreator.build(path).getTracks().get(0);
        // 7.5 − 1.5 = 6 s at 10 frames a second gives 60 samples.
        assertEquals(60, trimmed.getSamples().size());
        // Sync sample numbers are 1-based, and a key frame every 1.5 s at 10 frames a second is
        // one every 15 frames: 1, 16, 31, 46.
        assertArrayEquals(new long[] { 1, 16, 31, 46 }, trimmed.getSyncSamples());
        // Source frame 16 is list index 15, so the first and last trimmed samples must equal
        // source indexes 15 and 74 byte for byte.
        assertEquals(source.getSamples().get(15).asByteBuffer(), trimmed.getSamples().get(0).asByteBuffer());
        assertEquals(source.getSamples().get(74).asByteBuffer(), trimmed.getSamples().get(59).asByteBuffer());
    }

    @Test
    public void failsWithoutAReadableSourceOrARangeBetweenKeyFrames() throws Exception {
        // Nothing has been copied into this session yet, so the source file is absent.
        trim(2.0, 8.0);
        assertEquals(Arrays.asList("failed"), results);

        // A recording cut off before its index was written.
        Files.write(Paths.get(session.getPath(MediaTrackType.SCREEN)), Arrays.copyOf(Files.readAllBytes(Paths.get(SAMPLE)), 2000));
        trim(2.0, 8.0);
        assertEquals(Arrays.asList("failed"), results);

        // Files.copy without REPLACE_EXISTING fails on an existing target, so the truncated track
        // is removed first.
        session.removeTrack(MediaTrackType.SCREEN);
        Files.copy(Paths.get(SAMPLE), Paths.get(session.getPath(MediaTrackType.SCREEN)));
        // 1.8 to 2.1 s lies between the key frames at 1.5 and 3.0 s.
        trim(1.8, 2.1);
        assertEquals(Arrays.asList("failed"), results);
        // A failed trim must leave no trimmed file registered in the session.
        assertTrue(session.getPaths(MediaTrackType.SCREEN_TRIMMED).isEmpty());
    }
}
