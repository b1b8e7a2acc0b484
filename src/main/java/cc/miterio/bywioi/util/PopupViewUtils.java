/*
 * Builds and shows full-screen popup dialogs: a loading cover, a confirm/cancel prompt, and list
 * pickers for single choice, weekday periods and radio-style items. A single shared instance from
 * getInstance holds the current PopupWindow and its content view. Each show method replaces both,
 * styles the window through initPopup, wires the buttons and shows the window centered. The list
 * pickers hand their selection to the caller's confirm listener as the confirm button's tag,
 * updated on every row click, and size the list area from ScreenInfo's height. dismissPop closes
 * whatever window is current and clears the field.
 */
package cc.miterio.bywioi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.adapter.InfraRedRadioAdapter;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.wifioutlet.adapter.ChoosePopAdapter;
import cc.miterio.bywioi.wifioutlet.adapter.WeekAdapter;

import java.util.ArrayList;
import java.util.Map;

public class PopupViewUtils {
	private PopupWindow popupWindow;
	private View view;
	private static PopupViewUtils popupViewUtils;

	/**
	 * Lazily creates the one shared instance on the first call; later calls return it, so all
	 * callers share the popupWindow and view fields.
	 */
	public static PopupViewUtils getInstance() {
		if (popupViewUtils == null) {
			popupViewUtils = new PopupViewUtils();
		}
		return popupViewUtils;
	}

	/**
	 * Outside touches do not dismiss the window, and focusable lets it take key input. This
	 * two-argument form uses the gender_dialog animation; the three-argument form uses the given
	 * style.
	 */
	public void initPopup(PopupWindow popupWindow, Drawable drawable) {
		if (drawable != null) {
			popupWindow.setBackgroundDrawable(drawable);
		}
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(R.style.gender_dialog);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
	}

	public void initPopup(PopupWindow popupWindow, Drawable drawable, int Style) {
		if (drawable != null) {
			popupWindow.setBackgroundDrawable(drawable);
		}
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(Style);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
	}

