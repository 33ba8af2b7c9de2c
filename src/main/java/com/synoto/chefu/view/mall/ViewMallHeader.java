/*
 * Builds the mall list header from the header_mall layout and exposes its carousel, three featured
 * image views and a tag tab bar to the caller as public fields. Views are looked up once in the
 * constructor. initTags then fills the tab bar from a list of MallTag.
 */
package com.synoto.chefu.view.mall;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dortafen.util.view.carousel.CarouselView;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.MallTag;

import java.util.List;

/**
 * 商城列表头部
 */

public class ViewMallHeader {

    View rootView = null;
    Context context;
    public CarouselView cvList;
    public ImageView ivYanxuan0;
    public ImageView ivYanxuan1;
    public ImageView ivYanxuan2;
    public TabLayout tlTbLayout;
    /**
     * The same three image views as ivYanxuan0 to ivYanxuan2, in that order, for index-based
     * access.
     */
    public View[] hotGoods;

    public ViewMallHeader(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.header_mall, null);
        initView();
        initData();
    }

    private void initData() {

    }

    /**
     * Changes the caller's list by inserting an "all" tag with code value -1 at the front, so the
     * list must be mutable. Calling it twice adds a second "all" entry and a duplicate set of
     * tabs.
     */
    public void initTags(List<MallTag> datas) {
        MallTag tag = new MallTag();
        tag.setCodeName("全部");
        tag.setCodeValue("-1");
        tag.setOrderNum(-1L);
        datas.add(0, tag) ;


        for (MallTag m : datas) {
            TabLayout.Tab tab = tlTbLayout.newTab().setText("" + m.getCodeName());
            // Each tab carries its MallTag, so a selection handler can read the code value back
            // from the tab.
            tab.setTag(m);
            tlTbLayout.addTab(tab);
        }
    }

    private void initView() {
        cvList = (CarouselView) rootView.findViewById(R.id.cv_list);
        ivYanxuan0 = (ImageView) rootView.findViewById(R.id.iv_yanxuan_0);
        ivYanxuan1 = (ImageView) rootView.findViewById(R.id.iv_yanxuan_1);
        ivYanxuan2 = (ImageView) rootView.findViewById(R.id.iv_yanxuan_2);
        tlTbLayout = (TabLayout) rootView.findViewById(R.id.tl_tbLayout);
        hotGoods = new View[3];
        hotGoods[0] = rootView.findViewById(R.id.iv_yanxuan_0);
        hotGoods[1] = rootView.findViewById(R.id.iv_yanxuan_1);
        hotGoods[2] = rootView.findViewById(R.id.iv_yanxuan_2);
    }
}
