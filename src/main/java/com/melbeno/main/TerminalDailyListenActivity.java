/*
 * Plays one pushed audio item streamed from the server, and can also ask the server to send that
 * same item to the terminal. onCreate reads three intent extras: musicId for the remote request,
 * musicName for the displayed title and playName for building the stream path. The play button
 * swaps itself for the pause button, builds a player through startMusic and starts the animation,
 * and the pause button then toggles the shared mediaPlayer between paused and playing. Completion
 * swaps the buttons back, and leaving the screen stops and releases the player.
 */
package com.melbeno.main;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKHttp.AsyncCallBack;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;

import java.util.Map;

import org.json.JSONObject;

public class TerminalDailyListenActivity extends WaitLeftDialogActivity {
	private Button bt_listen, bt_listen_baby, bt_pause;
	private ImageView listen_rotat;
	/**
	 * Created by startMusic on each tap of the play button; it is null before the first tap and
	 * again after onBackPressed or onDestroy releases it, which is why the handlers test it first.
	 */
	private MediaPlayer mediaPlayer = null;
	private TextView tv_push_name;
	private String musicId, musicName, playName;
	private ImageView musical_note; // 音符图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_listen);

		TextView headtitle = ((TextView) findViewById(R.id.headtitle));
		headtitle.setText(R.string.title_daily_listen);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only stops playback; the release happens in onDestroy once finish tears the
				// activity down.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				finish();
			}
		});

		// TerminalDailyPushActivity supplies these: the push id, the name without its extension,
		// and the full file name.
		musicId = getIntent().getStringExtra("musicId");
		musicName = getIntent().getStringExtra("musicName");
		playName = getIntent().getStringExtra("playName");
		
		tv_push_name = (TextView) findViewById(R.id.push_name);
		tv_push_name.setText("《" + musicName + "》");

		listen_rotat = (ImageView) findViewById(R.id.listen_rotat); // 旋转动画

		bt_listen_baby = (Button) findViewById(R.id.bt_listen_baby); // 发送到终端
		bt_listen_baby.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendListen();
			}
		});
		// One Animation instance is reused for every start after a pause, and the linear
		// interpolator keeps its speed constant instead of easing in and out.
		final Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.tip);// 加载动画
		final LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		bt_listen = (Button) findViewById(R.id.bt_listen); // 播放
		bt_listen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons are swapped before playback starts, so the pause button is already
				// shown while the stream is still preparing.
				bt_pause.setVisibility(View.VISIBLE);
				bt_listen.setVisibility(View.GONE);
				
				startMusic();
				if (operatingAnim != null) {
					listen_rotat.startAnimation(operatingAnim);
				}

			}
		});

		bt_pause = (Button) findViewById(R.id.bt_pause); // 暂停/继续
		bt_pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				bt_listen.setVisibility(View.GONE);
				
				// Paused shows the 继续 text with one background and playing shows 暂停 with another,
				// so the button always names the next action.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					pauseMusic();
					listen_rotat.clearAnimation();
					bt_pause.setText("继续");
					bt_pause.setBackgroundResource(R.drawable.classname12_draw);
				} else {
					listen_rotat.startAnimation(operatingAnim);
					mediaPlayer.start();
					bt_pause.setText("暂停");
					bt_pause.setBackgroundResource(R.drawable.pausebutton_o);
				}

			}
		});

	}

	/**
	 * The params map from the application carries the token entries, and s, musicId and act are
	 * added to it. The only feedback is a toast: a network failure when result is null, success,
	 * or a message looked up from the returned error code.
	 */
	private void sendListen() {
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "doRemote");
		paramsMap.put("musicId", musicId);
		paramsMap.put("act", "sendListen");
		new GKHttp(this).requestReJSONObjectAsync("https://service.example/app/jy/jy.app", false,
				1, paramsMap, new AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						Log.i("result=====", result + "");
						if (result == null) {
							showShortToast(R.string.toast_http_fail2);
						} else {
							if (HttpReturnJsonUtil.isSuccess(result)) {
								showShortToast(R.string.toast_remote_control_act_success);
							} else {
								showShortToast(StringConstant
										.getErrorMsg(HttpReturnJsonUtil
												.getErrorCode(result)));
							}
						}
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void startMusic() {
		// playName is appended unchanged, so it must be the full file name with its extension, as
		// the push list passes it.
		String nowMusic = "http://service.example/music/" + playName;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(nowMusic);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepareAsync returns at once, and playback begins only when onPrepared calls start.
			mediaPlayer.prepareAsync();
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							mediaPlayer.start();
						}
					});

			// When the item ends naturally, the UI returns to its initial state: play shown, pause
			// hidden, rotation stopped. The player object is kept until the next play or teardown.
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					bt_pause.setVisibility(View.GONE);
					bt_listen.setVisibility(View.VISIBLE);
					listen_rotat.clearAnimation();
				}
			});
		} catch (Exception e) {
			// A failure to set the source or prepare is reported only by this short toast.
			e.printStackTrace();
			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void pauseMusic() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onDestroy() {
		// stop and then release free the native player, and nulling the field lets the click
		// handlers' null checks see that nothing is left to control.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Releasing here means the later onDestroy finds the field already null and skips its own
		// release.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onBackPressed();
	}
}
