/*
 * Robolectric tests with two checks. The first schedules an alarm task and checks three things:
 * its receiver is registered as not exported, the alarm's PendingIntent is immutable, and firing
 * that intent runs the task. The second clears and rebuilds the shared Shark, swaps in a config
 * with IPv6 on and no HTTP URLs for either family, and expects the sender's candidate URL list to
 * be empty. Each test sets the application context on Shark before using it. The second reaches
 * private fields by reflection, so renaming those fields breaks it.
 */
package shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.wrapper.AbsSharkConfig;
import com.tencent.tmf.shark.api.wrapper.SharkConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.tmf.config.SharkProvider;
import app.tmf.config.TmfConfig;

/** The channel's alarms and address choice, as current Android needs them. */
@RunWith(RobolectricTestRunner.class)
public class SharkSlipsTest {

    @Test
    public void alarmTaskIsImmutableNotExportedAndRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shark.setAppContext(app);
        AtomicBoolean ran = new AtomicBoolean();
        // The runnable only flips the flag, so the final assertion shows the task itself ran when
        // the alarm fired.
        new AlarmTaskManager(new AlarmHelper(0)).setAlarmTask("test.alarm", 1000, () -> ran.set(true));
        ShadowApplication.Wrapper receiver = null;
        // The last receiver whose filter has the test action wins. If none matches, receiver stays
        // null and the flag check below fails with a NullPointerException rather than an assertion
        // message.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction("test.alarm")) {
                receiver = wrapper;
            }
        }
        assertNotEquals(0, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(shadowOf(alarm.operation).isImmutable());
        alarm.operation.send();
        // Each round drains the main looper, where sending the PendingIntent queues the broadcast,
        // and then sleeps 50 ms. Twenty rounds give the task about one second before the assertion
        // decides.
        for (int i = 0; i < 20 && !ran.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ran.get());
    }

    @Test
    public void candidateUrlsSkipAFamilyWithoutUrls() throws Exception {
        TmfConfig.httpServerUrl = "http://127.0.0.1:9/";
        // Clears the static field SharkProvider keeps its Shark in, before getShark() below is
        // called. A rename of that field fails the test with NoSuchFieldException.
        Field field = SharkProvider.class.getDeclaredField("shark");
        field.setAccessible(true);
        field.set(null, null);
        Shark.setAppContext(RuntimeEnvironment.getApplication());
        // The Shark's private impl field is read and cast, so the test fails with
        // ClassCastException if it holds anything but a SharkImpl.
        field = Shark.class.getDeclaredField("impl");
        field.setAccessible(true);
        SharkImpl impl = (SharkImpl) field.get(SharkProvider.getShark());
        // IPv6 on, and no HTTP URL for either family
        impl.builder.sharkOutlet.mSharkConfig = new AbsSharkConfig() {
            @Override
            public SharkConfigInfo getConfig() {
                SharkConfigInfo info = new SharkConfigInfo();
                info.supportIPv6 = true;
                return info;
            }

            @Override
            public List<String> getHttpUrls(int serverType, int operator) {
                return new ArrayList<>();
            }

            @Override
            public List<String> getHttpUrlsIPv6(int serverType, int operator) {
                return new ArrayList<>();
            }
        };
        // Both arguments, 0 and 2048, must give an empty list, even though TmfConfig.httpServerUrl
        // was set at the start.
        assertEquals(new ArrayList<String>(), impl.localChannel.httpConfig.wharf.sender.getCandidateUrls(0));
        assertEquals(new ArrayList<String>(), impl.localChannel.httpConfig.wharf.sender.getCandidateUrls(2048));
    }
}
