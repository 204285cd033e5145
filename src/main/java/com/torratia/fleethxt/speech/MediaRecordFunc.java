/*
 * Records voice clips to AMR files and plays them back, updating chat buttons and a level meter as
 * it goes. All state is static and shared. InitValue sets the folder where StartRecorder creates
 * its temp file, so it has to run first. StartRecorder starts a handler loop that redraws the
 * level image every 200 ms until StopRecorder or StopRecorderAndDelete sets the recorder to null.
 * Playback uses one shared MediaPlayer, and SuperApp.isPlayVoice is set while a clip plays and
 * cleared on each path that ends it.
 */
package com.torratia.fleethxt.speech;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.util.SuperApp;

import java.io.File;
import java.io.IOException;

/**
 * 语音功能的录制和播放
 * 
 * @ClassName: MediaRecordFunc
 */
public class MediaRecordFunc {
	private static MediaRecordFunc instance;
	public static MediaRecorder mediarecorder = null;
	public static MediaPlayer mediaplayer;
	public static File mediapath;
	/**
	 * Temp file of the current recording, set by StartRecorder.
	 */
	public static File MediaFile;

	/**
	 * 录音存放路径
	 */
	public static String VoicePath = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "MCN-STM/voice/";

	/**
	 * Creates VoicePath/mcn/fromid along with any missing parents, stores it in mediapath and
	 * returns it without a trailing separator.
	 */
	public static String InitValue(String mcn, String fromid) {
		String path = VoicePath + mcn + "/" + fromid;
		mediapath = new File(path);
		if (!mediapath.exists()) {
			mediapath.mkdirs();
		}
		return path;
	}

