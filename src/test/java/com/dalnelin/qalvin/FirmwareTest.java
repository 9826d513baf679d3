package com.dalnelin.qalvin;

import static com.dalnelin.qalvin.TestApp.*;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.dalnelin.qalvin.activities.FirmwareActivity;
import com.dalnelin.qalvin.activities.SensorActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Update Firmware against a firmware file served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest
{
	@Rule public final TestApp app = new TestApp();

	HttpServer server;
	int requests;

	@Before
	public void serve() throws Exception
	{
		// 1001 bytes: two erase segments, a short last chunk and a padded last packet.
		final byte[] image = new byte[1001];
		for(int i=0;i<image.length;++i) image[i] = (byte)(i*31 + 5);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		server.createContext("/",exchange -> {
			requests++;
			String path = exchange.getRequestURI().getPath();
			boolean found = path.equals("/firmware.bin") || path.equals("/cut.bin");
			exchange.sendResponseHeaders(found? 200:404,found? image.length:-1);
			// cut.bin: the connection drops halfway through the file.
			if(found) exchange.getResponseBody().write(image,0,path.equals("/cut.bin")? 500:image.length);
			exchange.close();
		});
		server.start();
		// DownloadTask downloads within execute(); its onPostExecute still waits for the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	void firmwareAt(String path)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("firmware_url","http://127.0.0.1:" + server.getAddress().getPort() + path).commit();
	}

	/** The simulated normal-mode meter 12345 by its ID, then its Firmware row. */
	static FirmwareActivity firmwareRow()
	{
		SensorActivity s = sensor(SATURN2);
		assertEquals("Firmware",text1(s,11));
		tap(s,11);
		FirmwareActivity f = open(s);
		idleUntil(() -> text2(f,1).contains("version"));
		assertEquals("12345",text2(f,0));
		assertEquals("Not active, version 3",text2(f,1));
		return f;
	}

	/** Taps Update Firmware and idles until the update ends; tells whether progress was shown. */
	static boolean update(FirmwareActivity f)
	{
		tap(f,2);
		boolean progress = false;
		for(int t=0;t<60000 && !text2(f,2).startsWith("Update");t+=100){
			progress |= text2(f,2).endsWith("%");
			idle(100);
		}
		return progress;
	}

	@Test
	public void updatesANormalMeterFromItsFirmwareRow()
	{
		firmwareAt("/firmware.bin");
		FirmwareActivity f = firmwareRow();
		assertTrue(update(f));
		assertEquals("Updated",text2(f,2));
		assertEquals("Success",title(dialog()));
		assertEquals("Active, version 3",text2(f,1));
		assertEquals(1,requests);
	}

	@Test
	public void updatesTheMeterPickedInItsBootloader()
	{
		firmwareAt("/firmware.bin");
		FirmwareActivity f = pick(BOOTLOADER);
		idleUntil(() -> text2(f,1).contains("version"));
		assertEquals("45678",text2(f,0));
		assertTrue(text2(f,1).startsWith("Active"));
		assertTrue(update(f));
		assertEquals("Success",title(dialog()));
	}

	@Test
	public void aFailedDownloadSendsNothing() throws Exception
	{
		firmwareAt("/missing.bin");
		FirmwareActivity f = firmwareRow();
		// A file left by an earlier download of that name must not be flashed.
		Files.write(new File(f.getFilesDir(),"missing.bin").toPath(),new byte[64]);
		tap(f,2);
		idle(3000);
		assertEquals(1,requests);
		assertEquals("No firmware file is available. Please check your connection and try again.",message(dialog()));
		assertEquals("Not active, version 3",text2(f,1));
		assertEquals("Download and install the latest firmware",text2(f,2));
		// Half a file is no firmware either.
		firmwareAt("/cut.bin");
		tap(f,2);
		idle(3000);
		assertEquals(2,requests);
		assertEquals("Not active, version 3",text2(f,1));
		assertEquals("Download and install the latest firmware",text2(f,2));
	}
}
