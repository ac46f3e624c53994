/*
 * Shows each TypeThirdData in a grid cell with its name and image, taking bitmaps first from a
 * URL-keyed HashMap held by MyApplication and otherwise loading them through one of the two
 * SDcardImageLoader instances passed in. When a load completes, the callback writes the bitmap to
 * a file via BitmapTools, stores it in the shared map so later binds of the same URL skip the
 * loader, and shows it, scaled to half size on SDK 19 and lower. Image handling runs only when the
 * context is a BaseActivity; otherwise cells show just the name.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.BaseActivity;
import com.zenrenor.mall.application.MyApplication;
import com.zenrenor.mall.data.TypeThirdData;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.http.SDcardImageLoader;
import com.zenrenor.mall.tools.BitmapTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeGridAdapter extends BaseAdapter {

	private List<TypeThirdData> list;
	private LayoutInflater mInflater;
	private SDcardImageLoader loader;
	private SDcardImageLoader loader2;
	private Context context;
	private Map<Integer,Boolean> flagmap;
	
	/**
	 * loader2 serves only the first cell and loader serves every other cell.
	 */
	public TypeGridAdapter(Context context,List<TypeThirdData> list,SDcardImageLoader loader,SDcardImageLoader loader2){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.loader = loader;
		this.loader2 = loader2;
		flagmap = new HashMap<Integer, Boolean>();
		initmap();
	}
	private void initmap(){
		for (int i = 0; i < list.size(); i++) {
			flagmap.put(i, false);
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled cell reuses its ViewHolder, so its name and image are overwritten on every
		// bind.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.type_grid_view_item, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.picture = (ImageView)convertView.findViewById(R.id.picture);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		if(context instanceof BaseActivity){
			BaseActivity baseActivity = (BaseActivity) context;
			MyApplication application = (MyApplication) baseActivity.getApplication();
			HashMap<String,Bitmap> bitmaps = application.getMap();
			Bitmap bitmap = bitmaps.get(list.get(position).getImageUrl());
			final ImageView mImageView = holder.picture;
			// A bitmap already in the shared map is shown with no load and no scaling.
			if(bitmap!=null){
				mImageView.setImageBitmap(bitmap);
			}else{
				// The placeholder is set first so a recycled cell does not keep the previous
				// item's image while loading.
				mImageView.setImageResource(R.drawable.pic_productlist_loading);
				if(position==0){
					// The first cell loads through loader2.
					bitmap = loader2.loadImageAsyn(list.get(position).getImageUrl(), new ImageLoader.ImageCallback() {
						@Override
						public void loadImage(final String imageUrl, Bitmap bitmap) {
							if(context instanceof BaseActivity){	
								BitmapTools.bitmapToSdkFile(bitmap,imageUrl);
									BaseActivity baseActivity = (BaseActivity) context;
									MyApplication application = (MyApplication) baseActivity.getApplication();
									HashMap<String, Bitmap> bitmaps = application.getMap();
									bitmaps.put(imageUrl, bitmap);
									Bitmap smallMap;
									// The full bitmap goes into the shared map; only the displayed
									// copy is halved on older SDKs.
									if(Build.VERSION.SDK_INT<=19&&bitmap!=null)smallMap = BitmapTools.small(bitmap, 0.5f);
									else smallMap = bitmap;
									mImageView.setImageBitmap(smallMap);	
							}
						}
					});
					// Whatever loadImageAsyn returns straight away is set on the view; the
					// callback sets the image again when it runs.
					mImageView.setImageBitmap(bitmap);
				}else{
					flagmap.put(position, true);
					bitmap = loader.loadImageAsyn(list.get(position).getImageUrl(), new ImageLoader.ImageCallback() {
						@Override
						public void loadImage(final String imageUrl, Bitmap bitmap) {
							if(context instanceof BaseActivity){
								BitmapTools.bitmapToSdkFile(bitmap, imageUrl);
									BaseActivity baseActivity = (BaseActivity) context;
									MyApplication application = (MyApplication) baseActivity.getApplication();
									HashMap<String, Bitmap> bitmaps = application.getMap();
									bitmaps.put(imageUrl, bitmap);
									Bitmap smallMap;
									if(Build.VERSION.SDK_INT<=19&&bitmap!=null)smallMap = BitmapTools.small(bitmap, 0.5f);
									else smallMap = bitmap;
									mImageView.setImageBitmap(smallMap);	
							}
						}
					});
					mImageView.setImageBitmap(bitmap);
				}
			}
		}
		return convertView;
	}
	
	private class ViewHolder{
		TextView name;
		ImageView picture;
	}

}
