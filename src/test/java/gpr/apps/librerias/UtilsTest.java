/*
 * Tests three Utils helpers in Robolectric. They cover the ad-free license check against an add-on
 * package's signature, background loading of an image resource into an ImageView, and dp/px
 * conversion by the display's xdpi.
 */
package gpr.apps.librerias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Installs a package into the shadow package manager; the test relies on a later install of
	 * the same name replacing the earlier one.
	 */
	private void install(String packageName, String signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] { new Signature(signature) };
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	@Test
	public void adFreeLicenseNeedsTheAddOnSignedAlike() {
		install(context.getPackageName(), "01ab");
		// Without the ".adfree" add-on the license is false, and an add-on with a different
		// signature is still false.
		assertFalse(Utils.adFreeLicense(context));
		install(context.getPackageName() + ".adfree", "02cd");
		assertFalse(Utils.adFreeLicense(context));
		install(context.getPackageName() + ".adfree", "01ab");
		assertTrue(Utils.adFreeLicense(context));
	}

	@Test
	public void loadImageOnThreadSetsTheDecodedImage() throws Exception {
		ImageView imageView = new ImageView(context);
		Utils.loadImageOnThread(R.drawable.iasp, imageView, context);
		// Polls for up to 5 s, idling the main looper so the image posted from the loader thread
		// is set.
		for (int i = 0; i < 500 && imageView.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(32, imageView.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void dpAndPxScaleByXdpi() {
		// At xdpi 320 the factor is 320 / 160 = 2, so 10 dp gives 20 px and 20 px gives 10 dp.
		context.getResources().getDisplayMetrics().xdpi = 320;
		assertEquals(20, Utils.dpToPx(context, 10));
		assertEquals(10, Utils.pxToDp(context, 20));
	}
}
