/*
 * Keeps one MQTT client per user id that listens on the update and bulletin topics and turns
 * bulletins into notifications. Creating a wrapper shuts down any earlier one for the same user
 * and connects asynchronously. This object is both the connect listener and the client callback: a
 * first successful connect sets buffering and subscribes, a reconnect subscribes again, and
 * incoming messages are routed by topic. The closed flag silences a replaced instance whose
 * callbacks may still arrive.
 */
package com.valririo.mqtt;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.valririo.Notifier;
import com.valririo.R;
import com.valririo.update.UpdateHelper;
import com.valririo.util.Logs;

import java.util.HashMap;
import java.util.Map;

import com.valririo.chess.AppSettings;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public final class MqttClientWrapper implements IMqttActionListener, MqttCallbackExtended
{
    private String serverUri;
    private MqttAndroidClient mqttClient;
    private MqttConnectOptions connectOptions;
    private Context context;
    /**
     * A static registry keyed by user id; only the wrapper built most recently for a user stays
     * registered.
     */
    private static Map<String, MqttClientWrapper> instances = new HashMap<String, MqttClientWrapper>();

    private String userId;
    private boolean closed = false;
    private String clientHandle;

    public MqttClientWrapper(Context context, String userId) {
        // The old instance is marked closed before it disconnects, so any message or subscription
        // callbacks still in flight are ignored. Disconnect errors are swallowed so the
        // replacement always goes ahead.
        if (instances.get(userId) != null) {
            MqttClientWrapper mqtt = instances.get(userId);
            mqtt.closed = true;
            try {
                mqtt.mqttClient.disconnect();
                mqtt.mqttClient.unregisterResources(); // the old client leaves the service and its broadcasts
            } catch (Exception e) {
            }
            instances.remove(userId);
        }
        instances.put(userId, this);
        closed = false;
        this.context = context;
        this.userId = userId;
        serverUri = "tcp://" + AppSettings.serverHost("203.0.113.10") + ":1883";

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Joining the user id and device id gives each user on each device its own client id; with
        // clean session off, the broker keeps that client's subscriptions and queued messages
        // across disconnects.
        clientHandle = "receive_" + userId + "_" + androidId;

        mqttClient = new MqttAndroidClient(this.context.getApplicationContext(), serverUri, clientHandle);
        mqttClient.setCallback(this);
        connectOptions = new MqttConnectOptions();
        // Automatic reconnects report back through connectComplete with reconnect set to true,
        // which is where the topics are subscribed again.
        connectOptions.setAutomaticReconnect(true);
        connectOptions.setCleanSession(false);

        connect();
    }

    private void connect() {
        try {
            // The result arrives later at onSuccess or onFailure of this object; an exception
            // thrown here is only printed.
            mqttClient.connect(connectOptions, null, this);
        } catch (MqttException me) {
            me.printStackTrace();
        }
    }

    private void subscribeTopics() {
        if (!closed) {
            subscribe("updateTopic");
            subscribe("bulletinTopic");
        }
    }

    private void subscribe(final String topic) {
        if (closed)
            return;
        try {
            IMqttActionListener callback = new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logs.i("ChessMqttClient", "Subscribed! -- " + topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logs.i("ChessMqttClient", "Failed to subscribe:" + topic);
                }
            };
            mqttClient.subscribe(topic, 0, null, callback);
        } catch (MqttException e) {
            System.err.println("Exception whilst subscribing");
            e.printStackTrace();
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // The first connection subscribes from onSuccess instead, so each path subscribes only
        // once.
        if (reconnect) {
            Logs.i("ChessMqttClient", "Reconnected to : " + serverURI);
            subscribeTopics();
        } else {
            Logs.i("ChessMqttClient", "Connected to: " + serverURI);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        Logs.i("ChessMqttClient", "The Connection was lost.");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network info counts as no network; the manual reconnect is tried only when the
        // device reports a connected network.
        boolean isActive = networkInfo == null ? false : networkInfo.isConnected();
        if (isActive) {
            connect();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Messages reaching a replaced wrapper and redelivered messages are dropped.
        if (closed || message.isDuplicate())
            return;
        Logs.i("ChessMqttClient", "Incoming message: " + topic);

        // The payload is decoded with the platform default charset.
        String content = new String(message.getPayload());

        // An update payload is ignored while an update is already running.
        if (topic.equals("updateTopic") && !UpdateHelper.isRunning()) {
            UpdateHelper.startUpdate(context, content);
        }

        if (topic.equals("bulletinTopic")) {
            BulletinMessage bulletin = BulletinMessage.parse(content);
            // A bulletin applies only when its type is "all" or equals this wrapper's user id; a
            // bulletin with no type is dropped.
            if (bulletin.type != null && (bulletin.type.equals("all") || bulletin.type.equals(userId))) {
                Intent intent = null;
                if (bulletin.url != null && !bulletin.url.isEmpty()) {
                    Uri uri = Uri.parse(bulletin.url);
                    if (uri.getScheme() == null) {
                        uri = Uri.parse("http://" + bulletin.url);
                    }

                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }

                // A missing or empty title falls back to the broadcast menu string.
                if (bulletin.title == null || bulletin.title.isEmpty()) {
                    Notifier.showNotificationWithResId(context, bulletin.content, intent, R.string.menuBroadcast);
                } else {
                    Notifier.showNotification(context, bulletin.content, intent, bulletin.title);
                }
            }
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        // While disconnected, up to 100 outgoing messages are held in memory and are not
        // persisted; once the buffer is full, new messages are refused rather than the oldest
        // being dropped.
        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();

        disconnectedBufferOptions.setBufferEnabled(true);
        disconnectedBufferOptions.setBufferSize(100);
        disconnectedBufferOptions.setPersistBuffer(false);
        disconnectedBufferOptions.setDeleteOldestMessages(false);

        try {
            mqttClient.setBufferOpts(disconnectedBufferOptions);

            // Subscribing here covers the first connect; if setting the buffer options throws, the
            // subscriptions are skipped as well.
            subscribeTopics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        Logs.i("ChessMqttClient", "Failed to connect to: " + serverUri);
    }

}
