/*
 * Shows a list of image paths. Each cell looks its bitmap up in the shared ThemeBitmapCache by
 * path.
 */
package com.milarix.launcher.thememanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import lf.launcher.R;

/**
 * Resource id 0 is passed to the superclass because getView inflates its own layout.
 */
public class ThemeImageAdapter extends ArrayAdapter<String> {
	
	class ImageViewHolder {
		public ImageView previewImage;
	}
	
	private Context context;
	private LayoutInflater inflater;
	
	public ThemeImageAdapter(Context context) {
		super(context, 0);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path = getItem(position);
		ImageViewHolder holder;
		if (convertView == null) {
			holder = new ImageViewHolder();			
			convertView = inflater.inflate(R.layout.lq_theme_image_fragment, null);
			holder.previewImage = (ImageView) convertView.findViewById(R.id.theme_detail_image);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		Bitmap bitmap = ThemeBitmapCache.getInstance().get(path);
		// With no cached bitmap the image view is left unchanged, so a recycled cell keeps its
		// previous picture.
		if (bitmap != null) {
			holder.previewImage.setImageBitmap(bitmap);
		} 
		return convertView;
	}
	


}
