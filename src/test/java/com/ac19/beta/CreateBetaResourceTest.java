/*
 * Checks how notification images are drawn: a percent image is drawn once, saved as a PNG under
 * beta/res in external storage, and read back from that file on later calls. createAllImages
 * writes sample images and then calls System.exit, which the second test turns into an exception
 * so that it can go on and check the files.
 */
package com.ac19.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateBetaResourceTest {

	private Application app;

	@Before
	public void setUp() {
		app = Fixtures.reset();
	}

	@Test
	public void percentImageIsDrawnOnceThenReused() throws Exception {
		CreateBetaResource cbr = new CreateBetaResource(app.getAssets());
		Bitmap drawn = cbr.getPercNotifyImage(42, CreateBetaResource.NOTIFY_COLOR_WHITE);
		File png = new File(Environment.getExternalStorageDirectory(), "beta/res/pw/042.png");
		assertTrue(png.exists());
		// Widths differ by value: 38 pixels for 42 and 60 for 100.
		assertEquals(38, drawn.getWidth());
		assertEquals(60, cbr.getPercNotifyImage(100, CreateBetaResource.NOTIFY_COLOR_BLACK).getWidth());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "beta/res/pb/100.png").exists());

		// Overwriting the cached PNG with a 10 × 12 image shows that the next call reads the file
		// instead of drawing again.
		Bitmap other = Bitmap.createBitmap(10, 12, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			other.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(10, cbr.getPercNotifyImage(42, CreateBetaResource.NOTIFY_COLOR_WHITE).getWidth());
	}

	@SuppressWarnings("removal")
	@Test
	public void sampleImagesAreWrittenBeforeTheToolExits() {
		SecurityManager before = System.getSecurityManager();
		// checkExit throws, so System.exit does not end the test JVM, and checkPermission allows
		// everything else, including putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			new CreateBetaResource(app.getAssets()).createAllImages();
		} catch (SecurityException exited) {
			// The tool exits with status 0 once it is done.
			assertEquals("exit 0", exited.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "beta/res");
		// Each named sample must exist and must not be empty.
		for (String name : new String[] { "w2_hrobBC.png", "PERC8.png", "PERC88.png", "PERC100.png" })
			assertTrue(name, new File(dir, name).length() > 0);
	}
}
