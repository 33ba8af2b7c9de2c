// Stand-in for the CityPicker library (com.zaaach:citypicker), written for this app.
// The picker itself: a full-screen dialog listing the location row, the hot cities and a built-in
// list of major Chinese cities. Tapping a city picks it and closes; 取消 or back cancels.
package com.zaaach.citypicker;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a full-screen picker whose rows are built in code: a location row, the hot cities passed
 * to setUp, then a fixed list of 24 major cities. Picking a row dismisses the dialog and reports
 * the city and its position, where the location row is 0, hot cities follow and the fixed list
 * comes last. Unlike the library's picker, this stub has no search box or letter index and does
 * not list the library's much larger set of cities.
 */
public class CityPickerDialogFragment extends DialogFragment {

    /** The locateComplete state of a successful location. */
    static final int SUCCESS = 132;

    /** name, province, city code */
    private static final String[][] CITIES = {
            {"北京", "北京", "101010100"}, {"上海", "上海", "101020100"},
            {"天津", "天津", "101030100"}, {"重庆", "重庆", "101040100"},
            {"广州", "广东", "101280101"}, {"深圳", "广东", "101280601"},
            {"杭州", "浙江", "101210101"}, {"南京", "江苏", "101190101"},
            {"苏州", "江苏", "101190401"}, {"武汉", "湖北", "101200101"},
            {"成都", "四川", "101270101"}, {"西安", "陕西", "101110101"},
            {"长沙", "湖南", "101250101"}, {"郑州", "河南", "101180101"},
            {"济南", "山东", "101120101"}, {"青岛", "山东", "101120201"},
            {"沈阳", "辽宁", "101070101"}, {"哈尔滨", "黑龙江", "101050101"},
            {"福州", "福建", "101230101"}, {"厦门", "福建", "101230201"},
            {"合肥", "安徽", "101220101"}, {"南昌", "江西", "101240101"},
            {"昆明", "云南", "101290101"}, {"石家庄", "河北", "101090101"},
    };

    private boolean enableAnimation;
    private List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener listener;
    private LocatedCity locatedCity;
    private TextView locatedRow;

    void setUp(boolean enableAnimation, List<HotCity> hotCities, OnPickListener listener) {
        this.enableAnimation = enableAnimation;
        this.hotCities = hotCities;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = text("选择城市", 18, 0xff333333);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView cancel = text("取消", 16, 0xffff842e);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        bar.addView(cancel);
        root.addView(bar);

        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        list.addView(section("当前定位"));
        locatedRow = text("", 16, 0xff333333);
        locatedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locatedCity != null) {
                    pick(0, locatedCity);
                } else {
                    showLocated("正在定位…");
                    if (listener != null) {
                        listener.onLocate();
                    }
                }
            }
        });
        list.addView(locatedRow);
        showLocated(locatedCity != null ? locatedCity.getName() : "点击定位");

        // Positions count the location row as 0, then the hot cities, then the full list.
        int position = 1;
        list.addView(section("热门城市"));
        for (HotCity city : hotCities) {
            list.addView(cityRow(position++, city));
        }
        list.addView(section("全部城市"));
        for (String[] c : CITIES) {
            list.addView(cityRow(position++, new City(c[0], c[1], c[2])));
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (enableAnimation) {
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    void locationChanged(LocatedCity location, int state) {
        if (state == SUCCESS && location != null) {
            locatedCity = location;
            showLocated(location.getName());
        } else {
            locatedCity = null;
            showLocated("定位失败，点击重试");
        }
    }

    private void showLocated(String text) {
        if (locatedRow != null) {
            locatedRow.setText(text);
        }
    }

    private void pick(int position, City city) {
        dismiss();
        if (listener != null) {
            listener.onPick(position, city);
        }
    }

    private View cityRow(final int position, final City city) {
        TextView row = text(city.getName(), 16, 0xff333333);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(position, city);
            }
        });
        return row;
    }

    private TextView section(String title) {
        TextView view = text(title, 13, 0xff999999);
        view.setBackgroundColor(0xfff9f9f9);
        return view;
    }

    private TextView text(String s, int sp, int color) {
        TextView view = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setText(s);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }
}
