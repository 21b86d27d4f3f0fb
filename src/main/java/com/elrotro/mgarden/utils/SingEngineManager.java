/*
 * Bridges a Unity front end to the NativeNui speech recognizer: a singleton registers handlers for
 * "SingSound/..." commands on UnityBridge and answers by sending "SingSound/on..." events whose
 * payloads are serialized with fastjson. Initialization starts on a short-lived thread, which
 * posts work to one HandlerThread; that work creates an 8000 Hz mono 16-bit AudioRecord, copies
 * the model assets and initializes the engine with this object as its callback. Recognition must
 * come after a successful init: start posts setParams and startDialog to the same thread. The
 * engine then pulls microphone bytes through onNuiNeedAudioData, switches the recorder on and off
 * through onNuiAudioStateChanged, and reports progress through onNuiEventCallback. The ready and
 * recording flags are shared by the Unity caller, the init thread, the process thread and the
 * engine callbacks, and they gate start and stop.
 */
package com.elrotro.mgarden.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.KwsResult;
import com.alibaba.idst.nui.NativeNui;
import com.charonchui.cyberlink.util.LogUtil;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.starter.android.UnityBridge;
import com.elrotro.starter.android.UnityMsgHandler;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements INativeNuiCallback because this same instance is passed to nui.initialize, so every
 * engine event and audio request comes back through the overridden methods at the bottom of the
 * class.
 */
public class SingEngineManager implements INativeNuiCallback {

    private static final String TAG = "SingEngineManager";

    private Context context;
    /**
     * Set true when nui.initialize returns 0 or when EVENT_BEFORE_CONNECTION arrives, and cleared
     * by deleteHandler. startRecognition, stopRecording and stopPlaybackHandler all check it
     * first.
     */
    private boolean ready = false;
    //是否录音中
    boolean recording = false;
    /**
     * The recorder is built with this rate, and buildInitParams separately tells the engine
     * "8000", so the two values must be changed together.
     */
    static public final int  SAMPLE_RATE = 8000;
    static final int FRAME_SIZE = 320;

    //录音
    private AudioRecord audioRecord;
    /**
     * A single looper thread, so AudioRecord creation, engine initialization, startDialog and the
     * recorder start and stop calls run one at a time, in the order they were posted.
     */
    private final HandlerThread processThread;
    private final Handler processHandler;

    private long startTime;
    private NativeNui nui = new NativeNui();
    private String text = "";

    /**
     * Guarded by the class lock in getInstance, which is the same monitor that init's worker
     * thread and startRecognition take.
     */
    private static SingEngineManager instance;

    /**
     * The handler fields are instance field initializers, and these run before the constructor
     * body, so every handler passed to registerHandler below is already non-null.
     */
    private SingEngineManager(Context context) {
        this.context = context;
        processThread = new HandlerThread("process_thread");
        processThread.start();
        processHandler = new Handler(processThread.getLooper());

        //do register
        UnityBridge.Instance().registerHandler("SingSound/init", initHandler);
        UnityBridge.Instance().registerHandler("SingSound/delete", deleteHandler);
        UnityBridge.Instance().registerHandler("SingSound/enableRealTimeMode", enableRealTimeHandler);
        UnityBridge.Instance().registerHandler("SingSound/disableRealTimeMode", disableRealTimeHandler);
        UnityBridge.Instance().registerHandler("SingSound/playback", playbackHandler);
        UnityBridge.Instance().registerHandler("SingSound/stopPlayBack", stopPlaybackHandler);
        UnityBridge.Instance().registerHandler("SingSound/stop", stopHandler);
        UnityBridge.Instance().registerHandler("SingSound/cancel", cancelHandler);
        UnityBridge.Instance().registerHandler("SingSound/start", startHandler);
    }

    UnityMsgHandler initHandler = new UnityMsgHandler() {
        @Override
        public String onMsg(String cmd, String jsonString) {
            // A null payload leaves config null, and init then falls back to a timestamped debug
            // directory under the external cache.
            SingConfig config = null;
            if (jsonString != null) {
                config = JSONObject.parseObject(jsonString, SingConfig.class);
            }
            init(context, null, null, config);
            // Returns "1" right away, before the asynchronous init has finished; success or
            // failure reaches Unity later as onReady or onError.
            return "1";
        }
    };

