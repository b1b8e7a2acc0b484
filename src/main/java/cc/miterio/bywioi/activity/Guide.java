/*
 * Builds a three-page intro pager and keeps a row of indicator dots in step with the selected
 * page. The first two pages are plain images, and the last is inflated from guide_enter. The
 * constructor installs the adapter and the listener, and onPageSelected then moves the highlight
 * from the previous dot to the new one.
 */
package cc.miterio.bywioi.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.adapter.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

public class Guide {
	private ImageView[] balls_iv;
	private ImageView oldImageView;

	
	public Guide(Context context, ViewPager viewPager, ImageView[] ivs) {
		balls_iv = ivs;
		// The first dot starts as the highlighted one. Because pages 0 to 2 index into ivs, the
		// array needs at least three entries.
		oldImageView = balls_iv[0];
		LayoutInflater inflater = LayoutInflater.from(context);
		List<View> list = new ArrayList<View>();
		int[] imgsId = { R.drawable.zguide1, R.drawable.zguide2 };
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		for (int i = 0; i < 2; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(mParams);
			imageView.setBackgroundResource(imgsId[i]);
			list.add(imageView);
		}
		View view = inflater.inflate(R.layout.guide_enter, null);
		view.setBackgroundResource(R.drawable.zguide3);
		list.add(view);
		GuideAdapter guideAdapter = new GuideAdapter(list);
		viewPager.setAdapter(guideAdapter);
		viewPager.setOnPageChangeListener(new GuideListener());

	}

	class GuideListener implements ViewPager.OnPageChangeListener {

		
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		
		public void onPageSelected(int arg0) {
			// oldImageView is null here only if ivs[0] was null. Otherwise the old dot is reset
			// and the new page's dot is highlighted; for example, moving to page 2 resets dot 1
			// and marks dot 2.
			if (oldImageView == null) {
				oldImageView = balls_iv[arg0];
				oldImageView.setImageResource(R.drawable.autoshow2);
			} else {
				oldImageView.setImageResource(R.drawable.autoshow1);
				balls_iv[arg0].setImageResource(R.drawable.autoshow2);
				oldImageView = balls_iv[arg0];
			}
		}

		
		public void onPageScrollStateChanged(int arg0) {
		}

	}
}