	public void LoadPop(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.load_pop, null);
		// Covers the whole screen with black_bg; nothing in this method dismisses it, and
		// dismissPop is what closes it.
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		initPopup(popupWindow,
				context.getResources().getDrawable(R.drawable.black_bg),
				android.R.style.Animation);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * id is shown as the message text; it is not looked up as a resource.
	 */
	public void showPromptPop(Context context, String id,
			View.OnClickListener listener) {
		view = LayoutInflater.from(context).inflate(R.layout.prompt_pop, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		initPopup(popupWindow, context.getResources().getDrawable(
				R.color.transparent));
		TextView prompt_content = (TextView) view
				.findViewById(R.id.prompt_content);
		prompt_content.setText(id);
		TextView prompt_confirm = (TextView) view
				.findViewById(R.id.prompt_confim);
		prompt_confirm.setText(R.string.confirm);
		// Confirm runs only the caller's listener, so the window stays open unless that listener
		// closes it, whereas cancel goes through dismissPop.
		prompt_confirm.setOnClickListener(listener);
		TextView prompt_cancel = (TextView) view
				.findViewById(R.id.prompt_cancel);
		prompt_cancel.setText(R.string.cancel);
		prompt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void showChoosePop(Context context, int title,
			final Map<Integer, Integer> selected_map, final String[] datalist,
			View.OnClickListener clickListener) {
		view = LayoutInflater.from(context).inflate(
				R.layout.select_listview_pop_, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		initPopup(popupWindow, context.getResources().getDrawable(
				R.color.transparent));
		final ImageView choose_cancel = (ImageView) view
				.findViewById(R.id.choose_cancel);
		TextView choose_title = (TextView) view.findViewById(R.id.choose_title);
		// -1 means no title; any other value is used as a string resource id.
		if (title == -1) {
			choose_title.setText("");
		} else {
			choose_title.setText(title);
		}
		final ImageView choose_confirm = (ImageView) view
				.findViewById(R.id.choose_confirm);
		choose_confirm.setOnClickListener(clickListener);
		// The tag is the caller's map itself, mutated in place by row clicks, so the confirm
		// listener can read the selection from the clicked view's tag.
		choose_confirm.setTag(selected_map);
		final LinearLayout choose_lv_p = (LinearLayout) view
				.findViewById(R.id.choose_lv_p);
		final ListView listView = (ListView) view.findViewById(R.id.choose_lv);
		final ChoosePopAdapter choosePopAdapter = new ChoosePopAdapter(context,
				selected_map, datalist);
		listView.setAdapter(choosePopAdapter);
		int count = datalist.length;
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		int height = 0;
		// The list gets 88/1136 of the screen height per row, capped at four rows: with a height
		// of 1920 each row is 148 pixels, three items give 444 and ten give 592, and an empty
		// array gives 0. The context must be an Activity for the casts above.
		if (count <= 4) {
			height = screenInfo.getHeight() * 88 / 1136 * count;
		} else {
			height = screenInfo.getHeight() * 88 / 1136 * 4;
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, height);
		choose_lv_p.setLayoutParams(layoutParams);
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// At most one entry is ever kept: clicking the selected row empties the
						// map, and clicking any other row replaces the entry with that position
						// mapped to itself.
						if (selected_map.containsKey(position)) {
							selected_map.remove(position);
						} else {
							selected_map.clear();
							selected_map.put(position, position);
						}
						choosePopAdapter.notifyDataSetChanged();
						choose_confirm.setTag(selected_map);
					}
				});
		choose_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the window directly without clearing the field, unlike dismissPop.
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void showTimerPeriodPop(Context context,
			final Map<Integer, Integer> selectedWeek_map,
			View.OnClickListener clickListener) {
		view = LayoutInflater.from(context).inflate(
				R.layout.select_listview_pop_, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		initPopup(popupWindow, context.getResources().getDrawable(
				R.color.transparent));
		final ImageView choose_cancel = (ImageView) view
				.findViewById(R.id.choose_cancel);
		TextView choose_title = (TextView) view.findViewById(R.id.choose_title);
		choose_title.setText(R.string.period);
		final ImageView choose_confirm = (ImageView) view
				.findViewById(R.id.choose_confirm);
		choose_confirm.setOnClickListener(clickListener);
		choose_confirm.setTag(selectedWeek_map);
		final LinearLayout choose_lv_p = (LinearLayout) view
				.findViewById(R.id.choose_lv_p);
		ListView listView = (ListView) view.findViewById(R.id.choose_lv);
		final WeekAdapter weekAdapter = new WeekAdapter(context,
				selectedWeek_map);
		listView.setAdapter(weekAdapter);
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		// The list is always four rows high, whatever the adapter's size.
		int height = screenInfo.getHeight() * 88 / 1136 * 4;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, height);
		choose_lv_p.setLayoutParams(layoutParams);
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// position 0 is exclusive of the individual weekdays
						if (position == 0) {
							// Row 0 toggles on its own: if it is set, the map is emptied;
							// otherwise it becomes the only entry.
							if (selectedWeek_map.containsKey(position)) {
								selectedWeek_map.clear();
							} else {
								selectedWeek_map.clear();
								selectedWeek_map.put(position, position);
							}
						} else {
							// Choosing any other row first drops row 0, then toggles that row,
							// storing getWeekByPosition's value rather than the position.
							if (selectedWeek_map.containsKey(0)) {
								selectedWeek_map.remove(0);
							}
							if (selectedWeek_map.containsKey(position)) {
								selectedWeek_map.remove(position);
							} else {
								selectedWeek_map.put(position,
										getWeekByPosition(position));
							}
						}
						choose_confirm.setTag(selectedWeek_map);
						weekAdapter.notifyDataSetChanged();
					}
				});
		choose_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Maps a row to its stored value: row 1 gives 7 and any row n above 1 gives n-1, e.g. row 4
	 * gives 3.
	 */
	private int getWeekByPosition(int position) {
		int week;
		if (position == 1) {
			week = 7;
		} else {
			week = position - 1;
		}
		return week;
	}

	public void showSingleSelectPop(final Context context, int title,
			final ArrayList<SelectInfo> datalist,
			View.OnClickListener confirmListener) {
		view = LayoutInflater.from(context).inflate(
				R.layout.select_listview_pop_, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		initPopup(popupWindow, context.getResources().getDrawable(
				R.color.transparent));
		final ImageView choose_cancel = (ImageView) view
				.findViewById(R.id.choose_cancel);
		TextView choose_title = (TextView) view.findViewById(R.id.choose_title);
		if (title == -1) {
			choose_title.setText("");
		} else {
			choose_title.setText(title);
		}
		final ImageView choose_confirm = (ImageView) view
				.findViewById(R.id.choose_confirm);
		choose_confirm.setOnClickListener(confirmListener);
		// The initial tag is the string form of Helper.getSelectPosition for the list, so this
		// listener receives a String tag, not a map.
		choose_confirm.setTag(Helper.getSelectPosition(datalist)+"");
		final LinearLayout choose_lv_p = (LinearLayout) view
				.findViewById(R.id.choose_lv_p);
		final ListView listView = (ListView) view.findViewById(R.id.choose_lv);
		final InfraRedRadioAdapter adapter = new InfraRedRadioAdapter(
				(Activity) context, datalist);
		listView.setAdapter(adapter);
		int count = datalist.size();
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		int height = 0;
		if (count <= 4) {
			height = screenInfo.getHeight() * 88 / 1136 * count;
		} else {
			height = screenInfo.getHeight() * 88 / 1136 * 4;
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, height);
		choose_lv_p.setLayoutParams(layoutParams);
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// After Helper.changeAll(datalist, false), only the clicked item's select
						// flag is set true here, so clicking the selected row again leaves it
						// selected; the flag is written into the caller's own list items.
						Helper.changeAll(datalist, false);
						datalist.get(position).select = true;
						adapter.notifyDataSetChanged();
						// The tag becomes the clicked position as a String, e.g. "2".
						choose_confirm.setTag(position+"");
					}
				});
		choose_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Does nothing when no window exists; otherwise it dismisses the window if it is showing and
	 * always nulls the field, so a repeated call does nothing.
	 */
	public void dismissPop() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	}
}
