/*
 * Records a short voice clip from the microphone into an AMR file on external storage and hands
 * the file and its length to a VoiceListener. show() prepares a fresh recorder through the inner
 * SoundMeter and arms the start button; the first tap starts recording and two timer tasks, one
 * counting down the seconds left and one sampling loudness every 300 ms to choose a level image. A
 * second tap, or the countdown reaching its end, calls finish, which stops the tasks and the
 * recorder and reports success only if stopping worked. The cancel button and the back key call
 * cancel instead, which stops everything and deletes the file, and timer callbacks post their view
 * work back with runOnUiThread.
 */
package com.melbeno.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecordDialog extends PopDialog {
    private VoiceListener listener;
    private TextView timeLeftTV;

    /**
     * Maximum clip length in seconds; it is read when the limit text is shown and when the
     * countdown starts, so a change applies to the next recording.
     */
    public static int RECORD_SECOND = 15;
    private ImageView volumeIV;
    private Activity context;
    private Resources rs;
    private Button startB;
    private SoundMeter soundMeter;

    /**
     * Created on the first start and reused for later recordings; only its tasks are cancelled
     * between them.
     */
    private Timer timer;
    private TimerTask timerTask, volumeTask;

    public VoiceRecordDialog(Activity context, String storePath, VoiceListener listener) {
        this.context = context;
        soundMeter = new SoundMeter();
        // Only views and the SoundMeter are set up here; the recorder is prepared in show, and the
        // start button has no listener until then.
        this.listener = listener;

        rs = context.getResources();
        LinearLayout view = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.voicerecord, null);
        setView(view);
        timeLeftTV = (TextView) view.findViewById(R.id.timeLeft);
        volumeIV = (ImageView) view.findViewById(R.id.voiceAmp);
        Button cancelB = (Button) view.findViewById(R.id.cancel);
        cancelB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        startB = (Button) view.findViewById(R.id.start);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {
                // Back cancels the recording, which deletes its file; volume keys step the music
                // stream by one on ACTION_DOWN, and returning false lets the event keep
                // propagating.
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    cancel();
                } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AudioManager mAudioManager = (AudioManager) VoiceRecordDialog.this.context.getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AudioManager mAudioManager = (AudioManager) VoiceRecordDialog.this.context.getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                }
                return false;
            }
        });
    }

    private View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is swapped to finishListener at the end of this handler, so the same
            // button first starts and then ends the recording.
            startB.setText(R.string.finish);
            soundMeter.start();
            if (timer == null) {
                timer = new Timer();
            }
            timerTask = new TimerTask() {
                // Starts one above RECORD_SECOND because the first run happens at once and
                // decrements before displaying: with 15, the runs at 0 s to 14 s show 15 down to
                // 1, and the run at 15 s sees 1 and calls finish, so a clip lasts about 15
                // seconds.
                int time = RECORD_SECOND + 1;

                @Override
                public void run() {
                    if (time == 1) {
                        // finish touches views and the recorder, so it is posted to the UI thread
                        // instead of running on the timer thread.
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                finish();
                            }
                        });
                    } else {
                        time--;
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                timeLeftTV.setText(Html.fromHtml(rs.getString(R.string.voice_record_recording) + " <font color='#CBBE35'>" + time + "</font> " + rs.getString(R.string.voice_record_second)));
                            }
                        });
                    }
                }
            };
            volumeTask = new TimerTask() {
                @Override
                public void run() {
                    // The amplitude is read on the timer thread and only the image update is
                    // posted; the final local carries the value into the runnable.
                    final double amp = soundMeter.getAmplitude();
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            updateDisplay(amp);
                        }
                    });
                }
            };
            // A delay of 0 makes both tasks run at once, so the countdown text and level image
            // update as soon as recording starts.
            timer.schedule(timerTask, 0, 1000);
            timer.schedule(volumeTask, 0, 300);
            startB.setOnClickListener(finishListener);
        }
    };

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void finish() {
        // Both tasks are cancelled first so no further ticks are scheduled; if stop returns false
        // (not recording, or the recorder failed to stop), the dialog stays open and the listener
        // is not called.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (volumeTask != null) {
            volumeTask.cancel();
            volumeTask = null;
        }
        if (soundMeter.stop()) {
            dismiss();
            if (listener != null) {
                // The length is whole seconds with the fraction dropped, e.g. 15400 ms of
                // recording gives 15.
                listener.recordSuccess(new File(soundMeter.getFileName()), (int) soundMeter.getVoiceSeconds());
            }
        }
    }

    /**
     * Unlike finish, this dismisses whatever SoundMeter reports, and SoundMeter.cancel deletes the
     * output file, so nothing is ever reported to the listener from here.
     */
    public void cancel() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (volumeTask != null) {
            volumeTask.cancel();
            volumeTask = null;
        }
        soundMeter.cancel();
        dismiss();
    }

    public interface VoiceListener {
        void recordSuccess(File file, int second);
    }

    /**
     * Truncates the scaled amplitude to an int and maps pairs of values to six images: 0–1 amp,
     * 2–3 amp1, 4–5 amp2, 6–7 amp3, 8–9 amp4, 10 and above amp5; e.g. 5.9 becomes 5 and shows
     * amp2.
     */
    private void updateDisplay(double signalEMA) {
        switch ((int) signalEMA) {
            case 0:
            case 1:
                volumeIV.setImageResource(R.drawable.amp);
                break;
            case 2:
            case 3:
                volumeIV.setImageResource(R.drawable.amp1);
                break;

            case 4:
            case 5:
                volumeIV.setImageResource(R.drawable.amp2);
                break;
            case 6:
            case 7:
                volumeIV.setImageResource(R.drawable.amp3);
                break;
            case 8:
            case 9:
                volumeIV.setImageResource(R.drawable.amp4);
                break;
            default:
                volumeIV.setImageResource(R.drawable.amp5);
                break;
        }
    }

    public void show() {
        // Resets the level image and button label, shows the pop-up, then prepares a new recorder;
        // the initialising text stays until init returns.
        volumeIV.setImageResource(R.drawable.amp);
        startB.setText(R.string.start);
        super.show(context);
        timeLeftTV.setText(R.string.voice_record_init_begin);
        // init returns false when storage is not mounted, a recording is already running, or
        // prepare throws; on failure the start button gets a null listener so taps do nothing and
        // the failure text stays.
        if (soundMeter.init("/ibaby/local")) {
            timeLeftTV.setText(Html.fromHtml(rs.getString(R.string.voice_record_max_record) + "<font color='#CBBE35'>" + RECORD_SECOND + "</font>" + rs.getString(R.string.voice_record_second)));
            startB.setOnClickListener(startListener);
        } else {
            timeLeftTV.setText(R.string.voice_record_init_fail);
            startB.setOnClickListener(null);
        }
    }

    @Override
    public boolean isShowing() {
        // pop is inherited; the dialog counts as not showing while it is null.
        return pop != null ? pop.isShowing() : false;
    }

    /**
     * Takes one MediaRecorder through its lifecycle: init prepares it with a new file name, start
     * begins capture, then stop keeps the file if stopping worked or cancel deletes it, and both
     * release the recorder. isRecording guards each step so calls out of order do nothing, and
     * init, start, stop and cancel synchronize on this object.
     */
    private class SoundMeter {
        private MediaRecorder mRecorder = null;
        private String fileName;
        private boolean isRecording = false;
        private long startTime;
        private long voiceSeconds;

        public synchronized boolean init(String storeDir) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ((WaitDialogActivity) context).showShortToast(R.string.toast_no_mcard);
                return false;
            }
            if (!isRecording) {
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // 4750 bit/s is the lowest AMR-NB mode.
                mRecorder.setAudioEncodingBitRate(4750); // AMR_NB的有效比特率就这几个
                String filePath = Environment.getExternalStorageDirectory() + storeDir;
                File dir = new File(filePath);
                if (!dir.exists()) {
                    // makeNomediaFile is only called when the directory did not exist before this
                    // call.
                    dir.mkdirs();
                    ImageUtil.makeNomediaFile(dir);
                }
                // The millisecond timestamp gives each recording its own file name in the
                // directory.
                fileName = filePath + "/" + System.currentTimeMillis() + ".amr";
                mRecorder.setOutputFile(fileName);
                try {
                    mRecorder.prepare();
                } catch (IllegalStateException | IOException e) {
                    // With the recorder dropped, start does nothing and getAmplitude returns 0.
                    mRecorder = null;
                    return false;
                }
                return true;
            }
            return false;
        }

        public synchronized void start() {
            if (!isRecording && mRecorder != null) {
                try {
                    mRecorder.start();
                    // startTime is set only after start succeeds, and voiceSeconds is cleared so
                    // an earlier clip's length is not reported.
                    startTime = System.currentTimeMillis();
                    voiceSeconds = 0;
                } catch (IllegalStateException e) {
                    // isRecording stays false here, so a later stop returns false and finish
                    // leaves the dialog open.
                    mRecorder = null;
                    return;
                }
                isRecording = true;
            }
        }

        public long getVoiceSeconds() {
            return voiceSeconds;
        }

        public synchronized boolean stop() {
            if (isRecording) {
                isRecording = false;
                boolean stopped = true;
                try {
                    // Stopping may throw if too little audio was captured; the release and state
                    // reset still run, and the unusable file is removed.
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    stopped = false;
                }
                mRecorder.release();
                mRecorder = null;
                // The length is measured even when stopping failed, but finish reports it only
                // when stopped is true.
                voiceSeconds = (System.currentTimeMillis() - startTime) / 1000;
                if (!stopped && fileName != null) {
                    new File(fileName).delete();
                }
                return stopped;
            }
            return false;
        }

        public synchronized void cancel() {
            if (isRecording) {
                isRecording = false;
                // Stop errors are ignored here because the file is deleted below anyway.
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) {
                }
                mRecorder.release();
            } else if (mRecorder != null) {
                // A recorder that was prepared but never started is released too, so closing the
                // dialog before pressing start still frees it.
                mRecorder.release();
            }
            mRecorder = null;
            // no file exists yet when init failed before choosing one
            if (fileName != null) {
                File f = new File(fileName);
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        public String getFileName() {
            return fileName;
        }

        public double getAmplitude() {
            // getMaxAmplitude gives the peak since the previous call, up to 32767, and dividing by
            // 2700 scales it to about 0–12, e.g. 13500 gives 5.0; with no recorder it returns 0,
            // so ticks after a stop show the lowest level.
            return (mRecorder != null) ? (mRecorder.getMaxAmplitude() / 2700.0) : 0;
        }
    }
}
