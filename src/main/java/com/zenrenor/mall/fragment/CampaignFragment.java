/*
 * Lists campaigns fetched from the server and opens a product grid for the one the user taps.
 * onCreateView builds the list, sends the request and shows a progress indicator. The reply comes
 * back through handleMessageUpdate, which refills the shared list in place. The adapter and the
 * click listener both read that same list.
 */
package com.zenrenor.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.MainActivity;
import com.zenrenor.mall.activity.TypeListGridActivity;
import com.zenrenor.mall.adapter.CampaignAdapter;
import com.zenrenor.mall.data.CampaignData;
import com.zenrenor.mall.http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CampaignFragment extends BaseFragment{

	private ListView listView;
	private CampaignAdapter adapter;
	private List<CampaignData> list;
	/**
	 * Request code passed to getCampaignList and matched in handleMessageUpdate, so the reply can
	 * be told apart from other messages on the shared handler.
	 */
	public final static int UTIL_CAMPAIGN = 9060;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(R.layout.fragment_campaign, container, false);
		
		init(contentView);
		
		// A new request goes out each time the view is created, and the progress indicator stays
		// up until the matching reply is handled.
		HttpClient client =  new HttpClient(this,handler);
		client.getCampaignList(UTIL_CAMPAIGN);
		showProgress();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
		        // The position indexes the same list that backs the adapter, so the tapped row's
		        // extField1 is what TypeListGridActivity receives under "pidlist".
		        bundle.putString("pidlist", list.get(position).getExtField1());
		        Intent intent = new Intent(getActivity(), TypeListGridActivity.class); 
		        intent.putExtras(bundle);
		        startActivity(intent);
			}});
		return contentView;
	}

	private void init(View contentView){
		listView = (ListView)contentView.findViewById(R.id.campaignListView);
				
		// The list must exist before the adapter is built, because the adapter keeps this instance
		// and later replies change it in place.
		list = new ArrayList<CampaignData>();
		
		// The campaign tab is highlighted only when the host is MainActivity; any other host skips
		// this step.
		if(getActivity() instanceof MainActivity){
			((MainActivity)getActivity()).selectItem(MainActivity.TAB_CAMPAIGN);
		}
		adapter = new CampaignAdapter(list, getActivity());
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void handleMessageUpdate(Message msg) {
		switch(msg.what){
		case UTIL_CAMPAIGN:
			JSONArray jsonArray = (JSONArray)msg.obj;
			// The list is cleared first, so a repeated reply replaces the rows instead of adding
			// to them.
			if(list.size() != 0) list.clear();
			
			for(int i = 0; i < jsonArray.length(); i ++){
				try {
					CampaignData cd = new CampaignData(jsonArray.getJSONObject(i));
					list.add(cd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}			
			adapter.notifyDataSetChanged();
			// The progress indicator is dismissed only on this branch, after the adapter has been
			// told to redraw.
			dismissProgress();
			break;
		}
	}

	
}
