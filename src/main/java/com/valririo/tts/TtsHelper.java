/*
 * Drives a speech synthesizer from one background HandlerThread, after making sure its model files
 * are present. The constructor starts the thread and stores its TtsHandler in a static field, so
 * the static speak, stop and release calls post numbered messages to it: 0 initializes, 1 speaks,
 * 2 pauses, 3 resumes, 4 stops and 5 releases. initOrPrompt either asks that handler to initialize
 * or offers to fetch the models through ModelDownloader, which calls initOrPrompt again when it is
 * done. Errors reach the user as toasts posted to the thread that built the helper.
 */
package com.valririo.tts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.valririo.R;
import com.valririo.chess.AppSettings;

import java.io.File;

public final class TtsHelper implements SpeechSynthesizerListener {

    private static final String[] NATIVE_LIBRARIES = {"libbd_etts.so", "libBDSpeechDecoder_V1.so", "libbdtts.so",
            "libgnustl_shared.so"};
    private Handler mainHandler;
    private String apiKey, secretKey;
    /**
     * Static and shared by all instances: the most recently constructed helper owns the worker,
     * and a helper must exist before speak, stop or release is called.
     */
    private static Handler handler;
    private static HandlerThread handlerThread;
    private Toast toast;
    FragmentActivity activity;
    /**
     * Stays armeabi unless the device's primary ABI starts with x86.
     */
    private String cpuAbi = "armeabi";
    private String appId;

    public TtsHelper(FragmentActivity activity, String appId, String apiKey, String secretKey) {
        this.activity = activity;
        // Bound to the constructing thread's looper, which must exist; showToast posts here.
        mainHandler = new Handler();
        // Only one worker thread is kept: an earlier one is quit, which drops messages still
        // queued for it, before the replacement starts.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = new HandlerThread("valririo_tts");
        handlerThread.start();
        handler = new TtsHandler(handlerThread.getLooper());
        // A single toast is reused, so a new message replaces the text of the last one.
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        if (android.os.Build.CPU_ABI.startsWith("x86"))
            cpuAbi = "x86";
        this.appId = appId;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        initOrPrompt();
    }

