/*
 * Lists favourite programmes as rows showing channel, start time, programme name and a picture
 * loaded with xUtils BitmapUtils. The switch-channel icon hands its row position, as a string tag,
 * to the click listener the caller supplies. The delete icon opens a popup that toggles the
 * is_love flag of the DBIrChannelNo found in channelNos by the item's c1 value. The popup saves
 * the new flag through UserDatabase and removes the row only when the flag ends up as "0".
 * contents is the same list given to ArrayAdapter, so removing from it also changes what the
 * adapter shows.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.ContentJsonItem;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ScreenInfo;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class LikeAdapter extends ArrayAdapter<ContentJsonItem> {
	private LayoutInflater inflater;
	private static final int RESOURCE_ID = R.layout.item_like_list;
	private List<ContentJsonItem> contents;
	private List<DBIrChannelNo> channelNos;
	private View.OnClickListener clickListener;
	private Context context;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private UserDatabase userDb;
	private int itemWidth;
	/**
	 * This window and popView are replaced each time the popup is shown; the OK and cancel
	 * handlers dismiss whichever window was created last.
	 */
	private PopupWindow popupWindow;
	private View popView;

	public LikeAdapter(Context context, List<ContentJsonItem> contentInfos,
			List<DBIrChannelNo> channelNos, View.OnClickListener clickListener) {
		super(context, RESOURCE_ID, contentInfos);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.channelNos = channelNos;
		this.contents = contentInfos;
		this.clickListener = clickListener;
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		userDb = new UserDatabase(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();// 屏幕宽度

		// Each item is one third of the screen width less 14 pixels. With 1080 this gives
		// (1080-14)/3 = 355, and the picture height set in getView is 0.8 of that, 284.
		itemWidth = (width - 14) / 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(RESOURCE_ID, null);
			vh = new ViewHolder();
			vh.txtChannel = (TextView) convertView
					.findViewById(R.id.like_channelName);
			vh.txtFirstTime = (TextView) convertView
					.findViewById(R.id.like_txtFirstTime);
			vh.txtProgram = (TextView) convertView
					.findViewById(R.id.like_programName);
			vh.content_img = (ImageView) convertView.findViewById(R.id.like_img);
			vh.delete_like = (ImageView) convertView
					.findViewById(R.id.delete_like);
			vh.switch_channel = (ImageView) convertView
					.findViewById(R.id.switch_channel);
			int height = (int) (0.8*itemWidth);
			ViewGroup.LayoutParams lp = vh.content_img.getLayoutParams();
	         lp.height = height;
	         vh.content_img.setLayoutParams(lp);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ContentJsonItem content = getItem(position);
		Helper.getDBIrChannelNo(channelNos,content.c1);
		vh.txtChannel.setText(content.c2);
		vh.txtFirstTime.setText(content.t1 + "正在播出");
		vh.txtProgram.setText(content.p1);
		// The placeholder drawables are set on the shared config before each display call, so both
		// loading and failed images show img_null.
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.img_null));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.img_null));
		bitmapUtils.display(vh.content_img, "http://img.smarthome.example" + content.purl,config);
		// The shared listener has only this tag to tell rows apart, so the tag is reset on every
		// bind to the current position.
		vh.switch_channel.setTag(String.valueOf(position));
		vh.switch_channel.setOnClickListener(clickListener);
		// Delete icon height is 68/1136 of ScreenInfo.getHeight(); for example, 1920 gives 114.
		// The cast means the context passed in must be an Activity.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, new ScreenInfo((Activity) context).getHeight()*68/1136);
		vh.delete_like.setLayoutParams(params);
		vh.delete_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddLikeDialog(position);
			}
		});

		return convertView;
	}


	private class ViewHolder {
		TextView txtChannel;
		TextView txtFirstTime;
		TextView txtProgram;
		ImageView delete_like;
		ImageView switch_channel;
		ImageView content_img;
	}

	/**
	 * 显示添加/删除收藏弹出框
	 */
	private void showAddLikeDialog(final int position) {
		final ContentJsonItem contentItem = contents.get(position);
		final DBIrChannelNo channelNo = Helper.getDBIrChannelNo(channelNos,contentItem.c1);
		popView = null;
		popupWindow = null;
		popView = LayoutInflater.from(context).inflate(
				R.layout.dialog_add_like, null);
		popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		PopupWindowUtil.initPopup(popupWindow,
				context.getResources().getDrawable(R.color.transparent));
		TextView txtTitle = (TextView) popView.findViewById(R.id.dialog_title);
		// A value of "1" titles the popup as delete; any other value titles it as add.
		final String isLike = channelNo.is_love;
		if(isLike.equals("1")){
			txtTitle.setText(R.string.delete_favorate);
		}else{
			txtTitle.setText(R.string.add_favorate);
		}
		Button btnOk = (Button) popView.findViewById(R.id.dialog_ok);
		Button btnCancel = (Button) popView.findViewById(R.id.dialog_cancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				String state ;
				// OK flips the flag: "0" becomes "1", and anything else becomes "0".
				if(isLike.equals("0")){
					state = "1";
				}else{
					state = "0";
				}
				channelNo.is_love =state;
				userDb.saveOrUpdateDBIrChannelNo(channelNo);
				// Only a change to "0" removes the row from contents; adding a favourite leaves
				// the list as it is.
				if(state.equals("0")){
					contents.remove(position);
					notifyDataSetChanged();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// The popup fills the screen and is centred over the anchor view's window.
		popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
	}
}
