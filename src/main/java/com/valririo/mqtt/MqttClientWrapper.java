package com.valririo.mqtt;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.valririo.Notifier;
import com.valririo.Resources2;
import com.valririo.update.UpdateHelper;
import com.valririo.util.Logs;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.a.a.c_2;
import org.eclipse.paho.a.a.e;
import org.eclipse.paho.a.a.k;
import org.eclipse.paho.a.a.m;
import org.eclipse.paho.a.a.o;
import org.eclipse.paho.a.a.p;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttAndroidClient$1;
import org.eclipse.paho.android.service.MqttConnection;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.android.service.MqttTokenAndroid;
import org.eclipse.paho.android.service.Status;

public final class MqttClientWrapper implements c_2, k
{
    private String serverUri;
    private MqttAndroidClient mqttClient;
    private m connectOptions;
    private Context context;
    private static Map<String, MqttClientWrapper> instances = new HashMap<String, MqttClientWrapper>();

    private String userId;
    private boolean closed = false;
    private String clientHandle;

    public MqttClientWrapper(Context context, String userId) {
        if (instances.get(userId) != null) {
            MqttClientWrapper mqtt = instances.get(userId);
            try {
                MqttAndroidClient client = mqtt.mqttClient;
                String activityToken = client.a(new MqttTokenAndroid(client, null));
                MqttService service = client.c;
                String handle = client.d;
                service.a(handle).a(activityToken);
                service.d.remove(handle);
                service.stopSelf();
            } catch (Exception e) {
            }
            instances.remove(userId);
        }
        instances.put(userId, this);
        closed = false;
        this.context = context;
        this.userId = userId;
        serverUri = "tcp://203.0.113.10:1883";

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        clientHandle = "receive_" + userId + "_" + androidId;

        mqttClient = new MqttAndroidClient(this.context.getApplicationContext(), serverUri, clientHandle);
        mqttClient.h = this;
        connectOptions = new m();
        connectOptions.m = true;
        connectOptions.i = false;

        connect();
    }

    private void connect() {
        try {
            // keeps the checked exception handler below reachable
            if (false) {
                throw (o) null;
            }
            MqttAndroidClient client = mqttClient;
            m options = connectOptions;
            org.eclipse.paho.a.a.f handle = new MqttTokenAndroid(client, this);

            client.f = options;
            client.g = handle;

            if (client.c == null) {
                Intent serviceIntent = new Intent();
                serviceIntent.setClassName(client.e, "org.eclipse.paho.android.service.MqttService");
                boolean startService = client.e.startService(serviceIntent) != null;
                if (!startService) {
                    c_2 callback = handle.c();
                    if (callback != null) {
                        callback.a(handle, new RuntimeException("cannot start service org.eclipse.paho.android.service.MqttService"));
                    }
                }

                client.e.bindService(serviceIntent, client.b, Context.BIND_AUTO_CREATE);

                if (!client.i_2) {
                    client.a(client);
                }
            } else {
                MqttAndroidClient.a.execute(new MqttAndroidClient$1(client));
            }
        } catch (o me) {
            me.printStackTrace();
        }
    }

    private void subscribeTopics() {
        if (!closed) {
            subscribe2("updateTopic");
            subscribe2("bulletinTopic");
        }
    }

