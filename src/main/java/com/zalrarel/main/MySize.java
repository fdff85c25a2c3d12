/*
 * Lets the user record six body measurements in text fields that are loaded from and saved to
 * string preferences under the keys mysize1 to mysize6. onCreate binds the views, fills the fields
 * from storage and gives one shared listener to six image views and two buttons. Tapping an image
 * opens ATailored with an integer category extra from 0 to 5. Reset clears only the fields, while
 * add saves all six values and asks the parent MainMenu to launch the home screen.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrarel.lib.Utils;

public class MySize extends Activity {

	/**
	 * Field n is paired with image n and with the key mysizen, so all three sets must keep the
	 * same order.
	 */
	EditText mEditSize1;
	EditText mEditSize2;
	EditText mEditSize3;
	EditText mEditSize4;
	EditText mEditSize5;
	EditText mEditSize6;
	
	ImageView mImageSize1;
	ImageView mImageSize2;
	ImageView mImageSize3;
	ImageView mImageSize4;
	ImageView mImageSize5;
	ImageView mImageSize6;
	
	/**
	 * One listener serves all eight clickable views and tells them apart by view id.
	 */
	private MainClick onClickListener = new MainClick();
	class MainClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			// Vibrates before the switch, so any click on a view using this listener vibrates,
			// even one with an unmatched id.
			Utils.runVibrate(MySize.this);
			switch( id )
			{
			case R.id.img_size1:
				{
					Intent i = new Intent();
					i.setClass(MySize.this, ATailored.class);
					// The category equals the image index minus one, for example img_size3 sends
					// 2, so ATailored gets a value from 0 to 5.
					i.putExtra("category", 0);
					startActivity(i);					
				}
				break;
			case R.id.img_size2:
				{
					Intent i = new Intent();
					i.setClass(MySize.this, ATailored.class);
					i.putExtra("category", 1);
					startActivity(i);
				}
				break;
			case R.id.img_size3:
				{
					Intent i = new Intent();
					i.setClass(MySize.this, ATailored.class);
					i.putExtra("category", 2);
					startActivity(i);
				}
				break;
			case R.id.img_size4:
				{
					Intent i = new Intent();
					i.setClass(MySize.this, ATailored.class);
					i.putExtra("category", 3);
					startActivity(i);
				}
				break;
			case R.id.img_size5:
				{
					Intent i = new Intent();
					i.setClass(MySize.this, ATailored.class);
					i.putExtra("category", 4);
					startActivity(i);
				}
				break;
			case R.id.img_size6:
				{
					Intent i = new Intent();
					i.setClass(MySize.this, ATailored.class);
					i.putExtra("category", 5);
					startActivity(i);
				}
				break;
			case R.id.img_btn_reset:
				{
					// Only the visible text is cleared; the stored values stay until add is
					// pressed.
					mEditSize1.setText("");
					mEditSize2.setText("");
					mEditSize3.setText("");
					mEditSize4.setText("");
					mEditSize5.setText("");
					mEditSize6.setText("");
				}
				break;
			case R.id.img_btn_add:
				{
					// Saves the text as typed, so an empty field overwrites any earlier stored
					// value with an empty string.
					Utils.setStringSet(MySize.this, "mysize1", mEditSize1.getText().toString() );
					Utils.setStringSet(MySize.this, "mysize2", mEditSize2.getText().toString() );
					Utils.setStringSet(MySize.this, "mysize3", mEditSize3.getText().toString() );
					Utils.setStringSet(MySize.this, "mysize4", mEditSize4.getText().toString() );
					Utils.setStringSet(MySize.this, "mysize5", mEditSize5.getText().toString() );
					Utils.setStringSet(MySize.this, "mysize6", mEditSize6.getText().toString() );
					// Requires this activity to be hosted by MainMenu; any other parent makes the
					// cast fail, and no parent leaves a null reference.
					MainMenu parentAct = (MainMenu) getParent();
					parentAct.launchActivity(R.id.rImgHome);
				}
				break;							
				
			}
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysize_layout);
        
        mEditSize1 = (EditText)findViewById(R.id.edit_size1);
        mEditSize2 = (EditText)findViewById(R.id.edit_size2);
        mEditSize3 = (EditText)findViewById(R.id.edit_size3);
        mEditSize4 = (EditText)findViewById(R.id.edit_size4);
        mEditSize5 = (EditText)findViewById(R.id.edit_size5);
        mEditSize6 = (EditText)findViewById(R.id.edit_size6);
        
        mImageSize1 = (ImageView)findViewById(R.id.img_size1);
        mImageSize2 = (ImageView)findViewById(R.id.img_size2);
        mImageSize3 = (ImageView)findViewById(R.id.img_size3);
        mImageSize4 = (ImageView)findViewById(R.id.img_size4);
        mImageSize5 = (ImageView)findViewById(R.id.img_size5);
        mImageSize6 = (ImageView)findViewById(R.id.img_size6);                
        
        // Keys never saved come back as the empty default, so the fields start blank on first use.
        mEditSize1.setText(Utils.getStringSet(this, "mysize1", ""));
        mEditSize2.setText(Utils.getStringSet(this, "mysize2", ""));
        mEditSize3.setText(Utils.getStringSet(this, "mysize3", ""));
        mEditSize4.setText(Utils.getStringSet(this, "mysize4", ""));
        mEditSize5.setText(Utils.getStringSet(this, "mysize5", ""));
        mEditSize6.setText(Utils.getStringSet(this, "mysize6", ""));
        
        mImageSize1.setOnClickListener(onClickListener);
        mImageSize2.setOnClickListener(onClickListener);
        mImageSize3.setOnClickListener(onClickListener);
        mImageSize4.setOnClickListener(onClickListener);
        mImageSize5.setOnClickListener(onClickListener);
        mImageSize6.setOnClickListener(onClickListener);
        
        ImageView btnReset = (ImageView) findViewById(R.id.img_btn_reset);
        btnReset.setOnClickListener(onClickListener);
        ImageView btnAdd = (ImageView) findViewById(R.id.img_btn_add);
        btnAdd.setOnClickListener(onClickListener);

        // Passes the help text together with the key mysize_first_use to Utils.firstUseMsg, after
        // all views are set up.
        Utils.firstUseMsg(this, "mysize_first_use", "MySize功能說明：\n========================\n1. 點選\"尺規\"小圖可以進入量身指南的教學喔！\n\n2. 在此處可以將您的全身的尺寸作完整的紀錄\n" );
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning false without calling super skips the default back handling, so this
			// activity is not finished by the back key; all other keys go to super.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}    
    
}
