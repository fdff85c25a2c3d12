/*
 * Collects a booking request (name, phone, email, preferred time slot, remark, sex) and posts it
 * to a server off the UI thread. onCreate prefills name, phone and email from stored settings and
 * wires the reset and send buttons to MainClick. Send calls handlerUploadData, which shows a
 * spinner dialog and starts a worker thread running sendToServer. The worker reports back only
 * through a Handler: what 100 carries toast text under the "message" key, and what 104, sent from
 * a finally block, dismisses the dialog.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalrarel.lib.ServerLib;
import com.zalrarel.lib.Utils;

public class ASend extends Activity {

	EditText    mEditName;
    EditText    mEditPhone;
    EditText    mEditMail;
    EditText    mEditDesc;
    Spinner     mSpinTime;
	RadioGroup  mRadioGroup;
	
	/**
	 * Spinner labels whose order must match the position switch in sendToServer, which rebuilds
	 * the same text from the selected index.
	 */
	private String[] mProductStrs = new String[] {
        "任何時間", "只限早上", "只限下午"
    };
	
	private MainClick onClickListener = new MainClick();
	/**
	 * Created at the start of each upload and set back to null by the handler's 104 message.
	 */
	private ProgressDialog mProgress = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

            setContentView(R.layout.send_layout);

        } catch (Exception e) {
            e.printStackTrace();
        }

		mEditName = (EditText) findViewById(R.id.edit_name);
		mEditPhone = (EditText) findViewById(R.id.edit_phone);
		mEditMail = (EditText) findViewById(R.id.edit_mail);
		mSpinTime = (Spinner) findViewById(R.id.spin_time);
		mEditDesc = (EditText) findViewById(R.id.edit_desc);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_man);
		
		mEditName.setText(Utils.getStringSet(this, "ASend_name", ""));
		mEditPhone.setText(Utils.getStringSet(this, "ASend_phone", ""));
		mEditMail.setText(Utils.getStringSet(this, "ASend_email", ""));
		
		ArrayAdapter<CharSequence> adapterSpin = new ArrayAdapter<CharSequence>(
		        this, R.layout.sst_simple_spinner_item, mProductStrs);
		adapterSpin.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		mSpinTime.setAdapter(adapterSpin);

		ImageView pbutton = (ImageView) findViewById(R.id.img_btn_reset);
		pbutton.setOnClickListener(onClickListener);
		
		pbutton = (ImageView) findViewById(R.id.img_btn_add);
		pbutton.setOnClickListener(onClickListener);

		Utils.firstUseMsg(this, "send_first_use", "預約量身功能說明：\n" +
                "========================\n" +
                "* 將您的個人資料填寫後按下送出資料，我們會在確認後跟您預約量身時間。 (注意：需開啟3G or Wifi無線網路)\n");
	}
	
	/**
	 * A screen that goes while the worker still runs takes its dialog along; the worker's closing
	 * message then finds it already dismissed.
	 */
	@Override
	protected void onDestroy() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
		super.onDestroy();
	}
	
	private boolean sendToServer(Handler handler) {

		String name = mEditName.getText().toString();
		String tel = mEditPhone.getText().toString();
		String email = mEditMail.getText().toString();
		int nTime = mSpinTime.getSelectedItemPosition();
		
		// Stored before validation, so even a rejected attempt keeps what was typed for the next
		// launch.
		Utils.setStringSet(this, "ASend_name", name);
		Utils.setStringSet(this, "ASend_phone", tel);
		Utils.setStringSet(this, "ASend_email", email);
		
		String time = "";
		
		// Positions 0 to 2 map to the spinner's own labels; any other index, such as -1 when
		// nothing is selected, falls back to the first label.
		switch(nTime) {
		case 0:
			time = "任何時間";
			break;
		case 1:
			time = "只限早上";
			break;
		case 2:
			time = "只限下午";
			break;
		default:
			time = "任何時間";
			break;
		}
		
		String remark = mEditDesc.getText().toString();
		// Stays null when neither radio button is checked, since getCheckedRadioButtonId then
		// returns -1, and is passed to the server call as it is.
		String sex = null;
		
		int checkId = mRadioGroup.getCheckedRadioButtonId();
		switch (checkId){
		case R.id.radio_1:
			sex = "男性";
			break;
		case R.id.radio_2:
			sex = "女性";
			break;
		default:
			break;
		}
		
		// Checks run name, phone, email in that order and stop at the first empty one with a
		// toast; remark and sex are optional.
		if (name == null || name.length() <= 0) {
			postDataToHandler(handler, "請輸入姓名");
			return false;
		}

		if (tel == null || tel.length() <= 0) {
			postDataToHandler(handler, "請輸入電話");
			return false;
		}

		if (email == null || email.length() <= 0) {
			postDataToHandler(handler, "請輸入email");
			return false;
		}
		
		// The key and value arrays are matched by index, so each key and its value must sit at the
		// same position.
		if (ServerLib.sendPostDataToServer(ASend.this,
                "https://booking-shop.example/app/tailor/send.asp", new String[] { "name", "tel",
                        "email", "time", "remark", "sex" }, new String[] {
                        name, tel, email, time, remark, sex })) {
	        postDataToHandler(handler, "預約成功，我們會儘快請專人與您聯繫");
	        return true;
        } else {
    		postDataToHandler(handler, "上傳失敗，請重新上傳");
    	}
		
		return false;
	}

    private void postDataToHandler(Handler handler, String msg) {

        // Code 100 and the "message" key must match what the handler built in handlerUploadData
        // reads.
        Message message = Message.obtain();
        message.what = 100;
        Bundle bundle = new Bundle();
        bundle.putString("message", msg);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private void handlerUploadData() {

        // Created on the UI thread, so handleMessage runs there and may touch the dialog and show
        // toasts, which the worker thread must not do.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 104) {
                	mProgress.dismiss();
                	mProgress = null;
                } else if (msg.what == 100) {
                    Bundle bundle = msg.peekData();
                    if (bundle != null) {
                        String strMsg = bundle.getString("message");
                        Toast.makeText(ASend.this, strMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // setCancelable(false) keeps the back key from closing the dialog, so it stays up until
        // message 104 arrives.
        mProgress = new ProgressDialog(this);
        mProgress.setCancelable(false);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage("正在上傳資料中，請稍後");
        mProgress.show();

        Thread thread = new Thread(){
            public void run(){
                try {
                    sendToServer(handler);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                	// Placed in finally so the dialog closes even if sendToServer throws or
                	// returns early after a failed check.
                	handler.sendEmptyMessage(104);
                }
            }
        };

        thread.start();
    }

	class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int pId = v.getId();
			Utils.runVibrate(ASend.this);
			switch (pId) {
			// Reset clears only the text fields; the spinner, the sex choice and the stored
			// settings keep their values.
			case R.id.img_btn_reset:
				mEditName.setText("");
				mEditPhone.setText("");
				mEditMail.setText("");
				mEditDesc.setText("");
				break;
			case R.id.img_btn_add:
				handlerUploadData();
				break;
			default:
				break;
			}
		}
	}

}