    private void subscribe2(final String topic) {
        if (closed)
            return;
        try {
            // keeps the checked exception handler below reachable
            if (false) {
                throw (o) null;
            }
            MqttAndroidClient client = mqttClient;
            c_2 callback = new c_2() {

                @Override
                public void a(org.eclipse.paho.a.a.f asyncActionToken) {
                    Logs.i("ChessMqttClient", "Subscribed! -- " + topic);
                }

                @Override
                public void a(org.eclipse.paho.a.a.f asyncActionToken, Throwable exception) {
                    Logs.i("ChessMqttClient", "Failed to subscribe:" + topic);
                }
            };
            String[] subTopicArray = { topic };
            org.eclipse.paho.a.a.f handle = new MqttTokenAndroid(client, callback, subTopicArray);

            String[] topics = { topic };
            int[] qos = { 0 };
            String invocationContext = null;
            String activityToken = client.a(handle);

            MqttConnection clientComms = client.c.a(client.d);
            clientComms.i_2.a("MqttConnection",
                    "subscribe({" + topic + "},0,{" + invocationContext + "}, {" + activityToken + "}");
            Bundle resultBundle = new Bundle();
            resultBundle.putString("MqttService.callbackAction", "subscribe");
            resultBundle.putString("MqttService.activityToken", activityToken);
            resultBundle.putString("MqttService.invocationContext", invocationContext);
            if (clientComms.g != null && clientComms.g.b()) {
                MqttConnection.a_2 listener = clientComms.new a_2(resultBundle);
                try {
                    clientComms.g.a(topics, qos, listener);
                } catch (Exception e) {
                    clientComms.a(resultBundle, e);
                }
            } else {
                resultBundle.putString("MqttService.errorMessage", "not connected");
                clientComms.i_2.b("subscribe", "not connected");
                clientComms.i_2.a(clientComms.e, Status.ERROR, resultBundle);
            }
        } catch (o e) {
            System.err.println("Exception whilst subscribing");
            e.printStackTrace();
        }
    }

    @Override
    public void a(boolean reconnect, String serverURI) {
        if (reconnect) {
            Logs.i("ChessMqttClient", "Reconnected to : " + serverURI);
            subscribeTopics();
        } else {
            Logs.i("ChessMqttClient", "Connected to: " + serverURI);
        }
    }

    @Override
    public void a(Throwable cause) {
        Logs.i("ChessMqttClient", "The Connection was lost.");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isActive = networkInfo == null ? false : networkInfo.isConnected();
        if (isActive) {
            connect();
        }
    }

    @Override
    public void a(String topic, p message) {
        if (closed || message.e)
            return;
        Logs.i("ChessMqttClient", "Incoming message: " + topic);

        String content = new String(message.b);

        if (topic.equals("updateTopic") && !UpdateHelper.isRunning()) {
            UpdateHelper.startUpdate(context, content);
        }

        if (topic.equals("bulletinTopic")) {
            BulletinMessage bulletin = BulletinMessage.parse(content);
            if (bulletin.type != null && (bulletin.type.equals("all") || bulletin.type.equals(userId))) {
                Intent intent = null;
                if (bulletin.url != null && !bulletin.url.isEmpty()) {
                    Uri uri = Uri.parse(bulletin.url);
                    if (uri.getScheme() == null) {
                        uri = Uri.parse("http://" + bulletin.url);
                    }

                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }

                if (bulletin.title == null || bulletin.title.isEmpty()) {
                    Notifier.showNotificationWithResId(context, bulletin.content, intent, Resources2.String.menuBroadcast);
                } else {
                    Notifier.showNotification(context, bulletin.content, intent, bulletin.title);
                }
            }
        }
    }

    @Override
    public void a(e token) {
    }

    @Override
    public void a(org.eclipse.paho.a.a.f asyncActionToken) {
        org.eclipse.paho.a.a.b_2 disconnectedBufferOptions = new org.eclipse.paho.a.a.b_2();

        disconnectedBufferOptions.b = true;
        disconnectedBufferOptions.a = 100;
        disconnectedBufferOptions.c = false;
        disconnectedBufferOptions.d = false;

        try {
            MqttAndroidClient client = mqttClient;
            MqttConnection clientComms = client.c.a(client.d);
            clientComms.m = disconnectedBufferOptions;
            clientComms.g.a(disconnectedBufferOptions);

            subscribeTopics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(org.eclipse.paho.a.a.f asyncActionToken, Throwable exception) {
        Logs.i("ChessMqttClient", "Failed to connect to: " + serverUri);
    }

}
