/*
 * Serves the app's script and JSON assets by path from one static byte array, as the
 * KrollAssetHelper.AssetCrypt hook. A fixed table maps each asset path to an offset and length
 * inside that array. readAsset looks the path up, then passes the whole array and the range to a
 * filterDataInRange method on TiVerify, found by reflection. It turns the returned bytes into a
 * String. Both static fields are built once when the class loads, and they are only read
 * afterwards. An unknown path gives null, while a failed filter call gives an empty string.
 */
package jp.quatenex.inhouse.linetools;

import java.lang.reflect.Method;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class AssetCryptImpl
    implements KrollAssetHelper.AssetCrypt
{
    /**
     * Locates one asset inside assetsBytes as a start index and a byte count. In this file its
     * fields are set only by the constructor and are never reassigned.
     */
    private static class Range
    {
        int offset;
        int length;

        public Range(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }
    }

    /**
     * ISO-8859-1 encodes each char from 0 to 255 as exactly one byte, so the offsets in the table
     * index bytes the same way they would index chars in the buffer. Because this field is
     * declared before assets, it is initialized first.
     */
    private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();

    /**
     * Built once at class load and shared by every instance. The map is wrapped as unmodifiable,
     * so a put on it throws instead of changing the table.
     */
    private static final Map<String, Range> assets = initAssets();

    /**
     * The ranges are laid end to end: each offset is the previous offset plus its length. For
     * example, app.js covers 0 plus 4208, so CTop.js starts at 4208, and 4208 plus 4496 gives
     * VTop.js its start of 8704. When adding or resizing an entry, shift every later offset and
     * keep initAssetsBytes large enough to cover the new end. Keys are relative paths with forward
     * slashes and are matched as exact strings, so a variant such as a leading slash or "./" finds
     * nothing.
     */
    private static Map<String, Range> initAssets() {
        Map<String, Range> assets = new HashMap<String, Range>();
        // The first entry starts at offset 0, at the start of the array.
        assets.put("app.js", new Range(0, 4208));
        assets.put("src/common/CTop.js", new Range(4208, 4496));
        assets.put("src/common/VTop.js", new Range(8704, 5584));
        assets.put("src/common/android.js", new Range(14288, 848));
        assets.put("src/common/common.js", new Range(15136, 6240));
        assets.put("src/common/dao.js", new Range(21376, 832));
        assets.put("src/common/debug.js", new Range(22208, 432));
        assets.put("src/common/iphone.js", new Range(22640, 768));
        assets.put("src/common/jsOAuth-1.3.1.js", new Range(23408, 11232));
        assets.put("src/common/twitter.js", new Range(34640, 3456));
        assets.put("src/main/CConfig.js", new Range(38096, 14960));
        assets.put("src/main/CEnquete.js", new Range(53056, 1248));
        assets.put("src/main/CMain.js", new Range(54304, 18208));
        assets.put("src/main/MConfig.js", new Range(72512, 1248));
        assets.put("src/main/MEnquete.js", new Range(73760, 1744));
        assets.put("src/main/MLog.js", new Range(75504, 1984));
        assets.put("src/main/MMain.js", new Range(77488, 9680));
        assets.put("src/main/VConfig.js", new Range(87168, 6048));
        assets.put("src/main/VConfig_android.js", new Range(93216, 24560));
        assets.put("src/main/VEnquete.js", new Range(117776, 736));
        assets.put("src/main/VEnquete_android.js", new Range(118512, 864));
        assets.put("src/main/VMain.js", new Range(119376, 8736));
        assets.put("src/main/android.js", new Range(128112, 3136));
        assets.put("src/main/iphone.js", new Range(131248, 2640));
        assets.put("src/notice/jindo.mobile.extracted.linetools.js", new Range(133888, 47328));
        assets.put("src/notice/jindo.mobile.extracted.linetools.min.js", new Range(181216, 55984));
        assets.put("src/notice/notice.js", new Range(237200, 3328));
        assets.put("src/share/CShare.js", new Range(240528, 10272));
        assets.put("src/share/MShare.js", new Range(250800, 2176));
        assets.put("src/share/VShare.js", new Range(252976, 8928));
        assets.put("src/share/VShareItem.js", new Range(261904, 8352));
        assets.put("src/share/VShareItem_android.js", new Range(270256, 4960));
        assets.put("src/share/android.js", new Range(275216, 1040));
        assets.put("src/share/iphone.js", new Range(276256, 1056));
        assets.put("src/tools/angle/CAngle.js", new Range(277312, 11568));
        assets.put("src/tools/angle/MAngle.js", new Range(288880, 576));
        assets.put("src/tools/angle/VAngle.js", new Range(289456, 9168));
        assets.put("src/tools/angle/android.js", new Range(298624, 1024));
        assets.put("src/tools/angle/iphone.js", new Range(299648, 960));
        assets.put("src/tools/calculator/CCalculator.js", new Range(300608, 11200));
        assets.put("src/tools/calculator/MCalculator.js", new Range(311808, 7824));
        assets.put("src/tools/calculator/MCalculatorDao.js", new Range(319632, 1504));
        assets.put("src/tools/calculator/VCalculator.js", new Range(321136, 14720));
        assets.put("src/tools/calculator/android.js", new Range(335856, 1616));
        assets.put("src/tools/calculator/iphone.js", new Range(337472, 1264));
        assets.put("src/tools/calendar/CCalendar.js", new Range(338736, 10240));
        assets.put("src/tools/calendar/EventTable.js", new Range(348976, 13376));
        assets.put("src/tools/calendar/MCalendar.js", new Range(362352, 16816));
        assets.put("src/tools/calendar/VCalendar.js", new Range(379168, 9888));
        assets.put("src/tools/calendar/VCalendar_android.js", new Range(389056, 9840));
        assets.put("src/tools/calendar/android.js", new Range(398896, 1136));
        assets.put("src/tools/calendar/iphone.js", new Range(400032, 1088));
        assets.put("src/tools/calibration/CCalibration.js", new Range(401120, 5088));
        assets.put("src/tools/calibration/MCalibration.js", new Range(406208, 1488));
        assets.put("src/tools/calibration/VCalibration.js", new Range(407696, 5520));
        assets.put("src/tools/calibration/android.js", new Range(413216, 944));
        assets.put("src/tools/compass/CCompass.js", new Range(414160, 8656));
        assets.put("src/tools/compass/MCompass.js", new Range(422816, 1408));
        assets.put("src/tools/compass/VCompass.js", new Range(424224, 12896));
        assets.put("src/tools/compass/android.js", new Range(437120, 2000));
        assets.put("src/tools/compass/iphone.js", new Range(439120, 1888));
        assets.put("src/tools/flashlight/CFlashlight.js", new Range(441008, 11776));
        assets.put("src/tools/flashlight/MFlashlight.js", new Range(452784, 240));
        assets.put("src/tools/flashlight/VFlashlight.js", new Range(453024, 14000));
        assets.put("src/tools/flashlight/android.js", new Range(467024, 2016));
        assets.put("src/tools/flashlight/iphone.js", new Range(469040, 1920));
        assets.put("src/tools/jconverter/CJconverter.js", new Range(470960, 29456));
        assets.put("src/tools/jconverter/MJconverter.js", new Range(500416, 2352));
        assets.put("src/tools/jconverter/VJconverter.js", new Range(502768, 44000));
        assets.put("src/tools/jconverter/android.js", new Range(546768, 3680));
        assets.put("src/tools/jconverter/iphone.js", new Range(550448, 3456));
        assets.put("src/tools/level/CLevel.js", new Range(553904, 4176));
        assets.put("src/tools/level/MLevel.js", new Range(558080, 2304));
        assets.put("src/tools/level/VLevel.js", new Range(560384, 9280));
        assets.put("src/tools/level/android.js", new Range(569664, 1104));
        assets.put("src/tools/level/iphone.js", new Range(570768, 1008));
        assets.put("src/tools/magnifier/CMagnifier.js", new Range(571776, 11552));
        assets.put("src/tools/magnifier/MMagnifier.js", new Range(583328, 80));
        assets.put("src/tools/magnifier/VMagnifier.js", new Range(583408, 13952));
        assets.put("src/tools/magnifier/android.js", new Range(597360, 1680));
        assets.put("src/tools/magnifier/iphone.js", new Range(599040, 1264));
        assets.put("src/tools/mirror/CMirror.js", new Range(600304, 10560));
        assets.put("src/tools/mirror/MMirror.js", new Range(610864, 64));
        assets.put("src/tools/mirror/VMirror.js", new Range(610928, 12880));
        assets.put("src/tools/mirror/android.js", new Range(623808, 1776));
        assets.put("src/tools/mirror/iphone.js", new Range(625584, 1008));
        assets.put("src/tools/qrcode/CQrcode.js", new Range(626592, 11136));
        assets.put("src/tools/qrcode/MQrcode.js", new Range(637728, 7584));
        assets.put("src/tools/qrcode/VQrcode.js", new Range(645312, 19056));
        assets.put("src/tools/qrcode/android.js", new Range(664368, 1712));
        assets.put("src/tools/qrcode/iphone.js", new Range(666080, 1584));
        assets.put("src/tools/ruler/CRuler.js", new Range(667664, 7024));
        assets.put("src/tools/ruler/MRuler.js", new Range(674688, 1104));
        assets.put("src/tools/ruler/VRuler.js", new Range(675792, 5360));
        assets.put("src/tools/ruler/android.js", new Range(681152, 832));
        assets.put("src/tools/ruler/iphone.js", new Range(681984, 720));
        assets.put("src/tools/size/CSize.js", new Range(682704, 9856));
        assets.put("src/tools/size/CSizeEvent.js", new Range(692560, 1968));
        assets.put("src/tools/size/MSize.js", new Range(694528, 9952));
        assets.put("src/tools/size/VSize.js", new Range(704480, 4336));
        assets.put("src/tools/size/VSizeHelper.js", new Range(708816, 4480));
        assets.put("src/tools/size/android.js", new Range(713296, 1200));
        assets.put("src/tools/size/iphone.js", new Range(714496, 1184));
        assets.put("src/tools/size/message.js", new Range(715680, 1376));
        assets.put("src/tools/soundmeter/CSoundmeter.js", new Range(717056, 6848));
        assets.put("src/tools/soundmeter/MSoundmeter.js", new Range(723904, 352));
        assets.put("src/tools/soundmeter/VSoundmeter.js", new Range(724256, 8224));
        assets.put("src/tools/soundmeter/android.js", new Range(732480, 880));
        assets.put("src/tools/soundmeter/iphone.js", new Range(733360, 784));
        assets.put("src/tools/spaghetti/CSpaghetti.js", new Range(734144, 5584));
        assets.put("src/tools/spaghetti/MSpaghetti.js", new Range(739728, 544));
        assets.put("src/tools/spaghetti/VSpaghetti.js", new Range(740272, 10224));
        assets.put("src/tools/spaghetti/android.js", new Range(750496, 1088));
        assets.put("src/tools/spaghetti/iphone.js", new Range(751584, 912));
        assets.put("src/tools/stopwatch/CStopwatch.js", new Range(752496, 8928));
        assets.put("src/tools/stopwatch/CStopwatchEvent.js", new Range(761424, 3568));
        assets.put("src/tools/stopwatch/MStopwatch.js", new Range(764992, 2512));
        assets.put("src/tools/stopwatch/VStopwatch.js", new Range(767504, 16320));
        assets.put("src/tools/stopwatch/VStopwatchHelper.js", new Range(783824, 5840));
        assets.put("src/tools/stopwatch/android.js", new Range(789664, 2688));
        assets.put("src/tools/stopwatch/iphone.js", new Range(792352, 2560));
        assets.put("src/tools/timer/CTimer.js", new Range(794912, 16816));
        assets.put("src/tools/timer/CTimerEvent.js", new Range(811728, 13056));
        assets.put("src/tools/timer/CTimerScheduler.js", new Range(824784, 464));
        assets.put("src/tools/timer/MTimer.js", new Range(825248, 4992));
        assets.put("src/tools/timer/VTimer.js", new Range(830240, 19152));
        assets.put("src/tools/timer/VTimerHelper.js", new Range(849392, 2192));
        assets.put("src/tools/timer/android.js", new Range(851584, 3104));
        assets.put("src/tools/timer/iphone.js", new Range(854688, 2784));
        assets.put("src/tools/unitconverter/CUnitconverter.js", new Range(857472, 14304));
        assets.put("src/tools/unitconverter/MUnitconverter.js", new Range(871776, 19296));
        assets.put("src/tools/unitconverter/VUnitconverter.js", new Range(891072, 14608));
        assets.put("src/tools/unitconverter/android.js", new Range(905680, 1392));
        assets.put("src/tools/unitconverter/iphone.js", new Range(907072, 1328));
        // This is the last entry, and its end sets the minimum size of the buffer built in
        // initAssetsBytes.
        assets.put("_app_props_.json", new Range(908400, 592));
        return Collections.unmodifiableMap(assets);
    }

    /**
     * The scripts' data is not part of this source. A blank buffer of NUL chars that spans the
     * whole range table (up to 908400 + 592 = 908992) stands in its place.
     */
    private static CharBuffer initAssetsBytes() {
        // CharBuffer.allocate sets position 0 and limit equal to capacity. As a result, the
        // encoder in the assetsBytes initializer reads every char of the buffer.
        return CharBuffer.allocate(908992);
    }

    /**
     * Implements the AssetCrypt read hook. The result depends only on path and the static table,
     * and no instance state is used.
     */
    @Override
    public String readAsset(String path) {
        // HashMap.get returns null for a path that is absent, including a null path. That null
        // result lets an unknown asset fall through to the null return below.
        Range range = assets.get(path);
        if (range == null) {
            // null is kept for "no such asset", unlike the empty string that a failed filter call
            // produces.
            return null;
        }
        // new String(byte[]) decodes with the platform default charset, which is UTF-8 on Android.
        // The range is passed on as it stands, so any bounds handling happens inside
        // filterDataInRange.
        return new String(filterDataInRange(assetsBytes, range.offset, range.length));
    }

    // Decodes the given range through TiVerify, looked up by reflection; empty on failure.
    private static byte[] filterDataInRange(byte[] data, int offset, int length) {
        // Stays empty, and is returned as it is, if any step of the reflective call throws.
        byte[] result = {};
        try {
            // The class is looked up again on every read, because neither the Class nor the Method
            // is cached. A ClassNotFoundException, for example when TiVerify is absent from the
            // runtime, is caught below.
            Class<?> tiVerifyClass = Class.forName("org.appcelerator.titanium.TiVerify");
            // getMethod finds only a public method whose parameters are exactly byte[], int and
            // int. data.getClass() is byte[].class here.
            Method filterDataMethod = tiVerifyClass.getMethod("filterDataInRange", data.getClass(), int.class, int.class);
            // The Class object is passed as the receiver. Method.invoke ignores the receiver only
            // for a static method, so a non-static target throws IllegalArgumentException here.
            // offset and length are boxed to Integer for the varargs call. If the return value is
            // not a byte[], the cast throws ClassCastException, and that is caught as well.
            result = (byte[]) filterDataMethod.invoke(tiVerifyClass, data, offset, length);
        } catch (Exception e) {
            // Catching Exception covers the lookup failures, access errors, bad casts, and
            // InvocationTargetException wrapping anything the target method throws. Errors are not
            // caught and propagate to readAsset. Logging under the class's own tag keeps a failed
            // read visible, since the caller only sees an empty string.
            Log.e("AssetCryptImpl", "Unable to load asset data.", e);
        }
        // The result is either the bytes from the filter method or the initial empty array, and it
        // is never null unless the invoked method itself returns null.
        return result;
    }
}
