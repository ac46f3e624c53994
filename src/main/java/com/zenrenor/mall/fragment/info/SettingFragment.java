/*
 * Settings screen that reports and clears the size of the app's ZSFMall folder on external
 * storage, opens the feedback and about pages in info_zone, and logs the user out. The size is
 * summed by getFolderSize, formatted by initCache, and refreshed on creation, on every resume and
 * after cleaning. Log-off is asynchronous: onClick sends an HttpClient request tagged
 * UTIL_LOG_OFF, and handleMessageUpdate receives the JSON reply through the inherited handler.
 */
package com.zenrenor.mall.fragment.info;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenrenor.mall.R;
import com.zenrenor.mall.fragment.BaseFragment;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.tools.MyFragmentManager;
import com.zenrenor.mall.tools.UserDataTool;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Passed to logoff and matched against msg.what, so the reply reaches the log-off branch.
	 */
	public static final int UTIL_LOG_OFF = 9026;
	
	private ToggleButton toggleButton;		// 是否接收推送开关按钮
	private ImageView backButton;			// 返回按键 
	private RelativeLayout cleanCache;		// 清理缓存
	private RelativeLayout feedBack;		// 意见反馈
	private RelativeLayout aboutUs;			// 关于我们
	private Button logOffButton;			// 退出登录
	private TextView cacheView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_setting, container, false);
		
		init(contentView);
		
		return contentView;
	}
	
	private void init(View contentView){
		cleanCache = (RelativeLayout)contentView.findViewById(R.id.clean_cache);
		feedBack = (RelativeLayout)contentView.findViewById(R.id.feed_back);
		aboutUs = (RelativeLayout)contentView.findViewById(R.id.about_us);
		
		toggleButton = (ToggleButton)contentView.findViewById(R.id.propelling_select);
		backButton = (ImageView)contentView.findViewById(R.id.back_button);
		cacheView = (TextView)contentView.findViewById(R.id.cache_message);
		
		// Unlike the order-question page, this back arrow always finishes the activity without
		// checking the back stack.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		toggleButton.setChecked(true);
		logOffButton = (Button)contentView.findViewById(R.id.Logoff_button);
		
		cleanCache.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		logOffButton.setOnClickListener(this);
		
		cacheView.setText(initCache());
	}
	
	/**
	 * Converts bytes to megabytes and truncates, rather than rounds, to two decimals. For example,
	 * 2,459,648 bytes gives 2.345703, shown as "2.34M". Any exception while sizing, such as a
	 * missing folder, is swallowed and leaves size at 0, which is shown as "0.0M".
	 */
	public String initCache() {
	    File file = new File(Environment.getExternalStorageDirectory(),"ZSFMall");
	    long size = 0;
	    try {
	        size = getFolderSize(file);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    float size1 = size / 1024.0f;
	    float size2 = size1 / 1024.0f;
	    // Float concatenation gives scientific notation for small values. For example, 100 bytes
	    // becomes "9.536743E-5", which toPlainString turns into 0.00009536743, so the cut below
	    // yields "0.00M".
	    String cache = new BigDecimal("" + size2).toPlainString();
	     //保留两位小数点
	    if (size2 == 0.0f) {
	        cache = "0.0M";
	    }else{
	    	// Math.min handles values with fewer than two decimals, so 1.5 stays "1.5M".
	    	cache = cache.substring(0, Math.min(cache.indexOf(".") + 3, cache.length())) + "M";
	    }
	    return cache;
	
	}
	
	@Override
	public void onResume(){
	    super.onResume();
	    cacheView.setText(initCache());
	}
	
	/**
	 * Depth-first sum of plain file lengths, independent of fragment state.
	 */
	public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }
	
	/**
	 * 删除指定目录下所有文件，然后重建缓存目录
	 * @param filePath 文件路径
	 * @param deleteThisPath true的时候连同这个路径本身一起删除，false的时候只删除这个路径下的内容
	 * @throws IOException
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException{
	    // A null or empty path skips deletion but still falls through to the recreation below.
	    if (!TextUtils.isEmpty(filePath)) {
	        File file = new File(filePath);
	
	        if (file.isDirectory()) {// 如果下面还有文件
	            File[] files = file.listFiles();
	            for (int i = 0; i < files.length; i++) {
	                deleteFolderFile(files[i].getAbsolutePath(), true);
	            }
	        }
	        if(deleteThisPath){
	           if (!file.isDirectory()) {// 如果是文件，删除
	              file.delete();
	           }else{// 目录
	              // A directory is removed only after its children, each deleted with true, have
	              // left it empty.
	              if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
	                   file.delete();
	              }
	           }
	        }
	    }
	    
		// Runs on every call regardless of filePath, so cleaning the root leaves empty ZSFMall,
		// slider and cache folders behind.
		File file = new File(Environment.getExternalStorageDirectory(),"ZSFMall");
		file.mkdirs();
		File slider = new File(file,"slider");
	    slider.mkdirs();
	    File cache = new File(file,"cache");
		cache.mkdirs();
	}
	
	@Override
	public void onClick(View v) {
		// Stays null for clean cache and log off, so only feedback and about us switch fragments
		// below.
		Fragment fragment = null;
		switch(v.getId()){
		case R.id.clean_cache:
			try {
				deleteFolderFile(Environment.getExternalStorageDirectory().getPath()+"/ZSFMall",true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			cacheView.setText(initCache());
			Toast.makeText(getActivity(), "已清空缓存", Toast.LENGTH_SHORT).show();
			break;
		case R.id.feed_back:
			fragment = new FeedbackFragment();
			break;
			
		case R.id.about_us:
			fragment = new AboutUsFragment();
			break;
			
		case R.id.Logoff_button:
			// Without a token no request is sent and the screen stays open.
			if(HttpClient.isClickable() && HttpClient.getToken() != null){
				new HttpClient(SettingFragment.this, handler).logoff(UTIL_LOG_OFF);
			}
			break;
		}
		
		if(fragment != null){
			MyFragmentManager.SwitchFragment(getActivity().getSupportFragmentManager(), fragment, true, R.id.info_zone);
		}
	}

	@Override
	protected void handleMessageUpdate(Message msg) {
		switch(msg.what){
		case UTIL_LOG_OFF:
			JSONObject jsonObject = (JSONObject)msg.obj;
			try {
				// Only State 1 clears user data and blanks the saved credentials in "Auto_Login".
				// The commit writes them synchronously before the activity closes.
				if(jsonObject.getInt("State") == 1){
					Toast.makeText(getActivity(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					new UserDataTool(getActivity()).clearData();
					SharedPreferences preferences = getActivity().getSharedPreferences("Auto_Login",Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("username", "");
					editor.putString("password", "");
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached for any State value and after a JSON error, so any log-off reply closes the
			// screen.
			getActivity().finish();
			break;
		}
		
	}

}
