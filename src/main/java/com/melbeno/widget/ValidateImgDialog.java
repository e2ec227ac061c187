/*
 * Shows a pop-up that downloads a verification image over HTTP and lets the user type the code
 * shown in it. The constructor wires the layout, key, touch and button handlers, then calls
 * createImg once, and the refresh button calls it again. createImg runs the download on an
 * AsyncTask, brackets it with the activity's wait dialog, and puts the decoded bitmap into
 * titlePic. The caller reads the typed text with getImgCode from inside the listener it passes to
 * setSubmitListener, and opens the pop-up with show.
 */
package com.melbeno.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ValidateImgDialog extends PopDialog {
    private EditText codeET;
    private TextView submitB;
    private ImageView titlePic;
    /**
     * Typed as the activity rather than a plain Context because the download needs its
     * application's shared HttpClient and its showWaitDialog/hideWaitDialog pair.
     */
    protected WaitLeftDialogActivity context;

    public ValidateImgDialog(WaitLeftDialogActivity context) {
        this.context = context;
        LinearLayout view = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.validateimgview, null);
        setView(view);
        titlePic = (ImageView) view.findViewById(R.id.titlePic);
        codeET = (EditText) view.findViewById(R.id.code);
        TextView cancelB = (TextView) view.findViewById(R.id.cancel);
        cancelB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Each tap starts a new download; the previous image stays in place until a new one
        // decodes.
        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createImg();
            }
        });
        // The submit button gets no listener here, so tapping it does nothing until
        // setSubmitListener is called.
        submitB = (TextView) view.findViewById(R.id.submit);

        // The root must be focusable in touch mode to receive key events, so that back and volume
        // keys reach the listener below.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press acts once and not again on key-up;
                // volume keys move the music stream by one step and show the system volume UI,
                // e.g. level 7 becomes 6 on volume-down, and returning false lets the event keep
                // propagating.
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AudioManager mAudioManager = (AudioManager) ValidateImgDialog.this.context.getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AudioManager mAudioManager = (AudioManager) ValidateImgDialog.this.context.getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                }
                return false;
            }
        });
        // The EditText needs the same handler because key events go to it rather than the root
        // while it holds focus.
        codeET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AudioManager mAudioManager = (AudioManager) ValidateImgDialog.this.context.getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AudioManager mAudioManager = (AudioManager) ValidateImgDialog.this.context.getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                }
                return false;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {// 隐藏软键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) ValidateImgDialog.this.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);

                }
                // Returning false leaves the touch unconsumed, so normal touch handling still runs
                // after the keyboard is hidden.
                return false;
            }
        });
        // The first image is requested as soon as the dialog is built, before show is called.
        createImg();
    }

    public void createImg() {
        // The Map parameter type is not used; execute is called with no arguments, the network
        // work runs in doInBackground and the view updates run in onPreExecute and onPostExecute.
        AsyncTask<Map<String, String>, Integer, byte[]> task = new AsyncTask<Map<String, String>, Integer, byte[]>() {
            @Override
            protected byte[] doInBackground(Map<String, String>... params) {
                HttpGet httpRequest = new HttpGet(
                        "https://api.example/app/jy/jy.app?s=validateImg");
                httpRequest.setHeader("Content-Type",
                        "application/x-www-form-urlencoded;charset=UTF-8");
                try {
                    HttpClient httpClient = ((ABDApplication) context.getApplication()).getHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = httpResponse.getEntity();
                        // A body whose declared length is exactly 1 is treated as no image and
                        // returns null without reading it; an unknown length (negative) still goes
                        // on to be read.
                        if (entity.getContentLength() == 1) {
                            return null;
                        }
                        InputStream is = entity.getContent();
                        ByteArrayOutputStream byteArrayOutputStream = null;
                        byte[] bs = null;
                        if (is != null) {
                            byteArrayOutputStream = new ByteArrayOutputStream();
                            // Copies the stream in chunks of up to 1024 bytes until read returns
                            // -1, so a body of any size is collected, e.g. 2500 bytes may arrive
                            // as reads of 1024, 1024 and 452.
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            while ((ch = is.read(buf)) != -1) {
                                byteArrayOutputStream.write(buf, 0, ch);
                            }
                            bs = byteArrayOutputStream.toByteArray();
                        }
                        if (byteArrayOutputStream != null) {
                            byteArrayOutputStream.close();
                        }
                        return bs;
                    }
                } catch (Exception e) {
                }
                // Non-200 status codes and any exception both end up here, so the caller only sees
                // null; the connection goes back to the pool.
                httpRequest.abort();
                return null;
            }

            protected void onPreExecute() {
                // The argument 1 must match the hideWaitDialog(1) in onPostExecute so the same
                // wait dialog is closed.
                context.showWaitDialog(1);
            }

            protected void onPostExecute(byte[] imgByte) {
                Log.i("验证码---", (imgByte != null ? imgByte.length : 0) + "");
                // Null or empty bytes leave the current image untouched; bytes that fail to decode
                // give a null bitmap, which clears titlePic, and the wait dialog is hidden on
                // every path.
                if (imgByte != null && imgByte.length > 0) {
                    Bitmap bm = BitmapFactory.decodeByteArray(imgByte, 0,
                            imgByte.length);
                    titlePic.setImageBitmap(bm);
                }
                context.hideWaitDialog(1);
            }
        };
        task.execute();
    }

    public String getImgCode() {
        // Removes surrounding whitespace, so " ab12 " gives "ab12" and an empty field gives "".
        return codeET.getText().toString().trim();
    }

    public void setSubmitListener(View.OnClickListener listener) {
        submitB.setOnClickListener(listener);
    }

    public void show() {
        // Uses the activity passed to the constructor as the parent for the pop-up.
        super.show(context);
    }
}
