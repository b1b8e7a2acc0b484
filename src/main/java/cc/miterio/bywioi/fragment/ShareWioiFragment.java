/*
 * Shows the share screen: it inflates its layout, then sets the title text, a back-arrow image and
 * a click listener on the title bar's left button. newInstance stores its string in the arguments
 * under the "fragment" key, but nothing shown here reads it back.
 */
package cc.miterio.bywioi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.bywioi.R;

public class ShareWioiFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private TextView ivTitleName;
	private ImageButton ivTitleBtnLeft;
	

	
	/**
	 * Arguments are kept when the system recreates the fragment, so the string outlives the
	 * instance.
	 */
	public static ShareWioiFragment newInstance(String str) {
		ShareWioiFragment newFragment = new ShareWioiFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fragment", str);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView =  inflater.inflate(R.layout.share_wioi, container, false);
		// findView looks views up inside mView, so it must run after the inflate.
		findView();
		return mView;
	}

	private void findView() {
		ivTitleName = (TextView)mView.findViewById(R.id.ivTitleName);
		ivTitleName.setText("分享WIOI");
		ivTitleBtnLeft = (ImageButton) mView.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// No case matches any id here, so a click on the back button changes nothing.
		switch (v.getId()) {
	
		default:
			break;
		}
	}

}
