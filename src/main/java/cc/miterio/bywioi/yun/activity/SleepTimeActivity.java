/*
 * Lets the user pick one of nine preset durations, from 5 minutes to 3 hours, and reports the pick
 * by broadcast when the screen is destroyed. The incoming "second" extra is turned into a list row
 * through timeMap to preselect it. A tap turns the row back into seconds through secondMap. The
 * row index also picks the label from the R.array.time strings, so all three must keep the same
 * row order. onDestroy sends the label, the seconds and event 106 under the sleep-set action.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.yun.activity.adapter.TimeSetAdapter;

import java.util.HashMap;
import java.util.Map;

public class SleepTimeActivity extends BaseFragmentActivity implements View.OnClickListener {
  private ListView listView;
  private ImageButton ivTitleBtnLeft;
  private TextView ivTitleName;
  private TimeSetAdapter adapter;
  /** 上文实例 */
  private Context context;
  private String value;
  private int second;
  private String[] timesArr;
  /**
   * Row index to seconds; timeMap below holds the exact inverse, so a value added to one must be
   * added to the other.
   */
  private Map<Integer, Integer> secondMap = new HashMap<Integer, Integer>();
  private Map<Integer, Integer> timeMap = new HashMap<Integer, Integer>();
  private int position = 0;

  @Override
  protected int getContentViewID() {
    return R.layout.timeset;
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    context = this;
    AppManager.getAppManager().addActivity(this);
    // Defaults to 0 when absent; 0 is not a key of timeMap, so no row is preselected and value
    // stays null unless the user taps a row.
    second = getIntent().getIntExtra("second", 0);
    initSeconds();
    initTime();
    initView();
  }

  private void initSeconds() {
    secondMap.clear();
    secondMap.put(0, 5 * 60);
    secondMap.put(1, 10 * 60);
    secondMap.put(2, 15 * 60);
    secondMap.put(3, 20 * 60);
    secondMap.put(4, 30 * 60);
    secondMap.put(5, 40 * 60);
    secondMap.put(6, 60 * 60);
    secondMap.put(7, 2 * 60 * 60);
    secondMap.put(8, 3 * 60 * 60);
  }

  private void initTime() {
    timeMap.clear();
    timeMap.put(5 * 60, 0);
    timeMap.put(10 * 60, 1);
    timeMap.put(15 * 60, 2);
    timeMap.put(20 * 60, 3);
    timeMap.put(30 * 60, 4);
    timeMap.put(40 * 60, 5);
    timeMap.put(60 * 60, 6);
    timeMap.put(2 * 60 * 60, 7);
    timeMap.put(3 * 60 * 60, 8);
  }

  private void initView() {
    timesArr = context.getResources().getStringArray(R.array.time);
    ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
    ivTitleBtnLeft.setImageResource(R.drawable.back_head);
    ivTitleBtnLeft.setOnClickListener(this);
    ivTitleName = (TextView) findViewById(R.id.ivTitleName);
    ivTitleName.setText(R.string.timeset);
    listView = (ListView) findViewById(R.id.choose_time);
    adapter = new TimeSetAdapter(context);
    // The null check guards the unboxing: 1200 maps to row 3, so value becomes timesArr[3] and row
    // 3 is marked, while an unlisted value such as 90 leaves second as it came and it is sent back
    // that way.
    if (timeMap.get(second) != null) {
      position = timeMap.get(second);
      value = timesArr[position];
      adapter.addSelected(position);
    }
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        value = timesArr[position];
        // Relies on the tapped row being 0 to 8, the only keys of secondMap.
        second = secondMap.get(position);
        adapter.removeOtherSe(position);
        adapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ivTitleBtnLeft:// 返回
        finish();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Sent on every destroy, the back button included, so leaving the screen is what delivers the
    // choice.
    Intent intent = new Intent(Constant.yunduoSleepSet_action);
    intent.putExtra("time", value);
    intent.putExtra("second", second);
    intent.putExtra("event", 106);
    BroadcastUtil.sendBroadcast(context, intent);
    secondMap.clear();
    secondMap = null;
    System.gc();
    AppManager.getAppManager().finishActivity(this);
  }
}
