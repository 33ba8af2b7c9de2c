/*
 * Shows the home screen's ten service menu buttons and turns each tap into a HomeMenuEvent posted
 * on the default EventBus, so the fragment itself never acts on a choice. onCreateView inflates
 * the layout and initView binds every button to the one shared listener, which tells buttons apart
 * only by the tag set on each view.
 */
package com.synoto.chefu.view.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoto.chefu.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 维修首页菜单栏
 */
public class HomeMenuFragment extends Fragment
{
    private View rootView;
    private TextView btnMenuXiuli;
    private TextView btnMenuBaoyang;
    private TextView btnMenuMeirong;
    private TextView btnMenuXiche;
    private TextView btnMenuSuyun;
    private TextView btnMenuBaoxian;
    private TextView btnMenuJiu;
    private TextView btnMenuShouxu;
    private TextView btnMenuQimao;
    private TextView btnMenuErshou;

    public HomeMenuFragment()
    {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment; the parameters are not used.
     */
    public static HomeMenuFragment newInstance(String param1, String param2)
    {
        return new HomeMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_menu, container, false);
        // The view is passed in because the buttons are looked up in the freshly inflated layout
        // before it is returned.
        initView(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }
    /**
     * Shared by all ten buttons; the event carries only the numeric code, and eventtype stays at
     * its default 0.
     */
    private View.OnClickListener menuListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            HomeMenuEvent event = new HomeMenuEvent();
            // the menu code is stored in the view's tag
            event.eventCode = Integer.parseInt(view.getTag()+"");
            // A tag of "3" yields eventCode 3 and is posted to every subscriber on the default
            // bus; a missing tag becomes the text null, and a non-numeric tag makes parseInt throw
            // NumberFormatException before anything is posted.
            EventBus.getDefault().post(event);
        }
    };


    private void initView(View rootView)
    {
        // Each lookup expects the id to exist in fragment_home_menu; the buttons differ only in
        // their tags, not in their handling.
        btnMenuXiuli = (TextView) rootView.findViewById(R.id.btn_menu_xiuli);
        btnMenuBaoyang = (TextView) rootView.findViewById(R.id.btn_menu_baoyang);
        btnMenuMeirong = (TextView) rootView.findViewById(R.id.btn_menu_meirong);
        btnMenuXiche = (TextView) rootView.findViewById(R.id.btn_menu_xiche);
        btnMenuSuyun = (TextView) rootView.findViewById(R.id.btn_menu_suyun);
        btnMenuBaoxian = (TextView) rootView.findViewById(R.id.btn_menu_baoxian);
        btnMenuJiu = (TextView) rootView.findViewById(R.id.btn_menu_jiu);
        btnMenuShouxu = (TextView) rootView.findViewById(R.id.btn_menu_shouxu);
        btnMenuQimao = (TextView) rootView.findViewById(R.id.btn_menu_qimao);
        btnMenuErshou = (TextView) rootView.findViewById(R.id.btn_menu_ershou);

        // All buttons share menuListener, so adding a menu entry means adding a view with a
        // numeric tag and registering the same listener.
        btnMenuXiuli.setOnClickListener(menuListener);
        btnMenuBaoyang.setOnClickListener(menuListener);
        btnMenuMeirong.setOnClickListener(menuListener);
        btnMenuXiche.setOnClickListener(menuListener);
        btnMenuSuyun.setOnClickListener(menuListener);
        btnMenuBaoxian.setOnClickListener(menuListener);
        btnMenuJiu.setOnClickListener(menuListener);
        btnMenuShouxu.setOnClickListener(menuListener);
        btnMenuQimao.setOnClickListener(menuListener);
        btnMenuErshou.setOnClickListener(menuListener);


    }
}
