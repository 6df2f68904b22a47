/*
 * Shows guide images in a swipeable gallery followed by one extra closing page. Selecting that
 * page opens DalriDorMain and ends the guide. The adapter reports one item more than there are
 * images, so position ids.length is the closing page. An "update" extra received here is passed on
 * when VersionUtilities.hasUpdate is true.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalridor.utils.VersionUtilities;

public class Guide extends Activity {

	GuideGallery gallery;
	int[] ids = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03,
			R.drawable.guide04 };
	/**
	 * Lets the main screen start only once, even if the closing page is selected again before
	 * finish takes effect.
	 */
	boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gallery = new GuideGallery(this);
		setContentView(gallery);
		// Full alpha keeps the neighbouring pages opaque; spacing is one pixel.
		gallery.setUnselectedAlpha(1.0f);
		gallery.setSpacing(1);
		gallery.setAdapter(new GuideAdapter(ids, this));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// the extra page after the last guide image leads into the app
				if (position == ids.length && flag) {
					flag = false;
					Intent i = new Intent(Guide.this, DalriDorMain.class);
					// A missing extras bundle or value throws here and is caught, so the main
					// screen still starts without the extra.
					if (VersionUtilities.hasUpdate(Guide.this)) {
						try {
							i.putExtra("update", getIntent().getExtras()
									.getSerializable("update"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					startActivity(i);
					finish();
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_from_left);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	class GuideAdapter extends BaseAdapter {

		int[] ids;
		Context context;

		public GuideAdapter(int[] ids, Context context) {
			this.ids = ids;
			this.context = context;
		}

		@Override
		public int getCount() {
			// Four images give a count of 5: positions 0 to 3 are images and 4 is the closing
			// page.
			return ids.length + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder h;

			// Views are recycled; the holder avoids a findViewById on each reuse.
			if (convertView == null) {
				h = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.guide, null);
				h.iv = (ImageView) convertView.findViewById(R.id.iv_1);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}

			if (position == ids.length) {
				h.iv.setBackgroundResource(R.drawable.over);
			} else {
				h.iv.setBackgroundResource(ids[position]);
			}

			return convertView;
		}

		class Holder {

			ImageView iv;
		}
	}

}
