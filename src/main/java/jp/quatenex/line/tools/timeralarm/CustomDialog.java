/*
 * A title-less alarm dialog that fills a layout, looked up by resource name, with a title, body
 * and button label, and blinks two images. onCreate sets the content, binds the views in setUi,
 * then starts a Timer whose ticks post a toggle to a Handler. The button dismisses the dialog, and
 * onStop cancels the timer.
 */
package jp.quatenex.line.tools.timeralarm;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CustomDialog extends Dialog implements View.OnClickListener {

	private Context mContext;

	private String mTitle;
	private String mBody;
	private String mAction;
	
	/**
	 * True means the next tick hides the first image and shows the second.
	 */
	private boolean mIsAniShow = true;
	
	private ImageView mAniImgView1;
	private ImageView mAniImgView2;
	private Timer mTimer;
	
	public CustomDialog( Context context ,String title, String body, String action) {       
		super(context);       
		mContext = context;
		mTitle = title;
		mBody = body;
		mAction = action;
		
		// A transparent window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override    
	protected void onCreate(Bundle savedInstanceState) {       

		super.onCreate(savedInstanceState);       

		// タイトルを非表示にします（この行を記述しなければ、空のタイトルが表示されます）      
		requestWindowFeature(Window.FEATURE_NO_TITLE);       

		// 表示するViewの設定（リソースからの設定）       
		setContentView(mContext.getResources().getIdentifier("custom_dlg", "layout", mContext.getPackageName()));

		// setUi must follow setContentView, since findViewById searches the content, and must
		// precede startAnimation, whose ticks use the image views.
		setUi();
		
		startAnimation();
	}
	
	private void setUi() {
		// getIdentifierはリソースIDを取得する
		Resources res = mContext.getResources();
		String pkgName = mContext.getPackageName();
		
		TextView titleTxtView = (TextView)findViewById(res.getIdentifier("idTitle", "id", pkgName));
		titleTxtView.setText(mTitle);
		
		TextView bodyTxtView = (TextView)findViewById(res.getIdentifier("idBody", "id", pkgName));
		bodyTxtView.setText(mBody);
		
		Button dlgBtn = (Button)findViewById(res.getIdentifier("idButton", "id", pkgName));
		dlgBtn.setText(mAction);
		dlgBtn.setOnClickListener(this);
		
		mAniImgView1 = (ImageView)findViewById(res.getIdentifier("idAniImgView1", "id", pkgName));
		mAniImgView2 = (ImageView)findViewById(res.getIdentifier("idAniImgView2", "id", pkgName));
	}
	
	/**
	 * The no-argument Handler uses the looper of the thread that builds the dialog, which is the
	 * main thread when AlertActivity.onCreate creates it, so the toggles touch views there.
	 */
	private Handler mUpdateAniHandler = new Handler();

	private Runnable mAniRunnable = new Runnable () {

		@Override
		public void run() {
			if( mIsAniShow ) {
				mAniImgView1.setVisibility(View.INVISIBLE);
				mAniImgView2.setVisibility(View.VISIBLE);
			}
			else {
				mAniImgView1.setVisibility(View.VISIBLE);
				mAniImgView2.setVisibility(View.INVISIBLE);			
			}
			mIsAniShow = !mIsAniShow;
		}

	};
	
	void startAnimation() {
	
		mTimer = new Timer();

		// The Timer runs on its own thread, so it only posts. The first tick comes after 300 ms
		// and then one every 300 ms: the second image shows at 300 ms and the first at 600 ms, so
		// one blink cycle takes 600 ms.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mUpdateAniHandler.post(mAniRunnable);
			}
		},300,300);
	}

	// The blink ends when the dialog is dismissed.
	@Override
	protected void onStop() {
		super.onStop();
		mTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		// Dialogを閉じます
		dismiss();
	}
}
