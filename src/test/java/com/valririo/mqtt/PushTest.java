/*
 * Robolectric tests and shared helpers that start MainActivity, wait until its MQTT wrapper has
 * subscribed, publish messages to a broker on the local machine and check which notifications the
 * app posts. startApp first disconnects and unregisters every client left in MqttClientWrapper's
 * static instances map by earlier tests, then builds the activity and polls the ChessMqttClient
 * log tag for both subscription lines. await is the common polling loop: it drains the main looper
 * before each try, so callbacks posted there run while the test thread waits. publish opens a
 * fresh synchronous client for every message, independent of the app's own connection, and
 * UpdateTest reuses await, startApp and publish.
 */
package com.valririo.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Push bulletins from the broker (127.0.0.1:1883) through the app's own MqttClientWrapper, started by MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Tries up to 150 times, 100 ms apart (about 15 seconds plus looper work), draining queued
     * main-looper tasks before each try. A result counts only if it is neither null nor
     * Boolean.FALSE, so the same helper waits for objects and for boolean conditions alike. On
     * timeout, fail throws, so the return null after it is never reached.
     */
    public static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = what.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(100);
        }
        fail("timed out");
        return null;
    }

    /** Starts the app and waits until its wrapper has subscribed to both topics. */
    public static MainActivity startApp() throws Exception {
        // Must run before the activity is built: called afterwards, it would also disconnect and
        // drop whatever wrapper the new activity had put into the map.
        closeEarlierClients();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both log lines must match exactly, so a subscription to only one topic keeps the loop
        // going until await fails; the && yields Boolean true or false, which await reads as done
        // or not yet.
        await(() -> ShadowLog.getLogsForTag("ChessMqttClient").stream().anyMatch(l -> l.msg.equals("Subscribed! -- bulletinTopic"))
                && ShadowLog.getLogsForTag("ChessMqttClient").stream().anyMatch(l -> l.msg.equals("Subscribed! -- updateTopic")));
        return activity;
    }

    /**
     * Each earlier test left its own MqttService and client (one Android process has one), all with the same
     * client handle: close them first, so a late disconnect callback of theirs reaches no new client.
     */
    static void closeEarlierClients() throws Exception {
        // Both fields are private and are reached by reflection, so renaming either one in
        // MqttClientWrapper makes every test that calls startApp throw NoSuchFieldException.
        Field instances = MqttClientWrapper.class.getDeclaredField("instances"), client = MqttClientWrapper.class.getDeclaredField("mqttClient");
        instances.setAccessible(true);
        client.setAccessible(true);
        // get(null) works because instances is static; only the map's values are used, whatever
        // its keys are.
        for (Object wrapper : ((Map<?, ?>) instances.get(null)).values()) {
            MqttAndroidClient old = (MqttAndroidClient) client.get(wrapper);
            // A client that is not connected throws from disconnect; that is swallowed so that its
            // resources are still unregistered below.
            try {
                IMqttToken token = old.disconnect();
                // Idles the main looper between checks so that a completion delivered there can
                // run, and gives up after 50 rounds of 100 ms, about 5 seconds, leaving the token
                // unfinished.
                for (int i = 0; i < 50 && !token.isComplete(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                }
            } catch (Exception notConnected) {
            }
            // Runs whether or not the disconnect finished, so the old client's receiver
            // registrations are released before the next activity starts.
            old.unregisterResources();
        }
        ((Map<?, ?>) instances.get(null)).clear();
    }

    /**
     * Each call connects a new client with a generated id and in-memory persistence, sends one
     * UTF-8 message at QoS 0 and not retained, so nothing stays on the broker for later
     * subscribers, then disconnects and closes it before returning.
     */
    public static void publish(String topic, String text) throws Exception {
        MqttClient client = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        client.publish(topic, text.getBytes("UTF-8"), 0, false);
        client.disconnect();
        client.close();
    }

    /**
     * Matches EXTRA_TEXT exactly and returns the first hit, or null when none matches, which await
     * reads as not yet.
     */
    static Notification find(List<Notification> all, String text) {
        for (Notification n : all) {
            if (text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) return n;
        }
        return null;
    }

    @Test
    public void bulletinsForAllBecomeNotificationsOthersAreIgnored() throws Exception {
        // startApp returns only after both subscriptions, so the messages below cannot arrive
        // before the app listens.
        MainActivity activity = startApp();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        publish("bulletinTopic", "type=all;title=Hi;content=Table 3 is open");
        Notification hi = await(() -> find(shadowOf(manager).getAllNotifications(), "Table 3 is open"));
        // The title field of the first bulletin becomes the notification title, and its content
        // becomes the text.
        assertEquals("Hi", hi.extras.getString(Notification.EXTRA_TITLE));

        // The bulletin for another type and the public one go out back to back, and only the
        // public one is awaited; the checks at the end expect the first to have produced nothing.
        publish("bulletinTopic", "type=someoneelse;title=Private;content=Not for you");
        publish("bulletinTopic", "type=all;url=example.org;content=Tea at five");
        Notification untitled = await(() -> find(shadowOf(manager).getAllNotifications(), "Tea at five"));
        // With no title field, the expected title is the menuBroadcast string resource.
        assertEquals(activity.getString(R.string.menuBroadcast), untitled.extras.getString(Notification.EXTRA_TITLE));
        // The url field carries no scheme here, and the content intent's data is expected to be
        // that value with an http scheme put in front.
        assertEquals("http://example.org", shadowOf(untitled.contentIntent).getSavedIntent().getDataString());
        assertEquals(null, find(shadowOf(manager).getAllNotifications(), "Not for you"));
        // Two in all, Hi and Tea at five; the bulletin typed someoneelse added none.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }
}
