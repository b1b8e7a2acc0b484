/*
 * A remote-control panel fragment that inflates wioi_control, looks up the volume, direction,
 * centre and power buttons plus the number-pad toggles, and registers itself as their click
 * listener. onCreateView calls findView, which looks up every view and then calls setListener;
 * that order matters because setListener uses the fields findView sets. Each CustomImagView also
 * gets a BitmpTouchChecker built from a bitmap decoded from its drawable. onClick only handles
 * switching between the direction pad and the number pad; clicks on the other buttons reach the
 * default branch and do nothing in this class.
 */
package cc.miterio.bywioi.ir.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.view.BitmpTouchChecker;
import cc.miterio.bywioi.wifioutlet.view.CustomImagView;

/**
 * @ClassName: WIOIControlFragment
 * @Description: 遥控器控制面板（方向键、音量、电源、数字键切换）
 * 
 */
public class WIOIControlFragment extends Fragment implements View.OnClickListener {

	private View mView;

	private CustomImagView wioi_volume_down_civ, wioi_volume_up_civ;

	private CustomImagView wioiTop_civ, wioiLeft_civ, wioiRight_civ,
			wioiBottom_civ, wioiCenter_civ, wioiPower_civ; // 上下左右，中央，电源

	/**
	 * wioi_number_iv opens the number pad and wioi_number_closeOrOpen switches back to the
	 * direction pad.
	 */
	private ImageView wioi_number_iv, wioi_number_closeOrOpen;

	private ViewGroup wioi_number_inc, wioi_direction_inc;

	/**
	 * Decoded in setListener, once per view creation, and passed to the touch checkers.
	 */
	private Bitmap bitmap_volume_down, bitmap_volume_up, bitmap_top,
			bitmap_left, bitmap_right, bitmap_bottom, bitmap_center,
			bitmap_power;

	/**
	 * Stores str under the "fragment" argument, which the framework keeps when it re-creates the
	 * fragment; this class does not read it back.
	 */
	public static WIOIControlFragment newInstance(String str) {
		WIOIControlFragment wioiFragment = new WIOIControlFragment();

		Bundle bundle = new Bundle();
		bundle.putString("fragment", str);

		wioiFragment.setArguments(bundle);

		return wioiFragment;
	}

	/**
	 * Public no-argument constructor, which Android requires to re-create a fragment; values go
	 * through newInstance arguments instead.
	 */
	public WIOIControlFragment() {
		super();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		mView = inflater.inflate(R.layout.wioi_control, container, false);

		// Must run after mView is set, since every lookup goes through mView.findViewById.
		findView();

		return mView;
	}

	private void findView() {

		wioi_volume_down_civ = (CustomImagView) mView.findViewById(R.id.wioi_volume_down_civ);
		wioi_volume_up_civ = (CustomImagView) mView.findViewById(R.id.wioi_volume_up_civ);

		wioi_number_iv = (ImageView) mView.findViewById(R.id.wioi_number_iv);

		wioiTop_civ = (CustomImagView) mView.findViewById(R.id.wioiTop_civ);
		wioiLeft_civ = (CustomImagView) mView.findViewById(R.id.wioiLeft_civ);
		wioiRight_civ = (CustomImagView) mView.findViewById(R.id.wioiRight_civ);
		wioiBottom_civ = (CustomImagView) mView.findViewById(R.id.wioiBottom_civ);
		wioiCenter_civ = (CustomImagView) mView.findViewById(R.id.wioiCenter_civ);
		wioiPower_civ = (CustomImagView) mView.findViewById(R.id.wioiPower_civ);

		wioi_direction_inc = (ViewGroup) mView.findViewById(R.id.wioi_direction_inc);
		wioi_number_inc = (ViewGroup) mView.findViewById(R.id.wioi_number_inc);

		wioi_number_closeOrOpen = (ImageView) mView.findViewById(R.id.wioi_number_closeOrOpen);
		setListener();

	}

	private void setListener() {

		wioi_number_iv.setOnClickListener(this);
		wioi_number_closeOrOpen.setOnClickListener(this);

		wioi_volume_down_civ.setOnClickListener(this);
		wioi_volume_up_civ.setOnClickListener(this);

		wioiTop_civ.setOnClickListener(this);
		wioiLeft_civ.setOnClickListener(this);
		wioiRight_civ.setOnClickListener(this);
		wioiBottom_civ.setOnClickListener(this);
		wioiCenter_civ.setOnClickListener(this);
		wioiPower_civ.setOnClickListener(this);

		// Each touch checker gets its own bitmap, matching the button's drawable.
		bitmap_volume_down = BitmapFactory.decodeResource(getResources(),
				R.drawable.wioi_volume_downa);
		wioi_volume_down_civ
				.setTouchChecker(new BitmpTouchChecker(bitmap_volume_down));

		bitmap_volume_up = BitmapFactory.decodeResource(getResources(),
				R.drawable.wioi_volume_upa);
		wioi_volume_up_civ
				.setTouchChecker(new BitmpTouchChecker(bitmap_volume_up));

		bitmap_top = BitmapFactory.decodeResource(getResources(),
				R.drawable.wioi_top_a);
		wioiTop_civ.setTouchChecker(new BitmpTouchChecker(bitmap_top));

		bitmap_left = BitmapFactory.decodeResource(getResources(),
				R.drawable.wioi_left_a);
		wioiLeft_civ.setTouchChecker(new BitmpTouchChecker(bitmap_left));

		bitmap_right = BitmapFactory.decodeResource(getResources(),
				R.drawable.wioi_right_a);
		wioiRight_civ.setTouchChecker(new BitmpTouchChecker(bitmap_right));

		bitmap_bottom = BitmapFactory.decodeResource(getResources(),
				R.drawable.wioi_buttom_a);
		wioiBottom_civ.setTouchChecker(new BitmpTouchChecker(bitmap_bottom));

		bitmap_center = BitmapFactory.decodeResource(getResources(),
				R.drawable.wioi_center_a);
		wioiCenter_civ.setTouchChecker(new BitmpTouchChecker(bitmap_center));

		bitmap_power = BitmapFactory.decodeResource(getResources(),
				R.drawable.tv_power_a);
		wioiPower_civ.setTouchChecker(new BitmpTouchChecker(bitmap_power));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Shows the number pad, hides the direction pad and swaps the toggle icon to its "b"
		// drawable.
		case R.id.wioi_number_iv:
			wioi_number_iv.setImageResource(R.drawable.wioi_number_b);

			wioi_direction_inc.setVisibility(View.GONE);
			wioi_number_inc.setVisibility(View.VISIBLE);
			break;
		case R.id.wioi_number_closeOrOpen:
			// Restores the "a" icon and the direction pad, hiding the number pad.
			wioi_number_iv.setImageResource(R.drawable.wioi_number_a);

			wioi_direction_inc.setVisibility(View.VISIBLE);
			wioi_number_inc.setVisibility(View.GONE);

			break;

		default:
			// Volume, direction, centre and power clicks land here and have no effect in this
			// class.
			break;
		}

	}

}