	/**
	 * 播放本地存在的音频
	 */
	public static void PlayRecorder(final Context context, String filePath,
			final ImageButton view, final String isLeft) {
		SuperApp.isPlayVoice = true;
		Drawable btnDrawable;
		// "yes" selects the incoming-bubble drawables and any other value the outgoing ones; at
		// this point only the outgoing side also gets its background replaced.
		if (isLeft.equals("yes")) {
			btnDrawable = context.getResources().getDrawable(
					R.drawable.chatfrom_bg);
			view.setImageDrawable(context.getResources().getDrawable(
					R.anim.chatfrom_voice_play_gif));
		} else {
			btnDrawable = context.getResources().getDrawable(
					R.drawable.chatto_bg);
			view.setBackgroundDrawable(btnDrawable);
			view.setImageDrawable(context.getResources().getDrawable(
					R.anim.chatto_voice_play_gif));
		}
		File file = new File(filePath);
		mediaplayer = new MediaPlayer();
		mediaplayer.reset();// 重置
		try {
			// A missing file and a path that is a directory both show a toast, put the static play
			// icon back and release the player before returning, so the animation does not keep
			// running.
			if (file.exists() == true) {
				if (file.isFile()) {
					mediaplayer.setDataSource(filePath);// 设置声音来源
					mediaplayer.setLooping(false);// 设置不循环播放
					mediaplayer.prepare();// 准备工作
					mediaplayer.start();// 开始播放
				} else {
					SuperApp.SingleToast(context, context.getString(R.string.dont_file), Toast.LENGTH_SHORT);
					view.setBackgroundDrawable(btnDrawable);
					if (isLeft.equals("yes")) {
						view.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.chatfrom_voice_playicon));
					} else {
						view.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.chatto_voice_playicon));
					}
					releasePlayer();
					return;
				}
			} else {
				SuperApp.SingleToast(context, context.getString(R.string.info_alerdy_delete), Toast.LENGTH_SHORT);
				view.setBackgroundDrawable(btnDrawable);
				if (isLeft.equals("yes")) {
					view.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.chatfrom_voice_playicon));
				} else {
					view.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.chatto_voice_playicon));
				}
				releasePlayer();
				return;
			}
			// When the clip ends this restores the bubble and icon, clears the play flag, then
			// stops and frees the shared player.
			mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (isLeft.equals("yes")) {
						Drawable btnDrawable = context.getResources()
								.getDrawable(R.drawable.chatfrom_bg);
						view.setBackgroundDrawable(btnDrawable);
						view.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.chatfrom_voice_playicon));
					} else {
						Drawable btnDrawable = context.getResources()
								.getDrawable(R.drawable.chatto_bg);
						view.setBackgroundDrawable(btnDrawable);
						view.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.chatto_voice_playicon));
					}
					SuperApp.isPlayVoice = false;
					mediaplayer.stop();
					mediaplayer.release();
					mediaplayer = null;

				}
			});

		} catch (Exception e) {
			// Any failure in setDataSource, prepare or start restores the button and releases the
			// player.
			e.printStackTrace();
			StopPlayAnim(context, view, isLeft);
			releasePlayer();
		}

	}

	/**
	 * 开始录音并且存放在本地
	 */
	public static void StartRecorder(ImageView voice_amplitude) {
		try {
			/**建立临时文件*/
			MediaFile = File.createTempFile("voicefile", ".amr", mediapath);
			mediarecorder = new MediaRecorder();
			/**设置录音为麦克风*/
			mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
			/**设置录音文件为amr格式*/
			mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); 
			/**设置音频编码格式*/
			mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); 
			/**设置输出文件路径*/
			mediarecorder.setOutputFile(MediaRecordFunc.MediaFile
					.getAbsolutePath());
			/**准备录音*/
			mediarecorder.prepare();  
			
			// The meter target has to be set before updateMicStatus runs, because it does nothing
			// while view is null.
			MediaRecordFunc.view = voice_amplitude;
			updateMicStatus();
			
			/**开始录音*/
			mediarecorder.start(); 
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止录音
	 */
	public static void StopRecorder() {
		/**是否停止录音*/
		if (mediarecorder != null) {  
            // The finally releases and nulls the recorder even when stop throws, which
            // MediaRecorder does when nothing usable was recorded; the exception still reaches the
            // caller.
            try {
                mediarecorder.stop();
            } finally {
                mediarecorder.release();
                mediarecorder = null;
            }
        }  

	}

	/**
	 * 停止录音并且删除录音文件
	 */
	public static void StopRecorderAndDelete(String path) {
		/**是否停止录音*/
		if (mediarecorder != null) {  
            // Here a failed stop is only logged, since the recording is deleted right after.
            try {
                mediarecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediarecorder.release();  
            mediarecorder = null;  
        }  
		/**声音删除*/
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			file.delete();
		}

	}

	/**
	 * 停止播放
	 */
	public static void StopPlayRecorder() {
		SuperApp.isPlayVoice = false;
		if (mediaplayer != null) {
			mediaplayer.stop();
			mediaplayer.release();
			mediaplayer = null;
		}
	}

	/**
	 * Releases without stopping, for paths where the player may never have started;
	 * StopPlayRecorder stops first.
	 */
	private static void releasePlayer() {
		SuperApp.isPlayVoice = false;
		if (mediaplayer != null) {
			mediaplayer.release();
			mediaplayer = null;
		}
	}

	/**
	 * 停止播放控件动作
	 */
	public static void StopPlayAnim(Context context, ImageButton view,
			String isLeft) {
		SuperApp.isPlayVoice = false;
		try {
			// Uses the same drawable choice as PlayRecorder; a failure while loading or setting
			// the drawables is only logged.
			if (isLeft.equals("yes")) {
				Drawable btnDrawable = context.getResources().getDrawable(
						R.drawable.chatfrom_bg);
				view.setBackgroundDrawable(btnDrawable);
				view.setImageDrawable(context.getResources().getDrawable(
						R.drawable.chatfrom_voice_playicon));
			} else {
				Drawable btnDrawable = context.getResources().getDrawable(
						R.drawable.chatto_bg);
				view.setBackgroundDrawable(btnDrawable);
				view.setImageDrawable(context.getResources().getDrawable(
						R.drawable.chatto_voice_playicon));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static ImageView view;
	private static final Handler mHandler = new Handler();

	private static Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};

	/**
	 * With integer division, amplitudes under 1200 give a ratio of 0 or 1 and so count as 0 dB.
	 */
	private static int BASE = 600;
	private static int SPACE = 200;// 间隔取样时间

	private static void updateMicStatus() {
		if (mediarecorder != null && MediaRecordFunc.view != null) {
			// Level is 20·log10(amplitude/600), bucketed in steps of 4. Amplitude 12000 gives
			// ratio 20, about 26 dB, bucket 6, so cr6. Amplitude 1200 gives ratio 2, 6 dB, bucket
			// 1, so cr1.
			int ratio = mediarecorder.getMaxAmplitude() / BASE;
			int db = 0;// 分贝
			if (ratio > 1)
				db = (int) (20 * Math.log10(ratio));

			switch (db / 4) {
			case 0:
				MediaRecordFunc.view.setImageBitmap(null);
				break;
			case 1:
				MediaRecordFunc.view.setImageResource(R.drawable.cr1);
				break;
			case 2:
				MediaRecordFunc.view.setImageResource(R.drawable.cr2);
				break;
			case 3:
				MediaRecordFunc.view.setImageResource(R.drawable.cr3);
				break;
			case 4:
				MediaRecordFunc.view.setImageResource(R.drawable.cr4);
				break;
			case 5:
				MediaRecordFunc.view.setImageResource(R.drawable.cr5);
				break;
			default:
				MediaRecordFunc.view.setImageResource(R.drawable.cr6);
				break;
			}
			// Reschedules itself, so the loop ends on the first tick after the recorder is nulled,
			// and a later StartRecorder begins a new loop.
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}

	}
}
