/*
 * Exposes three device helpers to script code: reading the device model, testing whether a package
 * is installed, and placing a home-screen shortcut that opens a URI. The package check and the
 * shortcut both reach Android through the activity returned by
 * TiApplication.getAppCurrentActivity(). makeShortCut works in two steps: it first copies an icon
 * from the app's assets into the app's private files directory. It then decodes that same file
 * into the bitmap attached to the install-shortcut broadcast.
 */
package jp.quatenex.line.tools.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

public class AndroidUtilModuleModule extends KrollModule
{
    // Standard Debugging variables
    private static final String LCAT = "AndroidUtilModuleModule";
    private static final boolean DBG = TiConfig.LOGD;

    /**
     * Only logs; no setup happens here.
     */
    public static void onAppCreate(TiApplication app)
    {
        Log.d(LCAT, "inside onAppCreate");
    }

    public String getDeviceName()
    {
		return Build.MODEL;

    }

    public boolean isAppInstall(String appPackageName)
    {
    	
    	// The package manager is asked for the package with no extra flags.
    	PackageManager mPm = TiApplication.getAppCurrentActivity().getPackageManager();
    	PackageInfo info = null;
    	try {
    		info = mPm.getPackageInfo(appPackageName, 0);
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    		
    	}
		return info != null;

    }

    public void makeShortCut(String scheme,String title,String imagePath)
    {
		Activity activity = TiApplication.getAppCurrentActivity();
		Context context = TiApplication.getAppCurrentActivity().getApplicationContext();

		// イメージファイルをデバイス上にコピー
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// 画像生成
			in = activity.getAssets().open("Resources" + imagePath, AssetManager.ACCESS_RANDOM);
			// The file name is fixed, so each call overwrites the icon written by the previous
			// one.
			out = new FileOutputStream(new File(context.getFilesDir() + "/shotcutIcon.png"));

			byte[] buffer = new byte[1024];
			int size;

			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(LCAT, "IOException = " + e.getLocalizedMessage());
		} finally {
			try {if (in != null) in.close();if (out != null) out.close();} catch (Exception e) {/* no-op */}
		}

		Log.d(LCAT, "tools:app icon create[" + context.getFilesDir() +"/shotcutIcon.png" + "]");

		// ショートカットを登録
		Intent shortcutInstall = new Intent();
		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
		// Packs scheme's hash into the high 32 bits and the intent's hash into the low 32; the
		// 0xffffffffL mask stops a negative low hash from sign-extending, e.g. -1 contributes
		// 4294967295 rather than setting every upper bit.
		shortcutIntent.putExtra("com.android.browser.application_id", Long.toString(((long)scheme.hashCode() << 32) | (shortcutIntent.hashCode() & 0xffffffffL)));
		shortcutInstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcutInstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		shortcutInstall.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapFactory.decodeFile(context.getFilesDir() +"/shotcutIcon.png"));
		// The action is given as a literal string and delivered as a broadcast from the current
		// activity.
		shortcutInstall.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		activity.sendBroadcast(shortcutInstall);

		Log.d(LCAT, "tools:create shotcut");
    }

    
}