    /**
     * The checks short-circuit at the first missing model file. Declining the prompt leaves the
     * engine uninitialized, though a later speak still calls initTts.
     */
    final void initOrPrompt() {
        boolean result = true;
        result = result && fileExists("bd_etts_text.dat");
        result = result && fileExists("bd_etts_speech_female.dat");
        result = result && fileExists("english/bd_etts_text_en.dat");
        result = result && fileExists("english/bd_etts_speech_female_en.dat");
        if (! result) {
            new AlertDialog.Builder(activity)
                .setMessage(R.string.tts_install_tip)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String[] fileNames = new String[4];
                        fileNames[0] = "bd_etts_text.dat";
                        fileNames[1] = "bd_etts_speech_female.dat";
                        fileNames[2] = "english/bd_etts_text_en.dat";
                        fileNames[3] = "english/bd_etts_speech_female_en.dat";
                        ModelDownloader downloader = new ModelDownloader(activity, TtsHelper.this);
                        downloader.cancelled = false;
                        // Set before the index task starts, since a successful index load passes
                        // this array on to the file download.
                        downloader.fileNames = fileNames;
                        downloader.dialog.show(downloader.activity.getSupportFragmentManager(), "TtsDownload");
                        downloader.new IndexLoadTask().execute(new String[] { "index.jsp" });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .create()
                .show();
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    public static String buildUrl(String fileName) {
        // Builds a plain HTTP URL under the server's tts folder, with the host taken from
        // AppSettings.serverHost.
        return "http://" + AppSettings.serverHost("203.0.113.10") + "/tts/" + fileName;
    }

    public static String buildUrlInDir(String fileName, String dir) {
        return "http://" + AppSettings.serverHost("203.0.113.10") + "/tts/" + dir + "/" + fileName;
    }

    public static String localPath(String fileName) {
        return "/sdcard/valririo/tts/" + fileName;
    }

    /**
     * The type "assets", in any letter case, maps to the tts root; any other type becomes a
     * subfolder of the same name, so type english puts a file under tts/english.
     */
    public static String localPathInDir(String fileName, String dir) {
        if (dir.equalsIgnoreCase("assets"))
            return "/sdcard/valririo/tts/" + fileName;
        else
            return "/sdcard/valririo/tts/" + dir + "/" + fileName;
    }

    /**
     * Checks relative to the local tts root; names may include a subfolder.
     */
    private static boolean fileExists(String fileName) {
        return new File(localPath(fileName)).exists();
    }

    /**
     * Null or empty text is ignored. The text is only queued for the worker, so the result is
     * always true whatever synthesis later does.
     */
    public static boolean speak(String text) {
        if ((text != null) && (!text.isEmpty())) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = text;
            handler.sendMessage(msg);
        }
        return true;
    }

    public static void stop()
    {
        handler.sendEmptyMessage(4);
    }

    public static void release()
    {
        handler.sendEmptyMessage(5);
    }

    /**
     * Runs on the worker looper, so all synthesizer calls happen on that one thread in the order
     * the messages were sent; pause, resume and stop do nothing before initialization.
     */
    private final class TtsHandler extends Handler {

        private SpeechSynthesizer synthesizer;
        private boolean initialized = false;

        public TtsHandler(Looper looper) {
            super(looper);
        }

        /**
         * Guarded by initialized, so repeat calls do nothing. A failed auth only shows a toast;
         * initialization and the English model load still run, and the flag is set at the end.
         */
        private void initTts() {
            if (!initialized) {
                Log.w("TtsHelper", "initTts()");
                synthesizer = SpeechSynthesizer.getInstance();
                synthesizer.setContext(activity);
                synthesizer.setSpeechSynthesizerListener(TtsHelper.this);
                synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, localPath("bd_etts_text.dat"));
                synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, localPath("bd_etts_speech_female.dat"));
                synthesizer.setAppId(appId);
                synthesizer.setApiKey(apiKey, secretKey);
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
                synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
                synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
                AuthInfo authInfo = synthesizer.auth(TtsMode.MIX);
                if (!authInfo.isSuccess()) {
                    String errorMsg = authInfo.getTtsError().getDetailMessage();
                    showToast("tts auth failed errorMsg=" + errorMsg);
                }
                synthesizer.initTts(TtsMode.MIX);
                synthesizer.loadEnglishModel(localPath("english/bd_etts_text_en.dat"), localPath("english/bd_etts_speech_female_en.dat"));
                initialized = true;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            int cnt = 0;
            switch (msg.what) {
            case 0:
                initTts();
                break;
            case 1:
                if (!initialized) {
                    initTts();
                }
                String words = (String) msg.obj;
                Log.w("TtsHelper", "speak " + words.length() + " words");
                // speak the text in chunks of at most 512 characters
                while (cnt < words.length()) {
                    // Example: 1200 characters go out as 512, 512 and 176.
                    int len = 512;
                    if (words.length() - cnt <= 512)
                        len = words.length() - cnt;
                    String text = words.substring(cnt, cnt + len);
                    int ret = synthesizer.speak(text);
                    // A negative result marks a failed chunk; it is reported, and the remaining
                    // chunks are still spoken.
                    if (ret < 0) {
                        String msgstr = "speech synchesize fail, error code:" + ret;
                        showToast(msgstr);
                        System.err.println(msgstr);
                    }
                    cnt += len;
                }
                break;
            case 2:
                if (initialized) {
                    Log.w("TtsHelper", "pause()");
                    synthesizer.pause();
                }
                break;
            case 3:
                if (initialized) {
                    Log.w("TtsHelper", "resume()");
                    synthesizer.resume();
                }
                break;
            case 4:
                if (initialized) {
                    Log.w("TtsHelper", "stop()");
                    synthesizer.stop();
                }
                break;
            case 5:
                if (initialized) {
                    Log.w("TtsHelper", "release()");
                    synthesizer.release();
                    // Clearing the flag lets a later speak or init message build the engine again.
                    initialized = false;
                }
                break;
            }
        }
    }

    private void showToast(final String message) {
        // showToast is called from the worker thread, so the toast is shown through mainHandler on
        // the constructing thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                toast.setText(message);
                toast.show();
            }
        });
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // Reports the error code and description both to standard error and to the user.
        System.err.println("onError error=(" + error.code + ")" + error.description + "--utteranceId=" + utteranceId);
        showToast("声音播放错误(" + error.code + "):" + error.description);
    }

    /**
     * The remaining listener callbacks have empty bodies.
     */
    @Override
    public void onSpeechFinish(String utteranceId) {
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
    }
}
