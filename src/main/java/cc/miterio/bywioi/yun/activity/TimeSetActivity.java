/*
 * Lets the user choose one of the preset durations, from 5 minutes to 3 hours, and reports the
 * choice by broadcast under the child-set action when the screen is destroyed. The "second" extra
 * is turned into a row via timeMap, which preselects that row and normalises second through
 * secondMap. Taps then set time and second from the tapped row. The incoming "event" extra is
 * passed through unchanged in the broadcast. Row indices are shared by secondMap, timeMap and the
 * R.array.time labels, so the three must keep the same order.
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

public class TimeSetActivity extends BaseFragmentActivity implements View.OnClickListener {
  private ListView listView;
  private ImageButton ivTitleBtnLeft;
  private TextView ivTitleName;
  private TimeSetAdapter adapter;
  /** 上文实例 */
  private Context context;
  private String time;
  private int second;
  private int event;
  private String[] timesArr;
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
    // Loaded before initView because the preselection reads a label from it.
    timesArr = context.getResources().getStringArray(R.array.time);
    second = getIntent().getIntExtra("second", 0);
    // Only read here and echoed back unchanged in the broadcast; defaults to 0 when absent.
    event = getIntent().getIntExtra("event", 0);
    // secondMap is filled before the list is set up, which reads it for the seconds of the
    // selected row.
    initSeconds();
    initView();
  }

  private void initView() {
    initTime();
    ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
    ivTitleBtnLeft.setImageResource(R.drawable.back_head);
    ivTitleBtnLeft.setOnClickListener(this);
    ivTitleName = (TextView) findViewById(R.id.ivTitleName);
    ivTitleName.setText(R.string.timeset);
    listView = (ListView) findViewById(R.id.choose_time);
    adapter = new TimeSetAdapter(context);
    if (timeMap.get(second) != null) {
      position = timeMap.get(second);
      time = timesArr[position];
      // For every key but 0 this writes back the same seconds; an incoming 0 maps to row 0 and so
      // becomes 300, which the broadcast then carries even if no row is tapped.
      second = secondMap.get(position);
      adapter.addSelected(position);
    }
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        time = timesArr[position];
        // Relies on the tapped row being 0 to 8, the only keys of secondMap.
        second = secondMap.get(position);
        adapter.removeOtherSe(position);
        adapter.notifyDataSetChanged();
      }
    });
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
    // Two keys now lead to row 0, so timeMap is not a strict inverse of secondMap.
    timeMap.put(0, 0);// 定时关闭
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
    // Sent on every destroy, the back button included; time stays null when no row was preselected
    // or tapped.
    Intent intent = new Intent(Constant.yunduoChildSet_action);
    intent.putExtra("time", time);
    intent.putExtra("event", event);
    intent.putExtra("second", second);
    BroadcastUtil.sendBroadcast(context, intent);
    secondMap.clear();
    secondMap = null;
    System.gc();
    AppManager.getAppManager().finishActivity(this);
  }
}
