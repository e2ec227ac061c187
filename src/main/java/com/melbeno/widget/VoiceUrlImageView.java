/*
 * Plays the voice message of one list item, described by a JSONObject, through a shared
 * MediaPlayerEx. setMediaPlayerEx binds the view to its item and registers it, and
 * setVoiceFileName or setLocalVoiceFileName says where the sound is; broadcastVoiceFile then plays
 * a local file or a cached file, or starts a download whose result comes back through
 * onHttpReturn. A "gettingfile" flag kept in the item's JSON stops a second download for the same
 * item while one is running, even when another view is bound to that item. showPlayStart and
 * showPlayStop do nothing here and are overridden by subclasses to draw the playing state.
 */
package com.melbeno.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melbeno.GKHttp;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.util.VoiceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUrlImageView extends ImageView implements GKHttp.AsyncCallBack<File>, MediaPlayerEx.MediaPlayerExListener {
    private String terminalId;
    private String voiceId;
    private String voiceFileName;
    private MediaPlayerEx mediaPlayerEx;
    private JSONObject olitem;
    private String localVoiceFileName;

    public VoiceUrlImageView(Context context) {
        this(context, null);
    }

    public VoiceUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This call runs a subclass's override, so subclass views start with their stopped image.
        showPlayStop();
    }

    @Override
    public void showPlayStart() {
    }

    @Override
    public void showPlayStop() {
    }

    @Override
    public void onHttpReturn(File result) {
        try {
            // The flag is cleared first, even when the download failed, so a later tap can try
            // again.
            olitem.put("gettingfile", false);
        } catch (JSONException e) {
        }
        if (result != null && mediaPlayerEx != null) {
            // The file plays only if this item was the last one tapped or nothing is playing, so a
            // slow download does not cut into a clip the user chose later.
            if (mediaPlayerEx.getLastClickOlitem() == olitem || !mediaPlayerEx.isPlaying()) {
                play(result);
            }
        }
    }

    private void play(File result) {
        if (result != null && mediaPlayerEx != null) {
            mediaPlayerEx.play(result, olitem);
        }
    }

    public void releaseListener() {
        // Relies on setMediaPlayerEx having been called, as broadcastVoiceFile does.
        mediaPlayerEx.releaseListener(olitem);
    }

    public void setLocalVoiceFileName(String localVoiceFileName) {
        this.localVoiceFileName = localVoiceFileName;
    }

    public void setVoiceFileName(String terminalId, String voiceId, String voiceFileName) {
        this.terminalId = terminalId;
        this.voiceId = voiceId;
        this.voiceFileName = voiceFileName;
    }

    public void setMediaPlayerEx(MediaPlayerEx mediaPlayerEx, final JSONObject olitem) {
        this.mediaPlayerEx = mediaPlayerEx;
        this.olitem = olitem;
        // Must run before broadcastVoiceFile or releaseListener, which rely on both fields being
        // set.
        mediaPlayerEx.registerListener(olitem, this);
        // After 50 ms, on the UI thread, the player is pointed at this view through setPlaying if
        // its current item is this one; the view's context must be an Activity.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        if (VoiceUrlImageView.this.mediaPlayerEx.getPalyingItem() == olitem) {
                            VoiceUrlImageView.this.mediaPlayerEx.setPlaying(VoiceUrlImageView.this);
                        }
                    }
                });
            }
        }, 50);
    }

    public void broadcastVoiceFile() {
        // Sources are tried in order: local file name, then a cached copy of voiceFileName, then a
        // download; with neither name set, only the tap is recorded.
        mediaPlayerEx.setLastClickOlitem(olitem);
        if (localVoiceFileName == null) {
            if (voiceFileName != null) {
                // The same directory and file name are passed to the download below, so lookup and
                // download refer to the same location.
                File file = VoiceUtil.getCache("/ibaby/vc/" + terminalId, voiceFileName);
                if (file == null) {
                    boolean gettingFile = false;
                    if (olitem.has("gettingfile")) {
                        try {
                            gettingFile = olitem.getBoolean("gettingfile");
                        } catch (JSONException e) {
                        }
                    }
                    if (!gettingFile) {
                        try {
                            olitem.put("gettingfile", true);
                        } catch (JSONException e) {
                        }
                        Map<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("s", "getFileStream");
                        paramsMap.put("voiceType", "1");
                        paramsMap.put("id", voiceId);
                        // The item is captured so the callback clears the flag on the item that
                        // started the download and forwards the result only if this view is still
                        // bound to that item.
                        final JSONObject requestItem = olitem;
                        // The request sends s=getFileStream, voiceType=1 and the voice id; the
                        // view's context must be a WaitDialogActivity.
                        new GKHttp((WaitDialogActivity) getContext()).requestReFileAsync("https://api.example/app/jy/jy.app", 0, paramsMap, "/ibaby/vc/" + terminalId, voiceFileName, null, getContext(), new GKHttp.AsyncCallBack<File>() {
                            public void onHttpReturn(File result) {
                                try {
                                    requestItem.put("gettingfile", false);
                                } catch (JSONException e) {
                                }
                                if (requestItem == olitem) {
                                    VoiceUrlImageView.this.onHttpReturn(result);
                                }
                            }
                        });
                    }
                } else {
                    play(file);
                }
            }
        } else {
            play(new File(localVoiceFileName));
        }
    }
}
