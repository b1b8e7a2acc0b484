/*
 * Turns a list of SDK Category objects into cells showing a small cover image and the category
 * name. Two reserved ids turn a cell into a control: those cells show fixed local drawables
 * instead of a downloaded cover. Every other category's cover is fetched by BitmapUtils using the
 * loading and failure drawables set on config. setList replaces the data and redraws, and
 * zoomBitmap is a standalone static helper for resizing a Bitmap.
 */
package cc.miterio.bywioi.yun.himalayas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.ScreenInfo;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.ximalaya.ting.android.opensdk.model.category.Category;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 分类列表适配器
 */
public class CategoriesAdapter extends BaseAdapter {

	private Context context;
	private List<Category> list;
	private int phonewidth;
	private int phoneheight;
	private LayoutInflater inflater;
	private Resources resources;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private BitmapDisplayConfig config2;
	private BitmapDisplayConfig config3;
	private ScreenInfo screenInfo;
	private int itemH;
	private FinalBitmap _FinalBitmap;

	/**
	 * The context is cast to Activity more than once here, so only an Activity can be passed.
	 */
	public CategoriesAdapter(Context context, List<Category> list) {
		this.context = context;
		this.list = list;
		this.phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		this.phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		config2 = new BitmapDisplayConfig();
		config3 = new BitmapDisplayConfig();
		screenInfo = new ScreenInfo((Activity) context);
		// itemH is a quarter of the screen width reported by ScreenInfo, e.g. 1080 / 4 = 270.
		itemH = (screenInfo.getWidth() / 4);
		_FinalBitmap = FinalBitmap.create(context);
	}

	public void setList(List<Category> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// Position doubles as the id, so ids are not stable across setList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.categories, null);

			holder.cover_img = (ImageView) convertView.findViewById(R.id.cover_img);
			// Square cover sized from phoneheight: 1136 gives 80 px, and 1920 gives 1920*80/1136 =
			// 135 px.
			LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(
					phoneheight * 80 / 1136, phoneheight * 80 / 1136);
			titleimagelp.gravity = Gravity.CENTER;
			holder.cover_img.setLayoutParams(titleimagelp);

			holder.cover_title = (TextView) convertView.findViewById(R.id.cover_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Placeholders are reapplied on every bind; only config is handed to bitmapUtils below,
		// for ordinary categories.
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.loading_02));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.loading_02));

		config2.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.evenmore));
		config2.setLoadingDrawable(context.getResources().getDrawable(R.drawable.evenmore));

		config3.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.takeback));

		// id为-1表示“更多”，-2表示“收起”
		if (list.get(position).getId() == -1L) {
			// Reserved ids get a local drawable set directly, so no network load is started for
			// these cells.
			holder.cover_img.setImageDrawable(context.getResources().getDrawable(R.drawable.evenmore));
		} else if (list.get(position).getId() == -2L) {
			holder.cover_img.setImageDrawable(context.getResources().getDrawable(R.drawable.takeback));
		} else {
			// Network load for every other id, showing loading_02 while the image loads and after
			// a failure.
			bitmapUtils.display(holder.cover_img, list.get(position).getCoverUrlSmall(), config);
		}

		holder.cover_title.setText(list.get(position).getCategoryName());

		return convertView;
	}

	private class Holder {
		ImageView cover_img;
		TextView cover_title;
	}

	/**
	 * 图片缩放
	 * 
	 * @param bitmap
	 *            图片的Bitmap对象
	 * @param w
	 *            缩放图片的宽度
	 * @param h
	 *            缩放图片的高度
	 * @return 缩放之后的图片
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		// Width and height are scaled independently, so the aspect ratio changes unless w/h
		// matches the source; e.g. scaling 200x100 to 100x100 gives factors 0.5 and 1.0. A null
		// bitmap throws here.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		// Passing true turns on filtering during the scale, which smooths the resized pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

}
