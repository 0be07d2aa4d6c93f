/*
 * Key names shared by setTimer's JSON, the broadcast extras read by TimerReceiver and the activity
 * extras read by AlertActivity; each value equals its field name.
 */
package jp.quatenex.line.tools.timeralarm;

public class TimerKey {
	static final String alertTitle = "alertTitle";
	static final String alertBody = "alertBody";
	static final String alertAction = "alertAction";
	static final String alertTime = "alertTime";
	static final String sound = "sound";
	static final String userInfo = "userInfo";
	
	static final String resLayoutId = "resLayoutId";
	static final String resTitleId = "resTitleId";
	static final String resBodyId = "resBodyId";
	static final String resButtonId = "resButtonId";
}
