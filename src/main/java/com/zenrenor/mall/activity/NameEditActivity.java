/*
 * Lets the user edit a nickname that arrives in the name extra; OK returns the edited text as the
 * activity result and back cancels.
 */
package com.zenrenor.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.listener.CustomTextWatcher;

public class NameEditActivity extends BaseActivity implements OnClickListener {
	
	private TextView okbutton;
	private EditText nameEdit;
	private ImageView backbutton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_edit);
		
		Bundle bundle=this.getIntent().getExtras();
		// Stays null when the activity starts without extras, which leaves the field empty.
		String name=null;
		if(bundle!=null){
		    name=bundle.getString("name");
		}
		
		okbutton=(TextView)findViewById(R.id.ok_button);
		nameEdit=(EditText)findViewById(R.id.name_edit);
		
		
		nameEdit.addTextChangedListener(new CustomTextWatcher(nameEdit));
		nameEdit.setText(name);
		
		backbutton=(ImageView)findViewById(R.id.back_button);
		okbutton.setOnClickListener(this);
		backbutton.setOnClickListener(this);
	}

	@Override
	public void handleMessageUpdate(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_button:
				setResult(Activity.RESULT_CANCELED);
				this.finish();
				break;
			case R.id.ok_button:
				String str = nameEdit.getText().toString();
				// Accepts 2 to 20 characters inclusive; a single character or 21 characters shows
				// a toast and keeps the screen open.
				if(str.length()<2||str.length()>20){
					Toast.makeText(this, "昵称长度不符合规范", Toast.LENGTH_SHORT).show();
				}else{
					// The caller reads the new name from the name extra of the RESULT_OK intent.
					Bundle bundle = new Bundle();
					bundle.putString("name", str);
					Intent mIntent = new Intent();  
			        mIntent.putExtras(bundle);
			        setResult(Activity.RESULT_OK, mIntent);
			        this.finish();
				}
				break;

		}
	}
}
