/*
 * Compound row view that inflates its layout into itself and lets a radio group toggle an icon:
 * checking radio_on enables icon_button and checking radio_off disables it. Only the two-argument
 * constructor copies a desc attribute into the text view.
 */
package com.valdenia.family.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenia.family.R;

public class LineView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {
    View     icon_button  = null;
    TextView heart_tv_conent = null;

    RadioGroup radiogroup_line = null;

    public LineView(Context context) {
        super(context);
        initView(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        // Reads the raw desc value from the app namespace; the value is null when the layout does
        // not set the attribute.
        String desc = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "desc");
        heart_tv_conent.setText(desc);

    }

    public LineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflation must come before the findViewById lookups, which would otherwise find no
        // children.
        View.inflate(context, R.layout.app_line_layout, this);
        icon_button = findViewById(R.id.icon_button);
        heart_tv_conent = (TextView) findViewById(R.id.heart_tv_conent);

        this.radiogroup_line = (RadioGroup) findViewById(R.id.radiogroup_line);
        radiogroup_line.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves the icon's enabled state as it was.
        switch (checkedId) {
        case R.id.radio_on:
            icon_button.setEnabled(true);
            break;
        case R.id.radio_off:
            icon_button.setEnabled(false);
            break;
        }
    }
}
