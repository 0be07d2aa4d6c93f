/*
 * Serves bundled script and config assets from one static byte array. A fixed table maps each
 * asset path to an offset and length within that array, and readAsset looks the path up and hands
 * that slice to a filtering routine found by reflection. Both static fields are built once when
 * the class loads and are only read afterwards. The filtered bytes are returned as a String, or
 * null when the path is not in the table.
 */
package jp.quatenex.linetools;

import java.lang.reflect.Method;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Implements the Kroll asset-reading hook; all its data is static, so any number of instances
 * behave the same.
 */
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
    /**
     * ISO-8859-1 encodes each char as exactly one byte, so char index i becomes byte index i and
     * the table's offsets stay valid for bytes. array() returns the ByteBuffer's whole backing
     * array, which may be longer than the encoded content; offsets still count from index 0.
     */
    private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();

    /**
     * Wrapped as unmodifiable by initAssets, so the path table cannot change after class load and
     * every lookup sees the same entries.
     */
    private static final Map<String, Range> assets = initAssets();

    private static Map<String, Range> initAssets()
    {
        // Ranges are laid end to end: each offset equals the previous offset plus its length. For
        // example, app.js covers bytes 0 to 4207, CTop.js starts at 0 + 4208 = 4208, and VTop.js
        // starts at 4208 + 4496 = 8704. Inserting or resizing an entry means shifting every
        // following offset and keeping the last end within the buffer size.
        Map<String, Range> _assets = new HashMap<String, Range>();
        // Keys are exact relative paths with forward slashes and are matched case-sensitively with
        // no normalization, so "./app.js" or "/app.js" would not be found.
        _assets.put("app.js", new Range(0, 4208));
        _assets.put("src/common/CTop.js", new Range(4208, 4496));
        _assets.put("src/common/VTop.js", new Range(8704, 5584));
        _assets.put("src/common/android.js", new Range(14288, 848));
        _assets.put("src/common/common.js", new Range(15136, 6240));
        _assets.put("src/common/dao.js", new Range(21376, 832));
        _assets.put("src/common/debug.js", new Range(22208, 432));
        _assets.put("src/common/iphone.js", new Range(22640, 768));
        _assets.put("src/common/jsOAuth-1.3.1.js", new Range(23408, 11232));
        _assets.put("src/common/twitter.js", new Range(34640, 3456));
        _assets.put("src/main/CConfig.js", new Range(38096, 14960));
        _assets.put("src/main/CEnquete.js", new Range(53056, 1248));
        _assets.put("src/main/CMain.js", new Range(54304, 18208));
        _assets.put("src/main/MConfig.js", new Range(72512, 1248));
        _assets.put("src/main/MEnquete.js", new Range(73760, 1744));
        _assets.put("src/main/MLog.js", new Range(75504, 1984));
        _assets.put("src/main/MMain.js", new Range(77488, 9680));
        _assets.put("src/main/VConfig.js", new Range(87168, 6048));
        _assets.put("src/main/VConfig_android.js", new Range(93216, 24560));
        _assets.put("src/main/VEnquete.js", new Range(117776, 736));
        _assets.put("src/main/VEnquete_android.js", new Range(118512, 864));
        _assets.put("src/main/VMain.js", new Range(119376, 8736));
        _assets.put("src/main/android.js", new Range(128112, 3136));
        _assets.put("src/main/iphone.js", new Range(131248, 2640));
        _assets.put("src/notice/jindo.mobile.extracted.linetools.js", new Range(133888, 47328));
        // The minified and unminified copies of the same script are stored as separate ranges, and
        // a caller gets whichever path it asks for.
        _assets.put("src/notice/jindo.mobile.extracted.linetools.min.js", new Range(181216, 55984));
        _assets.put("src/notice/notice.js", new Range(237200, 3328));
        _assets.put("src/share/CShare.js", new Range(240528, 10272));
        _assets.put("src/share/MShare.js", new Range(250800, 2176));
        _assets.put("src/share/VShare.js", new Range(252976, 8928));
        _assets.put("src/share/VShareItem.js", new Range(261904, 8352));
        _assets.put("src/share/VShareItem_android.js", new Range(270256, 4960));
        _assets.put("src/share/android.js", new Range(275216, 1040));
        _assets.put("src/share/iphone.js", new Range(276256, 1056));
        _assets.put("src/tools/angle/CAngle.js", new Range(277312, 11568));
        _assets.put("src/tools/angle/MAngle.js", new Range(288880, 576));
        _assets.put("src/tools/angle/VAngle.js", new Range(289456, 9168));
        _assets.put("src/tools/angle/android.js", new Range(298624, 1024));
        _assets.put("src/tools/angle/iphone.js", new Range(299648, 960));
        _assets.put("src/tools/calculator/CCalculator.js", new Range(300608, 11200));
        _assets.put("src/tools/calculator/MCalculator.js", new Range(311808, 7824));
        _assets.put("src/tools/calculator/MCalculatorDao.js", new Range(319632, 1504));
        _assets.put("src/tools/calculator/VCalculator.js", new Range(321136, 14720));
        _assets.put("src/tools/calculator/android.js", new Range(335856, 1616));
        _assets.put("src/tools/calculator/iphone.js", new Range(337472, 1264));
        _assets.put("src/tools/calendar/CCalendar.js", new Range(338736, 10240));
        _assets.put("src/tools/calendar/EventTable.js", new Range(348976, 13376));
        _assets.put("src/tools/calendar/MCalendar.js", new Range(362352, 16816));
        _assets.put("src/tools/calendar/VCalendar.js", new Range(379168, 9888));
        _assets.put("src/tools/calendar/VCalendar_android.js", new Range(389056, 9840));
        _assets.put("src/tools/calendar/android.js", new Range(398896, 1136));
        _assets.put("src/tools/calendar/iphone.js", new Range(400032, 1088));
        _assets.put("src/tools/calibration/CCalibration.js", new Range(401120, 5088));
        _assets.put("src/tools/calibration/MCalibration.js", new Range(406208, 1488));
        _assets.put("src/tools/calibration/VCalibration.js", new Range(407696, 5520));
        _assets.put("src/tools/calibration/android.js", new Range(413216, 944));
        _assets.put("src/tools/compass/CCompass.js", new Range(414160, 8656));
        _assets.put("src/tools/compass/MCompass.js", new Range(422816, 1408));
        _assets.put("src/tools/compass/VCompass.js", new Range(424224, 12896));
        _assets.put("src/tools/compass/android.js", new Range(437120, 2000));
        _assets.put("src/tools/compass/iphone.js", new Range(439120, 1888));
        _assets.put("src/tools/flashlight/CFlashlight.js", new Range(441008, 11776));
        _assets.put("src/tools/flashlight/MFlashlight.js", new Range(452784, 240));
        _assets.put("src/tools/flashlight/VFlashlight.js", new Range(453024, 14000));
        _assets.put("src/tools/flashlight/android.js", new Range(467024, 2016));
        _assets.put("src/tools/flashlight/iphone.js", new Range(469040, 1920));
        _assets.put("src/tools/jconverter/CJconverter.js", new Range(470960, 29456));
        _assets.put("src/tools/jconverter/MJconverter.js", new Range(500416, 2352));
        _assets.put("src/tools/jconverter/VJconverter.js", new Range(502768, 44000));
        _assets.put("src/tools/jconverter/android.js", new Range(546768, 3680));
        _assets.put("src/tools/jconverter/iphone.js", new Range(550448, 3456));
        _assets.put("src/tools/level/CLevel.js", new Range(553904, 4176));
        _assets.put("src/tools/level/MLevel.js", new Range(558080, 2304));
        _assets.put("src/tools/level/VLevel.js", new Range(560384, 9280));
        _assets.put("src/tools/level/android.js", new Range(569664, 1104));
        _assets.put("src/tools/level/iphone.js", new Range(570768, 1008));
        _assets.put("src/tools/magnifier/CMagnifier.js", new Range(571776, 11552));
        _assets.put("src/tools/magnifier/MMagnifier.js", new Range(583328, 80));
        _assets.put("src/tools/magnifier/VMagnifier.js", new Range(583408, 13952));
        _assets.put("src/tools/magnifier/android.js", new Range(597360, 1680));
        _assets.put("src/tools/magnifier/iphone.js", new Range(599040, 1264));
        _assets.put("src/tools/mirror/CMirror.js", new Range(600304, 10560));
        _assets.put("src/tools/mirror/MMirror.js", new Range(610864, 64));
        _assets.put("src/tools/mirror/VMirror.js", new Range(610928, 12880));
        _assets.put("src/tools/mirror/android.js", new Range(623808, 1776));
        _assets.put("src/tools/mirror/iphone.js", new Range(625584, 1008));
        _assets.put("src/tools/qrcode/CQrcode.js", new Range(626592, 11136));
        _assets.put("src/tools/qrcode/MQrcode.js", new Range(637728, 7584));
        _assets.put("src/tools/qrcode/VQrcode.js", new Range(645312, 19056));
        _assets.put("src/tools/qrcode/android.js", new Range(664368, 1712));
        _assets.put("src/tools/qrcode/iphone.js", new Range(666080, 1584));
        _assets.put("src/tools/ruler/CRuler.js", new Range(667664, 7024));
        _assets.put("src/tools/ruler/MRuler.js", new Range(674688, 1104));
        _assets.put("src/tools/ruler/VRuler.js", new Range(675792, 5360));
        _assets.put("src/tools/ruler/android.js", new Range(681152, 832));
        _assets.put("src/tools/ruler/iphone.js", new Range(681984, 720));
        _assets.put("src/tools/size/CSize.js", new Range(682704, 9856));
        _assets.put("src/tools/size/CSizeEvent.js", new Range(692560, 1968));
        _assets.put("src/tools/size/MSize.js", new Range(694528, 9952));
        _assets.put("src/tools/size/VSize.js", new Range(704480, 4336));
        _assets.put("src/tools/size/VSizeHelper.js", new Range(708816, 4480));
        _assets.put("src/tools/size/android.js", new Range(713296, 1200));
        _assets.put("src/tools/size/iphone.js", new Range(714496, 1184));
        _assets.put("src/tools/size/message.js", new Range(715680, 1376));
        _assets.put("src/tools/soundmeter/CSoundmeter.js", new Range(717056, 6848));
        _assets.put("src/tools/soundmeter/MSoundmeter.js", new Range(723904, 352));
        _assets.put("src/tools/soundmeter/VSoundmeter.js", new Range(724256, 8224));
        _assets.put("src/tools/soundmeter/android.js", new Range(732480, 880));
        _assets.put("src/tools/soundmeter/iphone.js", new Range(733360, 784));
        _assets.put("src/tools/spaghetti/CSpaghetti.js", new Range(734144, 5584));
        _assets.put("src/tools/spaghetti/MSpaghetti.js", new Range(739728, 544));
        _assets.put("src/tools/spaghetti/VSpaghetti.js", new Range(740272, 10320));
        _assets.put("src/tools/spaghetti/android.js", new Range(750592, 1088));
        _assets.put("src/tools/spaghetti/iphone.js", new Range(751680, 912));
        _assets.put("src/tools/stopwatch/CStopwatch.js", new Range(752592, 8928));
        _assets.put("src/tools/stopwatch/CStopwatchEvent.js", new Range(761520, 3568));
        _assets.put("src/tools/stopwatch/MStopwatch.js", new Range(765088, 2512));
        _assets.put("src/tools/stopwatch/VStopwatch.js", new Range(767600, 16320));
        _assets.put("src/tools/stopwatch/VStopwatchHelper.js", new Range(783920, 5840));
        _assets.put("src/tools/stopwatch/android.js", new Range(789760, 2688));
        _assets.put("src/tools/stopwatch/iphone.js", new Range(792448, 2560));
        _assets.put("src/tools/timer/CTimer.js", new Range(795008, 16816));
        _assets.put("src/tools/timer/CTimerEvent.js", new Range(811824, 13056));
        _assets.put("src/tools/timer/CTimerScheduler.js", new Range(824880, 464));
        _assets.put("src/tools/timer/MTimer.js", new Range(825344, 4992));
        _assets.put("src/tools/timer/VTimer.js", new Range(830336, 19152));
        _assets.put("src/tools/timer/VTimerHelper.js", new Range(849488, 2192));
        _assets.put("src/tools/timer/android.js", new Range(851680, 3104));
        _assets.put("src/tools/timer/iphone.js", new Range(854784, 2784));
        _assets.put("src/tools/unitconverter/CUnitconverter.js", new Range(857568, 14304));
        _assets.put("src/tools/unitconverter/MUnitconverter.js", new Range(871872, 19296));
        _assets.put("src/tools/unitconverter/VUnitconverter.js", new Range(891168, 14608));
        _assets.put("src/tools/unitconverter/android.js", new Range(905776, 1392));
        _assets.put("src/tools/unitconverter/iphone.js", new Range(907168, 1328));
        // The JSON properties file shares the same array and lookup as the scripts; readAsset does
        // not treat it differently.
        _assets.put("_app_props_.json", new Range(908496, 592));
        // The unmodifiable wrapper makes any later put throw UnsupportedOperationException. A get
        // with a null key still returns null, because the backing HashMap permits null keys and
        // none is stored.
        return Collections.unmodifiableMap(_assets);
    }

    /**
     * The scripts' data is not part of this source. A blank buffer of NUL chars that spans the
     * whole range table (up to 908496 + 592 = 909088) stands in its place.
     */
    private static CharBuffer initAssetsBytes() {
        // CharBuffer.allocate returns a buffer with position 0 and limit equal to its capacity, so
        // the encoder in assetsBytes reads all 909088 chars and yields the same number of bytes.
        return CharBuffer.allocate(909088);
    }

    /**
     * A null or unlisted path returns null without calling the filter. A listed path passes its
     * slice through filterDataInRange; for example, "src/common/dao.js" sends offset 21376 and
     * length 832. If the filter fails, the result is an empty string rather than null, so callers
     * can tell "not listed" apart from "listed but unreadable".
     */
    @Override
    public String readAsset(String path) {
        Range range = assets.get(path);
        // new String(byte[]) decodes with the platform default charset, not the ISO-8859-1 used to
        // build the byte array, so the returned text depends on what the filter produced and on
        // that default.
        return range == null ? null : new String(filterDataInRange(assetsBytes, range.offset, range.length));
    }

    // Passes the requested range through Titanium's TiVerify, which is looked up by reflection.
    private static byte[] filterDataInRange(byte[] data, int offset, int length) {
        // The class and method are looked up again on every call, with no caching. The whole array
        // is passed together with the offset and length, and the returned array's length is not
        // checked against the requested length.
        try {
            Class<?> tiVerifyClass = Class.forName("org.appcelerator.titanium.TiVerify");
            Method filterDataInRangeMethod =
                    tiVerifyClass.getMethod("filterDataInRange", data.getClass(), Integer.TYPE, Integer.TYPE);
            // The Class object is passed as the receiver, which Method.invoke ignores when the
            // target method is static; otherwise the call throws and lands in the catch. The two
            // int arguments are autoboxed here and unboxed by invoke to match the Integer.TYPE
            // parameters.
            return (byte[]) filterDataInRangeMethod.invoke(tiVerifyClass, data, offset, length);
        }
        catch (Exception e) {
            // Any failure along the way ends up here and is logged under the class-name tag: the
            // class or method not found, access denied, an exception thrown inside the invoked
            // method (wrapped as InvocationTargetException), or a result that is not a byte array.
            Log.e("AssetCryptImpl", "Unable to load asset data.", e);
            // The empty array makes readAsset return an empty String for this path instead of
            // propagating the error.
            return new byte[0];
        }
    }

    /**
     * A plain holder for one table entry. Its fields are package-visible and not final, length is
     * a count of bytes, and nothing checks that offset plus length stays inside assetsBytes.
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
}
