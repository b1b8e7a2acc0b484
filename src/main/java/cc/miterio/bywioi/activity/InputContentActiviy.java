/*
 * Shows a single clearable text field. On every change the current text is passed to
 * StringUtil.checkInvalidChars and echoed into a hint view after the prefix "输入".
 */
package cc.miterio.bywioi.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.view.sortlistview.ClearEditText;

public class InputContentActiviy extends BaseFragmentActivity {

    private ClearEditText input_content_et;

    private TextView input_hint_content;

    @Override
    protected int getContentViewID() {
        return R.layout.layout_input_content;

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        input_content_et = (ClearEditText) getView(R.id.input_content_et);
        // input_hint_content is assigned only after this listener is registered. That works
        // because onTextChanged fires only once text changes after initView returns.
        input_content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StringUtil.checkInvalidChars(s.toString());
                // Typing "ab" makes the hint read "输入ab".
                input_hint_content.setText("输入"+s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input_hint_content = (TextView) getView(R.id.input_hint_content);

    }
}
