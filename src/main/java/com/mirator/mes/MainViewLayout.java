/*
 * LinearLayout that sizes itself from the width it is offered alone: width times widthFactor,
 * height times heightFactor, then measures its children at that size. With the defaults, 1080
 * pixels offered gives 1080 by 540; with heightFactor 0.25 it gives 1080 by 270.
 */
package com.mirator.mes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MainViewLayout extends LinearLayout {

    public float widthFactor = 1.0f;
    public float heightFactor = 0.5f;
    public MainViewLayout(Context context) {
        super(context);
    }

    public MainViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // 주어진 너비를 구한다.
        int w = View.MeasureSpec.getSize(widthSpec);
        int width = (int) (w * widthFactor);
        // Height comes from the width, not from heightSpec, so the ratio holds whatever height the
        // parent offers.
        int height = (int)(w * heightFactor);

        // 화면에서 차지하는 view의 크기를 조절한다.
        setMeasuredDimension(width, height);

        // 자식 view의 크기를 조절한다.
        widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.getMode(widthSpec));
        // Children keep the parent's original modes but get the new sizes.
        heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.getMode(heightSpec));
        measureChildren(widthSpec, heightSpec);
    }
}
