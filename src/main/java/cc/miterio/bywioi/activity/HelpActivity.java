/*
 * Builds a help screen as a 13-row list: two section headers, ten topic rows and a contact footer.
 * Tapping a topic row turns its position into a bundled HTML asset path and a title resource. It
 * then starts HelpContentActivity with them as the "title" and "url" extras. The footer's three
 * text views share one OpenWebListener, which branches on each view's tag to show a dial prompt or
 * open a web page. The adapter reads the resources, context and screenInfo fields when it is
 * constructed, so initView must set them before creating it.
 */
package cc.miterio.bywioi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ScreenInfo;

public class HelpActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView titleBack, titleMore;
	private TextView titleContent;
	private ScreenInfo screenInfo;
	private Context context;
	private ListView listView;
	private SafetyCenterAdapter safetyCenterAdapter;
	private Resources resources;
	private OpenWebListener openWebListener;

	@Override
	protected int getContentViewID() {
		return R.layout.help;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		resources = getResources();
		context = this;
		// Registers with AppManager here; onDestroy removes the same instance, so the two calls
		// stay paired.
		AppManager.getAppManager().addActivity(this);
		screenInfo = new ScreenInfo(this);

		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.help);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		listView = (ListView) getView(R.id.help_listview);
		// Construction needs resources, context and screenInfo already set, because the adapter's
		// field initializer and constructor read them.
		safetyCenterAdapter = new SafetyCenterAdapter();
		listView.setAdapter(safetyCenterAdapter);
		listView.setFooterDividersEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// Positions 0, 6 and 12 are the two headers and the footer in obtainData's order.
				// They open nothing, and the footer's own text views handle their clicks. Changing
				// the list order means changing this check, getItemViewType and skipActivity
				// together.
				if (position != 0 && position != 6 && position != 12) {
					skipActivity(position);
				}
			}
		});
		openWebListener = new OpenWebListener();
	}

	/**
	 * 跳转到帮助内容界面
	 */
	private void skipActivity(int position) {
		String url;
		int title;
		// R.string.en is read from the current resources. Only an exact "en" picks the _en asset;
		// any other value picks the Chinese-named file.
		String en = getString(R.string.en);
		Intent intent = new Intent(context, HelpContentActivity.class);
		if (position == 1) {// 生活功能
			title = R.string.function_classify;
			if (en.equals("en")) {
				url = "file:///android_asset/socket_function_en.html";
			} else {
				url = "file:///android_asset/socket_function.html";
			}
		} else if (position == 2) {// 娱乐功能
			title = R.string.function_classify;
			if (en.equals("en")) {
				url = "file:///android_asset/control_function_en.html";
			} else {
				url = "file:///android_asset/control_function.html";
			}
		} else if (position == 3) {// 安防功能
			title = R.string.function_classify;
			if (en.equals("en")) {
				url = "file:///android_asset/camera_function_en.html";
			} else {
				url = "file:///android_asset/camera_function.html";
			}
		} else if (position == 4) {// 云端功能
			title = R.string.function_classify;
			if (en.equals("en")) {
				url = "file:///android_asset/clooudFuc_en.html";
			} else {
				url = "file:///android_asset/clooudFuc_cn.html";
			}
		} else if (position == 5) {// Forsta功能
			title = R.string.function_classify;
			if (en.equals("en")) {
				url = "file:///android_asset/ForstaFuc_en.html";
			} else {
				url = "file:///android_asset/ForstaFuc_cn.html";
			}
		} else if (position == 7) {// 生活问题
			title = R.string.faq;
			if (en.equals("en")) {
				url = "file:///android_asset/socket_problems_en.html";
			} else {
				url = "file:///android_asset/socket_problems.html";
			}

		} else if (position == 8) {// 娱乐问题
			title = R.string.faq;
			if (en.equals("en")) {
				url = "file:///android_asset/control_problems_en.html";
			} else {
				url = "file:///android_asset/control_problems.html";
			}

		} else if (position == 9) {// 安防问题
			title = R.string.faq;
			if (en.equals("en")) {
				url = "file:///android_asset/camera_problems_en.html";
			} else {
				url = "file:///android_asset/camera_problems.html";
			}

		} else if (position == 10) {// 云端问题
			title = R.string.faq;
			if (en.equals("en")) {
				url = "file:///android_asset/clooudQuest_en.html";
			} else {
				url = "file:///android_asset/clooudQuest_cn.html";
			}

		} else {// Forsta问题
			title = R.string.faq;
			if (en.equals("en")) {
				url = "file:///android_asset/ForstaQuest_en.html";
			} else {
				url = "file:///android_asset/ForstaQuest_cn.html";
			}

		}
		// The title goes across as a resource ID int, not text; HelpContentActivity reads it back
		// with getIntExtra and resolves it with setText.
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Supplies the rows from a fixed string array. The row kind comes only from the position,
	 * never from the string's contents.
	 */
	class SafetyCenterAdapter extends BaseAdapter {
		/**
		 * Runs as the adapter is constructed, so the outer resources field must already be set.
		 */
		private String[] content = obtainData(resources);
		private LayoutInflater inflater;
		private ButtomHolder buttomHolder;
		private TitleHolder titleHolder;
		private ContentHolder contentHolder;
		private AbsListView.LayoutParams layoutParams;
		private int itemH;
		private int buttomItemH;

		public SafetyCenterAdapter() {
			inflater = LayoutInflater.from(context);
			// Scales heights from a 1136-pixel reference with truncating integer division. For
			// example, a 1920-pixel screen gives itemH 1920*90/1136 = 152 and buttomItemH
			// 1920*130/1136 = 219.
			itemH = screenInfo.getHeight() * 90 / 1136;
			buttomItemH = screenInfo.getHeight() * 130 / 1136;
		}

		// 0: 分类标题, 1: 底部联系方式, 2: 内容项
		@Override
		public int getItemViewType(int position) {
			// These indices must match the order in obtainData: 0 and 6 are header strings, 12 is
			// the empty footer entry.
			int type = 2;
			if (position == 0 || position == 6) {
				type = 0;
			} else if (position == 12) {
				type = 1;
			} else {
				type = 2;
			}
			return type;
		}

		@Override
		public int getCount() {
			return content.length;
		}

		@Override
		public Object getItem(int position) {
			return content[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row and ignores convertView, so recycled views are never
			// reused and one view type is enough.
			int type = getItemViewType(position);
			if (type == 0) {
				// The holder fields are shared adapter state overwritten on each call; only the
				// holder created in this call is read in the fill step below.
				titleHolder = new TitleHolder();
				convertView = inflater.inflate(R.layout.listview_text_item, null);
				layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemH);
				convertView.setLayoutParams(layoutParams);
				convertView.setBackgroundResource(R.color.c_e8ecee);
				titleHolder.text_item_tv = (TextView) convertView
						.findViewById(R.id.text_item_tv);
			} else if (type == 1) {
				buttomHolder = new ButtomHolder();
				convertView = inflater.inflate(R.layout.help_buttom_item, null);
				layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						buttomItemH);
				convertView.setLayoutParams(layoutParams);
				convertView.setBackgroundResource(R.color.c_e8ecee);
				buttomHolder.servicetel_tv = (TextView) convertView
						.findViewById(R.id.servicetel_tv);
				buttomHolder.byunwebsite_tv = (TextView) convertView
						.findViewById(R.id.byunwebsite_tv);
				buttomHolder.microblog_tv = (TextView) convertView
						.findViewById(R.id.microblog_tv);
			} else {
				contentHolder = new ContentHolder();
				convertView = inflater.inflate(R.layout.a_safetycenter_item, null);
				layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemH);
				convertView.setLayoutParams(layoutParams);
				convertView
						.setBackgroundResource(R.drawable.listviewitembg_selector);
				contentHolder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				contentHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon_iv);
			}

			if (type == 0) {// 标题
				titleHolder.text_item_tv.setText(content[position]);
			} else if (type == 1) {
				buttomHolder.servicetel_tv.setText(R.string.servicetel);
				buttomHolder.byunwebsite_tv.setText(R.string.byunwebsite);
				buttomHolder.microblog_tv.setText(R.string.microblog);
				// The tags "01", "02" and "03" are the only thing OpenWebListener uses to tell the
				// three footer actions apart.
				buttomHolder.servicetel_tv.setTag("01");
				buttomHolder.byunwebsite_tv.setTag("02");
				buttomHolder.microblog_tv.setTag("03");
				buttomHolder.servicetel_tv.setOnClickListener(openWebListener);
				buttomHolder.byunwebsite_tv.setOnClickListener(openWebListener);
				buttomHolder.microblog_tv.setOnClickListener(openWebListener);
			} else {
				contentHolder.name_tv.setText(content[position]);
				contentHolder.icon.setImageResource(R.drawable.arrow_selector);
			}
			return convertView;
		}

		/**
		 * 加载所有数据
		 */
		private String[] obtainData(Resources res) {
			// The order of this 13-entry array is a positional contract with getItemViewType, the
			// click filter and skipActivity. The final empty string only reserves the footer row,
			// whose texts come from fixed resources instead.
			String[] data = {res.getString(R.string.function_classify_c),// 功能分类
					res.getString(R.string.life_function),// 生活功能
					res.getString(R.string.entertainment_function),// 娱乐功能
					res.getString(R.string.security_function),// 安防功能
					res.getString(R.string.health_function),// 云端服务功能
					res.getString(R.string.Forsta_function),// Forsta功能

					res.getString(R.string.faq_classify),// 帮助问题
					res.getString(R.string.life_faq),// 生活相关问题
					res.getString(R.string.entertainment_faq),// 娱乐相关问题
					res.getString(R.string.security_faq),// 安防相关问题
					res.getString(R.string.health_faq),// 健康相关问题
					res.getString(R.string.Forsta_faq),// Forsta相关问题

					""};// 底部联系方式
			return data;
		}

		private class TitleHolder {
			private TextView text_item_tv;
		}

		private class ButtomHolder {
			private TextView servicetel_tv, byunwebsite_tv, microblog_tv;
		}

		private class ContentHolder {
			private TextView name_tv;
			private ImageView icon;
		}
	}

	/**
	 * Only the three footer views tagged in getView get this listener. "01" shows a prompt whose
	 * confirm button places a call, "02" opens the website, and any other tag opens the microblog
	 * page.
	 */
	private class OpenWebListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String type = (String) v.getTag();
			if (type.equals("01")) {

				PromptPopUtil.getInstance().showPop(context,
						getString(R.string.servicetel), "400-000-0000",
						getString(R.string.dialing), new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								String number = "400-000-0000";
								Intent intent = new Intent();
								// ACTION_CALL starts the call directly rather than opening the
								// dialer with the number filled in.
								intent.setAction(intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + number));
								startActivity(intent);
							}
						});
			} else if (type.equals("02")) {

				Intent intent = new Intent();
				intent.setAction(intent.ACTION_VIEW);
				Uri cUri = Uri.parse("http://www.vendor.example");
				intent.setData(cUri);
				startActivity(intent);

			} else {
				Intent intent = new Intent();
				intent.setAction(intent.ACTION_VIEW);
				Uri cUri = Uri
						.parse("http://weibo.com/vendoraccount");
				intent.setData(cUri);
				startActivity(intent);

			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
