/*
 * Checks that events pick up the advertising id once the device-id service has answered, and that
 * reporting never blocks the caller. The manufacturer and a binder are registered for the
 * service's component before the agreed launch, so the SDK's bind reaches that binder instead of a
 * real service.
 */
package com.zalnolor.sdk;

import static com.zalnolor.sdk.Start.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import app.analytics.EventReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The device's advertising id (OAID) in the events: on a Samsung phone it comes from the vendor's id service,
 * bound and asked off the main thread, and the events sent once it has come carry it.
 */
@RunWith(RobolectricTestRunner.class)
public class OaidTest extends SdkTestBase {
    @Test
    public void eventsCarryTheIdOfTheVendorsServiceWithoutStallingTheMainThread() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        Intent bind = new Intent().setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        // The binder enforces the interface token the caller wrote, writes a no-exception header,
        // and answers transaction code 1 with the id and any other code with null; returning true
        // marks the call handled.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                reply.writeNoException();
                reply.writeString(code == 1 ? "samsung-oaid" : null);
                return true;
            }
        });
        launchAgreed();

        // The first report is timed on its own: if it waited for the bind and the id query, it
        // would exceed the bound of 2_000_000_000 ns, that is two seconds.
        long start = System.nanoTime();
        EventReporter.reportFloatingMenuClick("福利");
        assertTrue("the main thread waited", System.nanoTime() - start < 2_000_000_000L);
        // The report is repeated on each poll because events sent before the id arrives lack it;
        // polling stops once any event the server recorded carries the expected oaid.
        assertTrue(waitFor(() -> {
            EventReporter.reportFloatingMenuClick("福利");
            return server.events().stream().anyMatch(e -> e.has("oaid") && "samsung-oaid".equals(e.get("oaid").getAsString()));
        }));
    }
}
