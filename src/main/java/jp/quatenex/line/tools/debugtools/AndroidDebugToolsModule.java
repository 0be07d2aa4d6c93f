/*
 * Samples system memory and overall CPU load on a background thread and returns them as display
 * strings. Construction takes the application context and the activity service, then starts the
 * sampling thread. About every 440 ms that thread reads /proc/meminfo, the activity service's
 * available memory and the first line of /proc/stat. The getters only format the latest values the
 * thread has written. releaseModule stops sampling by clearing the thread field that the loop
 * checks.
 */
package jp.quatenex.line.tools.debugtools;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

public class AndroidDebugToolsModule extends KrollModule 
{
	// Standard Debugging variables
	private static final String LCAT = "AndroidDebugToolsModule";
	private static final boolean DBG = TiConfig.LOGD;
	
	private String line = null;
	private ActivityManager am = null;
	private Context ctx = null;
	/**
	 * Written by the sampling thread and read by the getters on other threads.
	 */
	private volatile long memTotal = 0;
	private long memIdle = 0;		
	private volatile long memFree = 0;	
	private volatile int cpuTotal = 0;
	private String[] statFields;
	/**
	 * Cumulative tick counts from /proc/stat; the Before values hold the previous sample, so load
	 * is measured between two reads.
	 */
	private long work, total, workT, totalT, workAM, workAMT,
					workBefore, totalBefore, workAMBefore;
	
	private BufferedReader readStream;
	private Runnable readRunnable = new Runnable() {
		
		public void run() {
			read();
			// The loop runs only while this thread is still the one stored in readThread, so
			// clearing that field ends it after the current pass.
			while(readThread == Thread.currentThread()) {
				try {
					read();
					Thread.sleep(440);	
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
	};

	private volatile Thread readThread = new Thread(readRunnable, "readThread");
	
	
	// Constructor
	public AndroidDebugToolsModule()
	{
		ctx = TiApplication.getAppRootOrCurrentActivity().getApplicationContext();
		am = (ActivityManager) ctx.getSystemService(TiApplication.ACTIVITY_SERVICE);
		readThread.start();		
	}

	public static void onAppCreate(TiApplication app)
	{
		Log.d(LCAT, "inside onAppCreate");
	}


	// Samples memory figures from /proc/meminfo and CPU load from /proc/stat
	private void read() {
		try {
			readStream = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/meminfo"))), 1024);
			String memTotalLine = null;
			String memIdleLine = null;			
			while ((line = readStream.readLine()) != null) {
				if (line.startsWith("MemTotal")) memTotalLine = line;
				if (line.startsWith("MemFree")) memIdleLine = line;
				// Reading stops once both lines are found; a line that is never found gives -1
				// below.
				if (memTotalLine != null && memIdleLine != null) break;
			}
			memTotal = extractMemCount(memTotalLine);
			memIdle = extractMemCount(memIdleLine);

			final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// Used memory is later derived from this availability figure, not from the MemFree
			// line.
			memFree = mi.availMem;
			
            readStream.close();
            readStream = new BufferedReader(new FileReader("/proc/stat"));
            // The first line looks like "cpu  user nice system idle iowait irq softirq ...", and
            // splitting on runs of spaces leaves the label in field 0.
            statFields = readStream.readLine().split("[ ]+", 9);
            work = Long.parseLong(statFields[1]) +
                    Long.parseLong(statFields[2]) + Long.parseLong(statFields[3]);
            // Busy time is user + nice + system, and the total adds idle, iowait, irq and softirq.
            total = work + Long.parseLong(statFields[4]) +
                    Long.parseLong(statFields[5]) + Long.parseLong(statFields[6]) +
                    Long.parseLong(statFields[7]);
            // The first sample has nothing to compare with, so cpuTotal stays 0 until the second
            // read; for example, 30 busy ticks out of 200 elapsed ticks gives 15.
            if (totalBefore != 0) {
                workT = work - workBefore;
                totalT = total - totalBefore;
                cpuTotal = (int)(((float)(workT * 100)) / totalT);
            }
            workBefore = work;
            totalBefore = total;
            workAMBefore = workAM;			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (readStream != null) {
				try { readStream.close(); } catch (Exception ignore){}
			}
		}

	}
	
    /**
     * Parses a line such as "MemTotal:  2048000 kB": the text after the colon is split at its last
     * space into 2048000 and kB, giving 2048000 × 1024 = 2097152000 bytes. An unknown unit returns
     * the bare count, and a null or malformed line returns -1.
     */
    private long extractMemCount(String line)
    {
        if(line != null)
        {
            String value = null;
            String unit = null;
            int pos = line.indexOf(':');
            if(pos != -1)
            {
                value = line.substring(pos + 1).trim();
                pos = value.lastIndexOf(' ');
                if(pos != -1)
                {
                    unit = value.substring(pos + 1);
                    try
                    {
                        long count = Long.parseLong(value.substring(0, pos).trim());
                        if("kb".equalsIgnoreCase(unit))
                            return count * 1024L;
                        if("mb".equalsIgnoreCase(unit))
                            return count * 1024L * 1024L;
                        if("gb".equalsIgnoreCase(unit))
                            return count * 1024L * 1024L * 1024L;
                        Log.w(LCAT, "Unexpected mem unit format: " + value);
                        return count;
                    }
                    catch(Exception e)
                    {
                        Log.e(LCAT, e.getLocalizedMessage(), e);
                    }
                }
                else
                {
                    Log.e(LCAT, "Unexpected mem value format: " + value);
                }
            } else
            {
                Log.e(LCAT, "Unexpected mem format: " + line);
            }
        }
        return -1;
    }
	
	public String getCpuUseAge() {
		// Whole percent, for example "15%".
		return  cpuTotal + "%";
	}

	public String getMemUseAge() {
		// Shows used memory followed by the total in parentheses, both as readable sizes.
		return  Formatter.formatFileSize(ctx, memTotal - memFree) + "(" + 
				Formatter.formatFileSize(ctx, memTotal) + ")";
	}
	
	public void releaseModule()
	{
		try {
			// Wakes the sampling thread, and clearing readThread ends its loop.
			readThread.interrupt();
			readThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
