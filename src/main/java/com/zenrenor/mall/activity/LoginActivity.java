/*
 * Signs the user in with the username and password typed in. On success it stores those
 * credentials in the "Auto_Login" preferences, requests the user's profile and closes. The login
 * reply (UTIL_LOGIN) and the profile reply (9060) both come back through handleMessageUpdate.
 * Sending the login clears the static HttpClient clickable flag, so more taps send nothing until
 * the reply sets it again.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.data.UserData;
import com.zenrenor.mall.fragment.info.InfoFragment;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.tools.SidTool;
import com.zenrenor.mall.tools.UserDataTool;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView registerButotn;
    private ImageView backButton;
    private TextView passwordForget;
    /**
     * Request code for the login call. It comes back as msg.what.
     */
    public static final int UTIL_LOGIN = 9020;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        registerButotn = (TextView)findViewById(R.id.register);
        usernameEdit = (EditText)findViewById(R.id.username);
        passwordEdit = (EditText)findViewById(R.id.password);
        loginButton = (Button)findViewById(R.id.loginButton);
        passwordForget = (TextView)findViewById(R.id.forgot_password);
        backButton = (ImageView)findViewById(R.id.BackButton);
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButotn.setOnClickListener(this);
        passwordForget.setOnClickListener(this);
    }
    
    @Override
    public void handleMessageUpdate(Message msg) {
        switch(msg.what){
        case UTIL_LOGIN:
            // The gate is reopened first, so it is open again even if parsing the reply throws.
            HttpClient.setClickable(true);
            JSONObject jsonObject = (JSONObject)msg.obj;
            Log.e("test", jsonObject.toString());
            try {
                String mess = jsonObject.getString("Message");
                Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
                int state = jsonObject.getInt("State");
                // State 1 means success. The profile request and updateFlag are set before the
                // credentials are saved and the activity closes.
                if(state == 1){
                    new HttpClient(this, this.handler).getUserInfo(9060);
                    InfoFragment.updateFlag = true;
                    SharedPreferences sharedPreferences= getSharedPreferences("Auto_Login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("username",usernameEdit.getText().toString());
                    editor.putString("password", passwordEdit.getText().toString());
                    editor.commit();
                    // Callers that opened this screen for a result, such as GoodsDetailsActivity's
                    // wishlist tap, get RESULT_OK only when the login succeeds.
                    this.setResult(RESULT_OK);
                    this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after a success, a failure state or a JSON error, so the progress view is
            // always dismissed.
            dismissProgress();
            break;
        // Profile reply. The avatar is downloaded asynchronously and saved as ZSFMall/icon.png
        // under external storage, and the user data is written with the application context, which
        // outlives this activity.
        case 9060:
            JSONObject userJson = (JSONObject)msg.obj;
            Log.e("test", userJson.toString());
            UserData userData = new UserData(userJson);
            this.finish();
            ImageLoader loader = new ImageLoader();
            loader.loadImageAsyn(userData.getImageUrl(), new ImageLoader.ImageCallback() {
                @Override
                public void loadImage(String path, Bitmap bitmap) {
                    String spath = Environment.getExternalStorageDirectory() + "/ZSFMall/icon.png";
                    DataEditActivity.saveImage(bitmap, spath);
                }
            });
            UserDataTool dataTool = new UserDataTool(this.getApplicationContext());
            dataTool.writeData(userData);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.BackButton:
            this.finish();
            break;
        case R.id.loginButton:
            String username = usernameEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            // Only one login runs at a time. The gate and the progress view stay in place until
            // the UTIL_LOGIN reply.
            if(HttpClient.isClickable()){
                new HttpClient(this, this.handler).Login(UTIL_LOGIN, username, password, SidTool.getSid(this));
                HttpClient.setClickable(false);
                this.showProgress();
            }
            break;
        case R.id.register:
            this.startActivity(new Intent(this, RegisterActivity.class));
            break;
        case R.id.forgot_password:
            this.startActivity(new Intent(this, ChangePasswordActivity.class));
            break;
        }
    }
    
}
