/*
 * Binds ThemeInfo items to grid cells. Each cell shows the cached preview, or a stock image when
 * none is cached, and a title. A tick and a disabled apply button mark the theme whose imported
 * flag is set. Tapping the preview opens ThemeDetailActivity with the theme as an extra. Tapping
 * apply marks that theme as the only imported one and calls the SDK and ResourceManager with it.
 */
package com.milarix.launcher.thememanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.commonui.baseui.BaseListAdapter;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.resources.theme.ThemeInfo;

import lf.launcher.R;

public class ThemeAdapter extends BaseListAdapter<ThemeInfo> {
	class ThemeViewHolder {
		public ImageView previewImage;
		public ImageView currentTick;
		public Button applyButton;
		public TextView titleText;
	}
	
	class ThemeDetailClickListener implements View.OnClickListener {
		private ThemeInfo theme;

		public ThemeDetailClickListener(ThemeInfo theme) {
			super();
			this.theme = theme;
		}

		@Override
		public void onClick(View v) {
			// Only starts the detail screen from an Activity context, and only when the theme has
			// at least one preview path to show.
			if (context instanceof Activity) {
				if (theme.names == null || theme.names.size() == 0 )
					return;
				Intent intent = new Intent(context, ThemeDetailActivity.class);
				intent.putExtra(themeExtraKey, theme);
				context.startActivity(intent);
			}
		}
	}
	
	class ApplyThemeClickListener implements View.OnClickListener {
		private ThemeInfo theme;
		
		public ApplyThemeClickListener(ThemeInfo theme) {
			super();
			this.theme = theme;
		}
		
		@Override
		public void onClick(View v) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				getItem(i).imported = false;
			}
			theme.imported = true;
			theme.localFile = true;
			notifyDataSetChanged();
			
			LauncherSdk.deleteItem(context, "");
			ResourceManager.getInstance().unloadTheme(theme);
		}	
	}
	
	private Context context;
	private ThemeBitmapCache bitmapCache;
	
	/**
	 * Key under which the clicked ThemeInfo is put into the detail intent.
	 */
	public static String themeExtraKey = "theme";
	
	public ThemeAdapter(Context context) {
		super(context);
		this.context = context;
		bitmapCache = ThemeBitmapCache.getInstance();
	}
	
	
	
	@Override
	public View onBindView(int position, View convertView, ViewGroup parent) {
		ThemeInfo theme = getItem(position);
		
		ThemeViewHolder holder;
		
		if (convertView == null) {
			holder = new ThemeViewHolder();
			
			convertView = inflater.inflate(R.layout.lq_theme_manager_item, null);
			holder.previewImage = (ImageView) convertView.findViewById(R.id.theme_privew);
			holder.currentTick = (ImageView) convertView.findViewById(R.id.theme_current_tick);
			holder.applyButton = (Button) convertView.findViewById(R.id.theme_apply);
			holder.titleText = (TextView) convertView.findViewById(R.id.theme_title);
			
			// The holder is kept on the recycled view, so later binds skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ThemeViewHolder) convertView.getTag();
		}
		
		// Keyed by the archive path; a theme without a path, such as the built-in default, finds
		// nothing and gets the stock preview.
		Bitmap bitmap = bitmapCache.get(theme.path);
		holder.previewImage.setOnClickListener(null);
		// New listeners are attached on every bind, because a recycled view may show a different
		// theme.
		holder.previewImage.setOnClickListener(new ThemeDetailClickListener(theme));
		holder.applyButton.setOnClickListener(null);
		holder.applyButton.setOnClickListener(new ApplyThemeClickListener(theme));
		if (bitmap != null) {
			holder.previewImage.setImageBitmap(bitmap);
		} else {
			holder.previewImage.setImageResource(R.drawable.themepreview);
		}
		
		if (theme.imported) {
			holder.currentTick.setVisibility(View.VISIBLE);
			holder.applyButton.setEnabled(false);
		} else {
			holder.currentTick.setVisibility(View.INVISIBLE);
			holder.applyButton.setEnabled(true);	
		}
		// Title order: the description, then the file name without its extension, then empty text.
		if (theme.description != null && !theme.description.equals("")) {
			holder.titleText.setText(theme.description);
		} else {
			if (theme.path == null || theme.path.length() == 0) {
				holder.titleText.setText("");
			} else {
				String[] path = theme.path.split("/");
				String nameString = path[path.length - 1];
				// For example, the path "/themes/ocean.zip" splits to "ocean.zip", and cutting
				// four characters leaves "ocean". This assumes the name is at least four
				// characters long.
				nameString = nameString.substring(0, nameString.length() - 4);// 没有主题名称时，用文件名去掉最后4位（扩展名）作为标题。
				holder.titleText.setText(nameString);				
			}
		}
		
		return convertView;
	}

	
	@Override
	public void onBeforeBind(int position, View convertView, ViewGroup parent) {
		
	}

	@Override
	public void onAfterBind(int position, View convertView, ViewGroup parent) {
		
	}

}