    UnityMsgHandler deleteHandler = new UnityMsgHandler() {
        @Override
        public String onMsg(String cmd, String jsonString) {
            // The flags are reset only when a recorder exists, so a delete sent before init has
            // created one leaves ready and recording unchanged.
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
                ready = false;
                recording = false;
            }
            return "1";
        }
    };

    UnityMsgHandler enableRealTimeHandler = new UnityMsgHandler() {
        @Override
        public String onMsg(String cmd, String jsonString) {
            if (ready) {
            }
            return "1";
        }
    };

    UnityMsgHandler disableRealTimeHandler = new UnityMsgHandler() {
        @Override
        public String onMsg(String cmd, String jsonString) {
            if (ready) {
            }
            return "1";
        }
    };

    UnityMsgHandler playbackHandler = new UnityMsgHandler() {
        @Override
        public String onMsg(String cmd, String jsonString) {
            if (ready) {
            }
            return "1";
        }
    };
    UnityMsgHandler stopPlaybackHandler = new UnityMsgHandler() {
        @Override
        public String onMsg(String cmd, String jsonString) {
            // Stops the recorder only when ready is set; otherwise the call has no effect and
            // still returns "1".
            if (ready) {
                 if(audioRecord != null){
                     audioRecord.stop();
                 }
            }
            return "1";
        }
    };

    /**
     * The payload must be valid JSON; a JSONException is reported as onError with code -4, and
     * recognition is not started.
     */
    private  String handleStart(String cmd, String jsonString) {
        try {
            org.json.JSONObject jsonObj = new org.json.JSONObject(jsonString);
            startRecognition(jsonObj);
        } catch (JSONException e) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", -4);
            map.put("message", e.getMessage());
            sendEvent("SingSound/onError", map);
        }
        // This handler returns "0", while every other handler returns "1".
        return "0";
    }

    UnityMsgHandler startHandler = (cmd,jsonStr) -> handleStart(cmd,jsonStr);
    UnityMsgHandler stopHandler = new UnityMsgHandler() {
        @Override
        public String onMsg(String cmd, String jsonString) {
            // Does nothing unless ready, recording and an existing recorder all hold (see
            // stopRecording).
            stopRecording();
            return "1";
        }
    };

    UnityMsgHandler cancelHandler = new UnityMsgHandler() {
        @Override
        public String onMsg(String cmd, String jsonString) {
            // Unlike stop, cancel does not check ready or recording: it stops any existing
            // recorder, cancels the dialog and always clears recording.
            if (audioRecord != null) {
                audioRecord.stop();
            }
            nui.cancelDialog();
            recording = false;
            return "1";
        }
    };

    /**
     * A null object sends a null payload; otherwise the object is sent as JSON text, for example a
     * map with code -3 and message "busy" becomes a JSON object holding those two entries.
     */
    static void sendEvent(String evt, Object o) {
        String jsonStr = o == null ? null : JSONObject.toJSONString(o);
        UnityBridge.Instance().sendCmd(evt, jsonStr);
    }

    // 初始化sdk
    private void init(final Context context, final Runnable onReady, final Runnable onError, final SingConfig config) {
        // The permission request is posted to the UI thread and does not block, so the init work
        // below can go ahead before the user has answered.
        requestPermissionsOnUi();

        Thread thread = new Thread() {
            @Override
            public void run() {
                // The class lock covers only the ready check and the post. The posted work runs
                // later on the process thread, outside the lock, so ready becomes true only after
                // that work finishes.
                synchronized (SingEngineManager.class) {

                    // When the engine is already initialized, nothing is rebuilt; onReady, if
                    // given, runs on this background thread.
                    if (ready) {
                        if (onReady != null) {
                            onReady.run();
                        }
                        return;
                    }

                    try {
                        // The try covers only the post itself, so an exception thrown inside the
                        // posted runnable is not caught by this block.
                        processHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the platform's minimum buffer size for 8000 Hz mono 16-bit
                                // PCM as the recorder's buffer.
                                int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                                // If the model assets cannot be copied, Unity gets onError code
                                // -1, and the recorder just created is kept.
                                if (!CommonUtils.copyAssetsData(context)) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("code", -1);
                                    map.put("message", "copy assets failed");
                                    sendEvent("SingSound/onError", map);
                                    if (onError != null) {
                                        onError.run();
                                    }
                                    return;
                                }
                                String modelPath = CommonUtils.getModelPath(context);
                                String debugPath;
                                // A wavPath from the config is used as given; otherwise each init
                                // makes a new directory whose name ends in the current time in
                                // milliseconds, and mkdirs creates any missing parents.
                                if (config != null && config.wavPath != null) {
                                    debugPath = config.wavPath;
                                } else {
                                    debugPath = context.getExternalCacheDir().getAbsolutePath() + "/debug_" + System.currentTimeMillis();
                                }
                                new java.io.File(debugPath).mkdirs();
                                // Passes this manager as the callback, so from here on the engine
                                // drives the INativeNuiCallback methods.
                                int ret = nui.initialize(SingEngineManager.this, buildInitParams(modelPath, debugPath), Constants.LogLevel.LOG_LEVEL_VERBOSE, true);
                                // A nonzero code is turned into text by
                                // CommonUtils2.getErrorMessage and sent as onError code -1; ready
                                // stays false, so a later start will trigger init again.
                                if (ret != 0) {
                                    String msg = CommonUtils2.getErrorMessage(ret, "init");
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("code", -1);
                                    map.put("message", msg);
                                    sendEvent("SingSound/onError", map);
                                }else{
                                    ready = true;
                                }
                            }
                        });

                    } catch (Exception e) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("code", -1);
                        map.put("message", e.getMessage());
                        sendEvent("SingSound/onError", map);
                        if (onError != null) {
                            onError.run();
                        }
                        return;
                    }
                }
            }
        };
        thread.start();
    }
    /**
     * Builds the engine's init JSON: the token stored in shared preferences, the device id, the
     * model workspace, the sample rate as the string "8000", opus format, WAV saving and the debug
     * path. If fastjson throws, the method returns an empty string.
     */
    private String buildInitParams(String workspace, String debugPath) {
        String params = "";
        try {
            com.alibaba.fastjson.JSONObject dateJson = new com.alibaba.fastjson.JSONObject();
            dateJson.put("app_key", "YOUR_NUI_APP_KEY");
            dateJson.put("token", getToken());
            dateJson.put("device_id", SystemUtils2.getDeviceId2(context));
            dateJson.put("url", "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1");
            dateJson.put("workspace", workspace);
            dateJson.put("sample_rate", "8000");
            dateJson.put("format", "opus");
            dateJson.put("save_wav", "true");
            dateJson.put("debug_path", debugPath);
            dateJson.put("service_mode", "4");
            params = dateJson.toString();

        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }

        return params;

    }

    //开始侦测
    public void startRecognition(org.json.JSONObject jsonObj)
    {
        // Takes the same class lock as init's worker thread, so a start cannot interleave with the
        // ready check made there.
        synchronized (SingEngineManager.class) {
            // When not ready, Unity gets onError code -5 and init is started with no config; the
            // caller has to send start again once onReady arrives.
            if (!ready) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", -5);
                map.put("message", "not ready");
                sendEvent("SingSound/onError", map);
                init(context, null, null, null);
                return;
            }

            // Only one dialog at a time: a second start while recording is set gets code -3
            // "busy".
            if (recording) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", -3);
                map.put("message", "busy");
                sendEvent("SingSound/onError", map);
                return;
            }

            requestPermissionsOnUi();

            // Set before the post, so a start arriving while startDialog is still queued is
            // already rejected as busy.
            recording = true;
            Constants.VadMode vadMode = Constants.VadMode.TYPE_P2T;

            processHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    // Start parameters are applied before every dialog, ahead of startDialog on
                    // the same thread.
                    nui.setParams(buildStartParams());
                    int ret = nui.startDialog(vadMode, buildAuthParams());
                    // On failure recording is cleared again, so the next start is accepted instead
                    // of being reported as busy.
                    if(ret != 0)
                    {
                        String info = CommonUtils2.getErrorMessage(ret, "start");
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("code", -4);
                        map.put("message", info);
                        sendEvent("SingSound/onError", map);
                        recording = false;
                        return;
                    }else{
                        ToastUtils.showToast("开始录音");
                    }

                }
            });

        }
    }
    /**
     * Asks for intermediate results and voice detection, with max_start_silence 5000 and
     * max_end_silence 800, under nls_config and service_type 0. If fastjson throws, the method
     * returns an empty string.
     */
    private String buildStartParams() {
        String params = "";
        try {
            com.alibaba.fastjson.JSONObject nlsConfig = new com.alibaba.fastjson.JSONObject();
            nlsConfig.put("enable_intermediate_result", true);
            nlsConfig.put("enable_voice_detection", true);
            nlsConfig.put("max_start_silence", 5000);
            nlsConfig.put("max_end_silence", 800);
            com.alibaba.fastjson.JSONObject dateJson = new com.alibaba.fastjson.JSONObject();
            dateJson.put("nls_config", nlsConfig);
            dateJson.put("service_type", 0);
            params = dateJson.toString();
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Reads the token again on every start, so a token written to shared preferences after init is
     * used by the next dialog.
     */
    private String buildAuthParams() {
        String auth_info = "";
        try {
            com.alibaba.fastjson.JSONObject dateJson = new com.alibaba.fastjson.JSONObject();
            dateJson.put("app_key", "YOUR_NUI_APP_KEY");
            dateJson.put("token", getToken());
            auth_info = dateJson.toString();
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
        return auth_info;
    }
    /**
     * Reads through the application instance rather than the stored context, so it works no matter
     * which context getInstance received.
     */
    private String getToken(){
        return SharedPrefs.getString(MGardenApplication.instance ,"SingEngineToken");
    }
    private static void requestPermissionsOnUi() {
        // Runtime permissions exist only from API 23 (M); on older releases the grants come from
        // the manifest and nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (UnityPlayer.currentActivity != null) {
            UnityPlayer.currentActivity.runOnUiThread(() -> requestPermissions());
        }
    }

    /**
     * Collects only the permissions not yet granted and asks for all of them in one dialog with
     * request code 2441; nothing is shown when all three are already held.
     */
    private static void requestPermissions() {
        if (UnityPlayer.currentActivity != null) {
            List<String> permissions = new LinkedList<String>();
            if (ContextCompat.checkSelfPermission(MGardenApplication.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(MGardenApplication.instance, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(MGardenApplication.instance, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions.toArray(new String[permissions.size()]), 2441);
            }
        }
    }

    //停止侦测
    public synchronized void stopRecording() {
        if (ready && recording && audioRecord != null) {
            nui.stopDialog();
            audioRecord.stop();
            recording = false;
        }
    }

     /**
      * Only the context passed on the first call is kept; later callers get the same instance,
      * whatever context they pass.
      */
     public static SingEngineManager getInstance(Context context){
         synchronized (SingEngineManager.class){
             if(instance == null){
                 instance = new SingEngineManager(context);

             }
         }
         return instance;
     }

    @Override
    public void onNuiEventCallback(Constants.NuiEvent event, final int resultCode, final int arg2, KwsResult kwsResult, AsrResult asrResult) {
        LogUtil.e("onNuiEventCallback" ,"event : " + event.name() + "\nresultCode : " + resultCode  + "\n");
        // Marks the engine ready and clears recording, then tells Unity onReady with no payload.
        if (Constants.NuiEvent.EVENT_BEFORE_CONNECTION == event) {
            ready =true;
            recording = false;
            sendEvent("SingSound/onReady", null);
        } else if (Constants.NuiEvent.EVENT_VAD_START == event) {
            // Voice activity start sets recording and sends onBegin; the matching VAD_END clears
            // it and sends onEnd with the result code and any recognized text.
            recording = true;
            sendEvent("SingSound/onBegin", null);
        } else if (Constants.NuiEvent.EVENT_VAD_END == event) {
            recording = false;
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", resultCode);
            map.put("message", asrResult != null ? asrResult.asrResult : "");
            sendEvent("SingSound/onEnd", map);
        } else if (Constants.NuiEvent.EVENT_ASR_RESULT == event) {
            // Final and partial results both go to "SingSound/onResult" as a JSON string literal,
            // so the text hello arrives as "hello" in quotes, and the command name alone does not
            // tell Unity which kind it is.
            UnityBridge.Instance().sendCmd("SingSound/onResult" , JSONObject.toJSONString(asrResult != null ? asrResult.asrResult : ""));
        } else if (Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT == event) {
            UnityBridge.Instance().sendCmd("SingSound/onResult" ,JSONObject.toJSONString(asrResult != null ? asrResult.asrResult : "") );
        } else if (Constants.NuiEvent.EVENT_VAD_TIMEOUT == event) {
            sendEvent("SingSound/onFrontVadTimeOut", null);
        }
        else if (Constants.NuiEvent.EVENT_ASR_ERROR == event) {
            // Both audio-side errors send onAudioError and then onEnd with the same code and text
            // map; a mic error also cancels the dialog.
            recording = false;
            HashMap<String, Object> map = new HashMap<>();
            map.put("code",  resultCode);
            map.put("message",  asrResult != null ? asrResult.asrResult : "");
            sendEvent("SingSound/onAudioError", map);
            sendEvent("SingSound/onEnd", map);
        } else if (Constants.NuiEvent.EVENT_MIC_ERROR == event) {
            recording = false;
            HashMap<String, Object> map = new HashMap<>();
            map.put("code",  resultCode);
            map.put("message",  asrResult != null ? asrResult.asrResult : "");
            sendEvent("SingSound/onAudioError", map);
            sendEvent("SingSound/onEnd", map);
            nui.cancelDialog();
        } else if (Constants.NuiEvent.EVENT_DIALOG_EX == event) {
        }
    }

    @Override
    public int onNuiNeedAudioData(byte[] bytes, int i) {
        // getState() == 1 is AudioRecord.STATE_INITIALIZED. The engine asks for i bytes, and the
        // method returns the count actually read, or -1 when the recorder is missing, not
        // initialized or reads nothing.
        if(audioRecord != null && audioRecord.getState() == 1)
        {
            int status = audioRecord.read(bytes,0 ,i);
            if (status > 0) {
                HashMap<String, Object> map = new HashMap<>();
                // code carries the requested length i and not the count read, and the whole byte
                // array is encoded even when fewer bytes were filled.
                map.put("code",   i);
                String data = AudioEncoder.getInstance().encode(bytes);
                map.put("data",   data);
                sendEvent("SingSound/onRecordingBuffer", map);
                return status;
            }
        }
        return -1;
    }

    @Override
    public void onNuiAudioStateChanged(final Constants.AudioState state) {

        // The recorder state is checked now, but the start or stop runs later on the process
        // thread, in order with the other posted audio work; STATE_CLOSE and STATE_PAUSE both
        // simply stop it.
        if(audioRecord != null && audioRecord.getState() == 1) {
            processHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(state == Constants.AudioState.STATE_OPEN)
                    {
                        audioRecord.startRecording();
                    } else if(state == Constants.AudioState.STATE_CLOSE){
                        audioRecord.stop();
                    }else if(state == Constants.AudioState.STATE_PAUSE){
                        audioRecord.stop();
                    }

                }

            });
        }
    }

    @Override
    public void onNuiAudioRMSChanged(float v) {
        // The volume level is only logged and is not forwarded to Unity.
        Log.i(TAG, "onNuiAudioRMSChanged vol " + v);
    }

    @Override
    public void onNuiVprEventCallback(Constants.NuiVprEvent nuiVprEvent) {

    }

/**
 * Built by fastjson from the init payload through these setters; of all its fields, init reads
 * only wavPath, which picks the engine's debug directory.
 */
public static class SingConfig{
    private String wavPath;
    private int offLineSource;
    private String resourceName;
    private String nativeZipPath;
    private long sampleRate;
    private int sampleBytes;
    private int channel;
    private int serverAPI;
    private int serverTimeout;
    private int connectTimeout;
    private int enableAsync;
    private int enableContonative;
    private int logEnable;
    private int isOutputLog;

    public String getWavPath() {
        return wavPath;
    }

    public void setWavPath(String wavPath) {
        this.wavPath = wavPath;
    }

    public int getOffLineSource() {
        return offLineSource;
    }

    public void setOffLineSource(int offLineSource) {
        this.offLineSource = offLineSource;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getNativeZipPath() {
        return nativeZipPath;
    }

    public void setNativeZipPath(String nativeZipPath) {
        this.nativeZipPath = nativeZipPath;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleBytes() {
        return sampleBytes;
    }

    public void setSampleBytes(int sampleBytes) {
        this.sampleBytes = sampleBytes;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getServerAPI() {
        return serverAPI;
    }

    public void setServerAPI(int serverAPI) {
        this.serverAPI = serverAPI;
    }

    public int getServerTimeout() {
        return serverTimeout;
    }

    public void setServerTimeout(int serverTimeout) {
        this.serverTimeout = serverTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getEnableAsync() {
        return enableAsync;
    }

    public void setEnableAsync(int enableAsync) {
        this.enableAsync = enableAsync;
    }

    public int getEnableContonative() {
        return enableContonative;
    }

    public void setEnableContonative(int enableContonative) {
        this.enableContonative = enableContonative;
    }

    public int getLogEnable() {
        return logEnable;
    }

    public void setLogEnable(int logEnable) {
        this.logEnable = logEnable;
    }

    public int getIsOutputLog() {
        return isOutputLog;
    }

    public void setIsOutputLog(int isOutputLog) {
        this.isOutputLog = isOutputLog;
    }
}

}
