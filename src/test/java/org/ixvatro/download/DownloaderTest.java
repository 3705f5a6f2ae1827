/*
 * Runs Downloader objects made by DownloadManager against AdServerStub, which serves creative
 * files with byte ranges. await() polls the downloader's state every 50 ms for about 5 seconds and
 * then asserts it. One test pauses and resumes a download and compares the result byte for byte;
 * the other fetches large files with and without ranges.
 */
package org.ixvatro.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	AdServerStub stub;

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * 100 tries of 50 ms each; the final assert reports the state the downloader was in if it
	 * never reached the target.
	 */
	Downloader await(Downloader downloader, int state) throws Exception {
		for (int i = 0; i < 100 && downloader.getState() != state; i++) {
			Thread.sleep(50);
		}
		assertEquals(state, downloader.getState());
		return downloader;
	}

	@Test
	public void aPausedDownloadResumesToTheWholeFile() throws Exception {
		stub = new AdServerStub(0, new File("stubs/data"));
		String out = folder.getRoot().getPath() + "/";
		// The third argument names the output file, here out + "v".
		Downloader downloader = DownloadManager.getInstance().createDownload(new URL(stub.base() + "/creative/preroll.mp4"), out, "v", true);
		downloader.resume();
		// Pausing right after resuming leaves the download PAUSED; the next resume carries it on
		// to the whole file at 100 percent.
		downloader.pause();
		Thread.sleep(200);
		assertEquals(Downloader.PAUSED, downloader.getState());
		downloader.resume();
		await(downloader, Downloader.COMPLETE);
		assertEquals(100f, downloader.getProgress(), 0);
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/creatives/preroll.mp4").toPath()), Files.readAllBytes(new File(out + "v").toPath()));

		// With no name the file name is taken from the URL; the server answers 404 for this file,
		// so the download ends in ERROR.
		Downloader missing = DownloadManager.getInstance().createDownload(new URL(stub.base() + "/creative/none.mp4"), out, null, false);
		assertEquals("none.mp4", missing.mFileName);
		missing.resume();
		await(missing, Downloader.ERROR);
	}

	@Test
	public void aLargeFileComesWholeInRangesOrInOnePiece() throws Exception {
		File data = folder.newFolder("data");
		new File(data, "creatives").mkdir();
		// A fixed seed makes the contents the same on each run; the second file is the first cut
		// to a multiple of 4096.
		byte[] odd = new byte[4096 * 401 + 100];
		new java.util.Random(1).nextBytes(odd);
		byte[] even = java.util.Arrays.copyOf(odd, 4096 * 401);
		Files.write(new File(data, "creatives/odd.bin").toPath(), odd);
		Files.write(new File(data, "creatives/even.bin").toPath(), even);
		stub = new AdServerStub(0, data);
		String out = folder.getRoot().getPath() + "/";
		// a video asks for ranges, here ones that divide the size exactly; an image asks for none
		await(resume(DownloadManager.getInstance().createDownload(new URL(stub.base() + "/creative/even.bin"), out, null, true)), Downloader.COMPLETE);
		assertArrayEquals(even, Files.readAllBytes(new File(out + "even.bin").toPath()));
		await(resume(DownloadManager.getInstance().createDownload(new URL(stub.base() + "/creative/odd.bin"), out, null, false)), Downloader.COMPLETE);
		assertArrayEquals(odd, Files.readAllBytes(new File(out + "odd.bin").toPath()));
	}

	Downloader resume(Downloader downloader) {
		downloader.resume();
		return downloader;
	}
}
