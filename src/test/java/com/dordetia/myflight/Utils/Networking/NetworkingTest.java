/*
 * Checks two networking rules under Robolectric. A non-empty Environment.cmsApi overrides the CMS
 * base address, while an empty one falls back to the "myflight.server" system property with "cms/"
 * appended. NetWorkUtils.isNetWorkAvailable hands its answer to a callback on the calling thread.
 * The helper reachable keeps idling the main looper until that callback fills a one-slot array or
 * the wait runs out.
 */
package com.dordetia.myflight.Utils.Networking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

/** The app's calls go to the server the "myflight.server" setting names (the tests' stub server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkingTest {

    @Test
    public void linkConfigOverridesTheSetting() {
        try {
            Environment.cmsApi = "http://cms.example/";
            assertEquals("http://cms.example/", Environment.DOMAIN_API_CMS());
            // An empty value counts as unset, so the address is rebuilt from the system property.
            Environment.cmsApi = "";
            assertEquals(System.getProperty("myflight.server") + "cms/", Environment.DOMAIN_API_CMS());
        } finally {
            // Clearing the static field in finally keeps the override from reaching later tests,
            // even when an assertion fails.
            Environment.cmsApi = null;
        }
    }

    @Test
    public void availabilityCheckReportsOnTheMainThread() throws Exception {
        assertEquals(Boolean.TRUE, reachable(CoreData.NETWORK_AVAILABLE_DOMAIN));
        int closedPort;
        // Binding port 0 lets the system pick a free port. Closing the socket at the end of the
        // block leaves a port nothing listens on, so the check must report false.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(Boolean.FALSE, reachable("http://localhost:" + closedPort + "/"));
    }

    private static Boolean reachable(String address) throws InterruptedException {
        // A one-element array lets the lambda write the answer; null still means no answer yet.
        final Boolean[] result = new Boolean[1];
        final Thread main = Thread.currentThread();
        NetWorkUtils.isNetWorkAvailable(address, reached -> {
            assertEquals(main, Thread.currentThread());
            result[0] = reached;
            return 0;
        });
        // Polls at most 100 times with 50 ms sleeps, about 5 s. Each pass idles the main looper so
        // a posted answer is delivered. With no answer, null is returned and the caller's
        // assertEquals fails.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
