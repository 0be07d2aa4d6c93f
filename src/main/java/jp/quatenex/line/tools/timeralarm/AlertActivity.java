/*
 * Shows the alarm started by TimerReceiver. The alert texts from the launching intent go into a
 * CustomDialog, the ringer mode then picks vibration, sound or neither, and window flags wake and
 * unlock the screen. Dismissing the dialog finishes the activity, and onDestroy stops and frees
 * any player that initMediaPlayer created.
 */
package jp.quatenex.line.tools.timeralarm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AlertActivity extends Activity implements DialogInterface.OnDismissListener {

	private static final String LCAT = "AndroidTimerModuleModule";

	/**
	 * Created only in normal ringer mode; it stays null otherwise, which onDestroy checks.
	 */
	private MediaPlayer mMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		String title = intent.getStringExtra(TimerKey.alertTitle);
		String body = intent.getStringExtra(TimerKey.alertBody);
		String action = intent.getStringExtra(TimerKey.alertAction);
		String sound = intent.getStringExtra(TimerKey.sound);

		CustomDialog dlg = new CustomDialog(this, title, body, action);
		dlg.setOnDismissListener(this);
		dlg.show();

		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// In silent mode neither branch runs, so the dialog appears without sound or vibration.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			vibrateEffect();
		} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			initMediaPlayer(sound);
		}

		wakeupDisplay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( mMediaPlayer != null ) {
			if(mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
		}
	}

	private void initMediaPlayer(String sound) {

		mMediaPlayer = new MediaPlayer();

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			AssetManager as = this.getAssets();
			is = as.open("Resources" + sound, AssetManager.ACCESS_RANDOM); 

			// The asset is copied into the app's files directory as ALARM.mp3, replacing any
			// earlier copy, and the player then reads that file through a descriptor.
			fos = new FileOutputStream( new File( this.getApplicationContext().getFilesDir()+"/"+"ALARM.mp3"));
			int readcount = 0; 
			byte[] buffer = new byte[1024]; 
			while( ( readcount = is.read(buffer)) != -1){ 
				fos.write(buffer,0,readcount); 
			} 

			File file = new File( this.getApplicationContext().getFilesDir() + "/ALARM.mp3" );
			FileInputStream mp3 = new FileInputStream(file);  
			mMediaPlayer.setDataSource(mp3.getFD());
			// Closing the stream is allowed once setDataSource has taken the descriptor.
			mp3.close();
			// Playback begins only when the asynchronous prepare finishes, so onCreate does not
			// wait for decoding.
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mMediaPlayer.prepareAsync();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.d(LCAT, "IllegalArgumentException = " +  e.getLocalizedMessage());
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
			Log.d(LCAT, "IllegalStateException = " +  e.getLocalizedMessage());
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.d(LCAT, "IllegalStateException = " +  e.getLocalizedMessage());
		}
		finally {
			try {
				if( is !=null) 
					is.close(); 
				if( fos !=null) 
					fos.close(); 
			} catch ( Exception e ) {} 
		}
	}

	private void wakeupDisplay() {
		Window wind = this.getWindow();
		// These flags let the window show over the lock screen, dismiss the keyguard, turn the
		// screen on and keep it on while the activity is visible.
		wind.addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	private void vibrateEffect() {
		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// A single 500 ms pulse, not a repeating pattern.
		vibrator.vibrate(500);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
