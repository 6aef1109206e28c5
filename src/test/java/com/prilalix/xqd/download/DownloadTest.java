/*
 * Runs the download services and FileDownloader under Robolectric against a stub server started
 * for each test. download() starts a service with both save-path extras and the URL, waits until
 * the service stops itself, then restarts it with a null intent. The first test compares what each
 * service saved with the bytes that served() reads straight from the same URL. The cancel test
 * drives FileDownloader directly and cancels from its first progress callback.
 */
package com.prilalix.xqd.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.prilalix.TestSupport;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.xqd.common.download.DownloadListener;
import com.prilalix.xqd.common.download.DownloadServiceAPK;
import com.prilalix.xqd.common.download.DownloadServiceMposG2;
import com.prilalix.xqd.common.download.DownloadServiceSplshScreen;
import com.prilalix.xqd.common.download.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/** The background downloads of the splash image and the MPOS G2 file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static byte[] served(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Starts the service with a save path and the file's address; it saves the file and stops. */
	private static File download(Class<? extends Service> service, String url) throws Exception {
		// The file is named after the service, e.g. DownloadServiceMposG2.bin in the cache dir, so
		// two services in one test don't write the same file.
		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), service.getSimpleName() + ".bin");
		// Both path extras carry the same file, so one intent fits each service, whichever of the
		// two keys it reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), service)
				.putExtra("splashscreenPath", saved.getPath()).putExtra("downloadApkSrcPath", saved.getPath())
				.putExtra("download_url", url);
		final Service started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
		TestSupport.waitUntil(() -> shadowOf(started).isStoppedBySelf());
		// the system restarts a killed sticky service without its intent
		started.onStartCommand(null, Service.START_FLAG_RETRY, 2);
		return saved;
	}

	@Test
	public void bothServicesSaveTheServedFileAndStop() throws Exception {
		String url = AppConfig.SERVER + "/files/shanghuban-9.9.0.apk";
		byte[] expected = served(url);
		assertEquals(250000, expected.length); // three 100000-byte ranges, the last one short
		assertArrayEquals(expected, Files.readAllBytes(download(DownloadServiceSplshScreen.class, url).toPath()));
		assertArrayEquals(expected, Files.readAllBytes(download(DownloadServiceMposG2.class, url).toPath()));
	}

	@Test
	public void aMissingFileStopsEachService() throws Exception {
		// Nothing is served at this address; each service, DownloadServiceAPK included, must still
		// stop itself for download()'s wait to succeed.
		String url = AppConfig.SERVER + "/files/missing.apk";
		download(DownloadServiceSplshScreen.class, url);
		download(DownloadServiceMposG2.class, url);
		download(DownloadServiceAPK.class, url);
	}

	@Test
	public void cancelStopsTheTransfer() throws Exception {
		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancelled.bin");
		final FileDownloader downloader = new FileDownloader(AppConfig.SERVER + "/files/shanghuban-9.9.0.apk", saved.getPath());
		downloader.setListener(new DownloadListener() {
			public void onDownloadComplete() {}
			public void onChunkDone(int count) {}
			public void onProgress(int fileSize, int downloadedSize) { downloader.cancel(); }
			public void onError(String e) {}
		});
		// The file is read straight after this call, so the check relies on the first range having
		// been written by the time it returns.
		downloader.startDownload(RuntimeEnvironment.getApplication());
		// the first 100000-byte range stops soon after the first block
		assertArrayEquals(new byte[10000], Arrays.copyOfRange(Files.readAllBytes(saved.toPath()), 90000, 100000));
	}
}
