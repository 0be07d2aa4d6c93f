/*
 * Checks that AndroidDebugToolsModule samples CPU and memory use in the background until
 * releaseModule, both when called from Java and when reached from a script through its Rhino
 * binding. Available memory is set on the shadow ActivityManager and compared with a string built
 * the same way from /proc/meminfo. The sleeps give the sampler time to run.
 */
package jp.quatenex.line.tools.debugtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.text.format.Formatter;

import java.nio.file.Files;
import java.nio.file.Paths;

import jp.quatenex.linetools.LinetoolsActivity;

import org.appcelerator.kroll.runtime.rhino.ProxyFactory;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {
	private Application app;

	@Before
	public void openApp() {
		Robolectric.buildActivity(LinetoolsActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
	}

	private void setAvailableMemory(long bytes) {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = bytes;
		shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
	}

	/** "used(total)", with the total from the MemTotal line of /proc/meminfo, in kB. */
	private String memoryUse(long available) throws Exception {
		// Reads the MemTotal line of the meminfo of the machine running the test; "MemTotal: 16384
		// kB" loses its non-digits to 16384, and times 1024 that is 16777216 bytes.
		String line = Files.readAllLines(Paths.get("/proc/meminfo")).stream().filter(l -> l.startsWith("MemTotal")).findFirst().get();
		long total = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
		// Used is total minus available, each formatted as a file size, in the form "used(total)".
		return Formatter.formatFileSize(app, total - available) + "(" + Formatter.formatFileSize(app, total) + ")";
	}

	@Test
	public void moduleSamplesMemoryAndCpuUntilReleased() throws Exception {
		setAvailableMemory(512L << 20);
		AndroidDebugToolsModule tools = new AndroidDebugToolsModule();
		// The wait gives the background sampler time to take a sample.
		Thread.sleep(1000);

		assertTrue(tools.getCpuUseAge(), tools.getCpuUseAge().matches("\\d+%"));
		assertEquals(memoryUse(512L << 20), tools.getMemUseAge());

		// After release, available memory drops to 256 MB, yet the reading must stay the 512 MB
		// one, because sampling has stopped.
		tools.releaseModule();
		Thread.sleep(100);
		setAvailableMemory(256L << 20);
		Thread.sleep(1000);
		assertEquals(memoryUse(512L << 20), tools.getMemUseAge());
	}

	@Test
	public void scriptsReadTheSamplesThroughTheBinding() throws Exception {
		// Registers the generated bindings so the Rhino proxy factory can build the module by its
		// class name.
		android_debug_toolsGeneratedBindings.init();
		Context cx = Context.enter();
		try {
			Scriptable scope = RhinoRuntime.getGlobalScope();
			ScriptableObject.putProperty(scope, "tools", ProxyFactory.createRhinoProxy(cx, scope, "jp.quatenex.line.tools.debugtools.AndroidDebugToolsModule", new Object[0]));
			Thread.sleep(600);

			// The script reads CPU and then releases the module, so the memory call after it reads
			// the last sample taken.
			String cpu = Context.toString(cx.evaluateString(scope, "var cpu = tools.getCpuUseAge(); tools.releaseModule(); cpu", "test.js", 1, null));
			assertTrue(cpu, cpu.matches("\\d+%"));
			assertTrue(Context.toString(cx.evaluateString(scope, "tools.getMemUseAge()", "test.js", 1, null)).endsWith(")"));
		} finally {
			Context.exit();
		}
	}
}
