/*
 * Shows illustrated body-measurement instructions one topic at a time, plus a shoe size chart.
 * Each topic pairs a colored HTML title with an HTML body whose img tag is resolved by
 * imageGetter, which loads the drawable and sizes and positions it to the screen width. onCreate
 * picks the first topic from the intent's "category" extra: 0 to 4 for the five measurement
 * topics, 5 for the chart in a touch-driven ImageView with the topic selector hidden. Afterwards
 * MainClick routes the five selector buttons to setSelectImage and the back area to finish.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarel.lib.MulitPointTouchListener;
import com.zalrarel.lib.Utils;

public class ATailored extends Activity {

	/**
	 * Titles and bodies are paired by number: mTit1 with mMsg1 and the img_size1 button, and so on
	 * up to the fifth; mTit6 titles the category 5 chart.
	 */
	private String mTit1 = "<font color='#EA9E4A'>領圍測量</font>";
	private String mTit2 = "<font color='#EA9E4A'>袖長測量</font>";
	private String mTit3 = "<font color='#EA9E4A'>衣長測量</font>";
	private String mTit4 = "<font color='#EA9E4A'>腰圍測量</font>";
	private String mTit5 = "<font color='#EA9E4A'>褲長測量</font>";
	private String mTit6 = "<font color='#EA9E4A'>鞋子尺寸對照表及測量方法</font>";

	/**
	 * The img source is a resource name in type/name form, looked up by imageGetter through
	 * getIdentifier.
	 */
	private String mMsg1 = "<img src='drawable/demo1'/>" + "<br/><br/>"
			+ "從頸根部向上約2公分位置水平量一圈，以皮尺能轉動的鬆度為宜。" + "<br/><br/>";

	private String mMsg2 = "<img src='drawable/demo2'/>" + "<br/><br/>"
			+ "從肩膀上端順著手臂量至虎口處。" + "<br/><br/>";

	private String mMsg3 = "<img src='drawable/demo3'/>" + "<br/><br/>"
			+ "前長：從肩頸點向下垂直量至大姆指部位，依個人體型酌量增減。" + "<br/>"
			+ "後長：頸部中點突出處量至臀部突出處以下，約大姆指處，依個人體型酌量增減。"
			+ "<br/><br/>";

	private String mMsg4 = "<img src='drawable/demo4'/>" + "<br/><br/>"
			+ "沿肚臍上（約腰帶處）量一圈，以皮尺能轉動並可放入2指鬆度為宜。" + "<br/><br/>";

	private String mMsg5 = "<img src='drawable/demo5'/>" + "<br/><br/>"
			+ "根據腰帶的位置，延著外側，從腰帶上向下垂直至離地1厘米左右，大約是露出皮鞋鞋跟處。" + "<br/><br/>";

	private String mMsg6 = "<img src='drawable/demo6'/>" + "<br/>";

	TextView mContentTxt = null;
	ImageView mContentImg = null;
	ScrollView mScrollView = null;

	private int screenWidth, screenHeight;

	/**
	 * Called by Html.fromHtml once for each img tag; it returns the drawable with bounds set, and
	 * those bounds give the image its size and left offset within the text.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {

			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int nScreenW = display.getWidth();

			// With a null type argument the source must itself carry the type, as in
			// "drawable/demo1", and the app's package completes the lookup.
			int id = getResources().getIdentifier(source, null,
					getPackageName());
			Drawable drawableToLeft = Utils.getDrawResource(ATailored.this, id);
			try {
				int w = drawableToLeft.getIntrinsicWidth();
				int h = drawableToLeft.getIntrinsicHeight();

				if (drawableToLeft != null) {
					// 圖片比螢幕寬時按比例縮小
					if (w > nScreenW) {
						// The net effect is newW equal to the screen width minus 20, with height
						// scaled by the same ratio; for example w 800, h 600 on a 480 screen gives
						// aW 340, newW 460, ratio 0.575 and h 345.
						int aW = w - nScreenW + 20;
						int newW = w - aW;
						float aRatio = (float) newW / (float) w;
						h = (int) (((float) h) * aRatio);
						w = newW;
					}

					if (w > 0) {
						// The left offset centers the image within the screen width less 60,
						// counting a 20 margin; for example w 300 on a 480 screen gives (480 - 60
						// - 320) / 2 = 50, so the bounds run from 50 to 350.
						int nMoveWidth = (nScreenW - 60 - (w + 20)) / 2;
						drawableToLeft.setBounds(nMoveWidth, 0, w + nMoveWidth, h);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return drawableToLeft;
		}
	};

	private MainClick mClickListener = new MainClick();

	// category 決定顯示內容：0-4 為各部位測量說明，5 為鞋子尺寸對照表
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tailored_layout);
		((ImageView) findViewById(R.id.img_size1))
				.setOnClickListener(mClickListener);
		((ImageView) findViewById(R.id.img_size2))
				.setOnClickListener(mClickListener);
		((ImageView) findViewById(R.id.img_size3))
				.setOnClickListener(mClickListener);
		((ImageView) findViewById(R.id.img_size4))
				.setOnClickListener(mClickListener);
		((ImageView) findViewById(R.id.img_size5))
				.setOnClickListener(mClickListener);
		((RelativeLayout) findViewById(R.id.rImgBack))
				.setOnClickListener(mClickListener);
		mContentTxt = ((TextView) findViewById(R.id.text_content));
		mContentImg = ((ImageView) findViewById(R.id.img_content));
		mScrollView = ((ScrollView) findViewById(R.id.scrollview));

		// A missing extra gives 0, the first measurement topic; values above 5 match no case and
		// leave the layout's default visibility and text.
		int mode = getIntent().getIntExtra("category", 0);
		switch (mode) {
		case 0:
			// Topics 0 to 4 show the scrolling text, hide the chart image and highlight the
			// matching selector button with its "o" drawable.
			mContentImg.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_title)).setText(Html
					.fromHtml(mTit1));
			((TextView) findViewById(R.id.text_content)).setText(Html
					.fromHtml(mMsg1, imageGetter, null));
			((ImageView) findViewById(R.id.img_size1))
					.setImageResource(R.drawable.btn_size1o);
			break;
		case 1:
			mContentImg.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_title)).setText(Html
					.fromHtml(mTit2));
			((TextView) findViewById(R.id.text_content)).setText(Html
					.fromHtml(mMsg2, imageGetter, null));
			((ImageView) findViewById(R.id.img_size2))
					.setImageResource(R.drawable.btn_size2o);
			break;
		case 2:
			mContentImg.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_title)).setText(Html
					.fromHtml(mTit3));
			((TextView) findViewById(R.id.text_content)).setText(Html
					.fromHtml(mMsg3, imageGetter, null));
			((ImageView) findViewById(R.id.img_size3))
					.setImageResource(R.drawable.btn_size3o);
			break;
		case 3:
			mContentImg.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_title)).setText(Html
					.fromHtml(mTit4));
			((TextView) findViewById(R.id.text_content)).setText(Html
					.fromHtml(mMsg4, imageGetter, null));
			((ImageView) findViewById(R.id.img_size4))
					.setImageResource(R.drawable.btn_size4o);
			break;
		case 4:
			mContentImg.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_title)).setText(Html
					.fromHtml(mTit5));
			((TextView) findViewById(R.id.text_content)).setText(Html
					.fromHtml(mMsg5, imageGetter, null));
			((ImageView) findViewById(R.id.img_size5))
					.setImageResource(R.drawable.btn_size5o);
			break;
		case 5:
			// The chart replaces the text, gets MulitPointTouchListener as its touch listener, and
			// the selector row is hidden so no topic button can swap content in over it.
			mContentImg.setVisibility(View.VISIBLE);
			mContentImg.setOnTouchListener(new MulitPointTouchListener());
			mScrollView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_title)).setText(Html
					.fromHtml(mTit6));
			((LinearLayout) findViewById(R.id.layout_select))
					.setVisibility(View.GONE);
			Toast.makeText(this, "可使用手勢移動及放大縮小", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Resets all five buttons to their plain drawables, then highlights the clicked one and swaps
	 * in its title and body; an id outside the five leaves every button plain and the text as it
	 * was.
	 */
	private void setSelectImage(int pId) {

		((ImageView) findViewById(R.id.img_size1))
				.setImageResource(R.drawable.img_size1);
		((ImageView) findViewById(R.id.img_size2))
				.setImageResource(R.drawable.img_size2);
		((ImageView) findViewById(R.id.img_size3))
				.setImageResource(R.drawable.img_size3);
		((ImageView) findViewById(R.id.img_size4))
				.setImageResource(R.drawable.img_size4);
		((ImageView) findViewById(R.id.img_size5))
				.setImageResource(R.drawable.img_size5);

		switch (pId) {
		case R.id.img_size1:
			((TextView) findViewById(R.id.text_title)).setText(Html
					.fromHtml(mTit1));
			((ImageView) findViewById(R.id.img_size1))
					.setImageResource(R.drawable.btn_size1o);
			((TextView) findViewById(R.id.text_content)).setText(Html
					.fromHtml(mMsg1, imageGetter, null));
			break;
		case R.id.img_size2:
			((TextView) findViewById(R.id.text_title)).setText(Html
					.fromHtml(mTit2));
			((ImageView) findViewById(R.id.img_size2))
					.setImageResource(R.drawable.btn_size2o);
			((TextView) findViewById(R.id.text_content)).setText(Html
					.fromHtml(mMsg2, imageGetter, null));
			break;
		case R.id.img_size3:
			((TextView) findViewById(R.id.text_title)).setText(Html
					.fromHtml(mTit3));
			((ImageView) findViewById(R.id.img_size3))
					.setImageResource(R.drawable.btn_size3o);
			((TextView) findViewById(R.id.text_content)).setText(Html
					.fromHtml(mMsg3, imageGetter, null));
			break;
		case R.id.img_size4:
			((TextView) findViewById(R.id.text_title)).setText(Html
					.fromHtml(mTit4));
			((ImageView) findViewById(R.id.img_size4))
					.setImageResource(R.drawable.btn_size4o);
			((TextView) findViewById(R.id.text_content)).setText(Html
					.fromHtml(mMsg4, imageGetter, null));
			break;
		case R.id.img_size5:
			((TextView) findViewById(R.id.text_title)).setText(Html
					.fromHtml(mTit5));
			((ImageView) findViewById(R.id.img_size5))
					.setImageResource(R.drawable.btn_size5o);
			((TextView) findViewById(R.id.text_content)).setText(Html
					.fromHtml(mMsg5, imageGetter, null));
			break;
		}
	}

	// 按鈕接收器：返回鍵結束頁面，其餘按鈕切換測量說明
	class MainClick implements View.OnClickListener {

		public void onClick(View v) {
			int pId = v.getId();
			// Vibrates on every click before dispatch, the back area included.
			Utils.runVibrate(ATailored.this);
			switch (pId) {
			case R.id.rImgBack:
				ATailored.this.finish();
				break;
			default:
				// Any view other than the back area goes to setSelectImage; here only the five
				// size buttons also use this listener.
				setSelectImage(pId);
				break;
			}
		}
	}
}
