/*
 * A Titanium module that measures microphone level. Calls go prepare, then start, then repeated
 * getAmplitude or getAmplitudeEMA polls, then stop or release. prepare builds one MediaRecorder
 * held in a static field, so every module instance shares it, while the smoothed level lives in
 * each instance. release resets the recorder, drops it and deletes its output file.
 */
package jp.quatenex.line.tools.soundmeterandroid;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class SoundmeterandroidModule extends KrollModule
{
    // Standard Debugging variables
    private static final String LCAT = "SoundmeterandroidModule";
    private static final boolean DBG = TiConfig.LOGD;
    /**
     * Null means no recorder exists; prepare sets it and release clears it.
     */
    private static MediaRecorder mRecorder = null;
	private double mEMA = 0.0;
	static final private double EMA_FILTER = 0.05;

    public SoundmeterandroidModule()
    {
        super();
    }

    @Kroll.onAppCreate
    public static void onAppCreate(TiApplication app)
    {
        Log.d(LCAT, "inside onAppCreate");
    }

    @Kroll.method
    public String example()
    {
        Log.d(LCAT, "example called");
        return "hello world";
    }

    @Kroll.getProperty
    public String getExampleProp()
    {
        Log.d(LCAT, "get example property");
        return "hello world";
    }

    @Kroll.setProperty
    public void setExampleProp(String value) {
        Log.d(LCAT, "set example property: " + value);
    }

    @Kroll.method
	public void prepare()
	{
		// A second prepare while a recorder exists does nothing and keeps the earlier settings.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			// MediaRecorder needs the source before the format and the format before the encoder.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile("/sdcard/sample.3gp"); 
		}
	}

    @Kroll.method
	public void start()
	{
		if (mRecorder != null) {
			try {
				mRecorder.prepare();
				mRecorder.start();
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
				release();
			}
			catch (IOException e) {
				e.printStackTrace();
				release();
			}
			// The average restarts from zero for each recording. A recorder that failed to prepare
			// or start is released, so stop does nothing and the amplitude reads 0.
			mEMA = 0.0;
		}
	}

    @Kroll.method
	public void stop()
	{
		if (mRecorder != null) {
			mRecorder.stop();
			// A stopped recorder has lost its settings, so it is released and the next prepare()
			// builds a new one.
			release();
		}
	}

    @Kroll.method
	public void release()
	{
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
	        mRecorder = null;
			
			File file = new File( "/sdcard/sample.3gp" );
			file.delete();
		}
	}

    @Kroll.method
	public double getAmplitude()
	{
		if (mRecorder != null) {
			// getMaxAmplitude gives the 16-bit peak since its previous call, so 16384 maps to
			// about 0.5.
			return (mRecorder.getMaxAmplitude() / 32767.0);
		}
		else {
			return 0.0;
		}
	}

    @Kroll.method
	public double getAmplitudeEMA()
	{
		double amp = getAmplitude();
		// Each call moves the average 5% toward the new reading: from 0.2 with a reading of 0.6 it
		// becomes 0.03 + 0.19 = 0.22.
		mEMA = EMA_FILTER * amp + (1 - EMA_FILTER) * mEMA;
		return mEMA;
	}

}
