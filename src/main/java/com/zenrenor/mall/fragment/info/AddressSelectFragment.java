/*
 * Lists the user's saved addresses and lets them pick a default, add one or edit one. View
 * creation fires an address-list request and shows progress. handleMessageUpdate later receives a
 * JSONArray under UTIL_GET_ADDRESS, rebuilds the list in place and notifies the adapter, which
 * holds that same list instance. The adapter calls back through setDefaultAddress. Results from
 * the add and edit screens arrive in onActivityResult, which reloads the whole list. A boolean
 * "type" argument sets the adapter's flag.
 */
package com.zenrenor.mall.fragment.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.AddAddressActivity;
import com.zenrenor.mall.adapter.AddressAdapter;
import com.zenrenor.mall.data.AddressData;
import com.zenrenor.mall.fragment.BaseFragment;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.interfaces.DefaultAddressSetter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelectFragment extends BaseFragment implements
		DefaultAddressSetter {

	/**
	 * Request codes handed to HttpClient and returned as msg.what; only the first two are handled
	 * in this class.
	 */
	public static final int UTIL_GET_ADDRESS = 9070;
	public static final int UTIL_SET_DEFAULT_ADDRESS = 9071;
	public static final int UTIL_ADD_ADDRESS = 9072;
	public static final int UTIL_DELETE_ADDRESS = 9073;
	public static final int UTIL_EDIT_ADDRESS = 9074;

	private ListView listView;
	private List<AddressData> list;
	private ImageView backButton;

	private Button newAddressButton;

	private AddressAdapter adapter;

	/**
	 * Taken from the "type" argument; false when there are no arguments or the key is absent.
	 */
	private boolean flag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_address_select,
				container, false);
		Bundle bundle = getArguments();
		if (bundle == null) {
			flag = false;
		} else {
			flag = bundle.getBoolean("type", false);
		}
		// The list must exist before the request fires and before the adapter is built, because
		// both the handler and the adapter work on this same instance.
		list = new ArrayList<AddressData>();
		new HttpClient(this, handler).getAddressList(UTIL_GET_ADDRESS);
		showProgress();
		adapter = new AddressAdapter(list, getActivity(), this);
		adapter.setFlag(flag);
		listView = (ListView) contentView.findViewById(R.id.address_select_list);
		listView.setAdapter(adapter);

		backButton = (ImageView) contentView.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back finishes the host activity rather than popping a fragment.
				getActivity().finish();
			}
		});

		newAddressButton = (Button) contentView
				.findViewById(R.id.add_new_address);
		newAddressButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddAddressActivity.class);
				// Request code 1 is treated as "new address" in onActivityResult, which shows a
				// toast and reloads on RESULT_OK.
				startActivityForResult(intent, 1);
			}
		});
		return contentView;
	}

	/**
	 * requestCode: 1 新增地址 2 编辑地址；编辑返回的 type: 1 删除 2 修改
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 1:
			if (resultCode == getActivity().RESULT_OK) {
				Toast.makeText(getActivity(), "新增成功", Toast.LENGTH_SHORT)
						.show();
				new HttpClient(this, handler).getAddressList(UTIL_GET_ADDRESS);
			}
			break;
		case 2:
			if (resultCode == getActivity().RESULT_OK) {
				// Reads the type from the result extras; any value other than 1 or 2 shows an
				// error toast, but the list is still reloaded.
				int type = intent.getExtras().getInt("type");
				if (type == 1) {
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT)
							.show();
				} else if (type == 2) {
					Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(), "啊哦，出错了", Toast.LENGTH_SHORT)
							.show();
				}
				new HttpClient(this, handler).getAddressList(UTIL_GET_ADDRESS);
			}
			break;
		}

	}

	@Override
	protected void handleMessageUpdate(Message msg) {
		switch (msg.what) {
		case UTIL_GET_ADDRESS:
			JSONArray jsonArray = (JSONArray) msg.obj;
			// Cleared before refilling so a reload replaces the entries rather than appending; an
			// entry whose JSON cannot be read is skipped and the rest still load.
			list.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					AddressData addressData = new AddressData(
							jsonArray.getJSONObject(i));
					list.add(addressData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
			dismissProgress();
			break;
		case UTIL_SET_DEFAULT_ADDRESS:
			JSONObject obj = (JSONObject) msg.obj;
			try {
				// Only State 1 shows a toast; any other state, or a missing key, is silent, and
				// the list is not reloaded after setting a default.
				if (obj.getInt("State") == 1) {
					Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void setDefaultAddress(int addressID) {
		new HttpClient(this, handler).setDefaultAddress(UTIL_SET_DEFAULT_ADDRESS, addressID);
	}
}
