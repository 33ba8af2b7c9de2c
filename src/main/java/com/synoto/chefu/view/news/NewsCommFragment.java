/*
 * Shows the comment page for one news item: a pull-to-refresh list of comments, a favourite
 * toggle, and an input box that posts either a comment on the item or a reply to a chosen comment.
 * setInfo must be called before the view is created, because onCreateView reads info for the
 * favourite icon and refreshData uses its ID. nowPage and hasEnd track paging. refreshData resets
 * them and replaces the adapter list. loadMoreData runs when scrolling stops on the last row, asks
 * for the next page and appends it, until an empty page sets hasEnd. Tapping a row makes commInfo
 * the reply target shown in tvCommfor, and tapping that label clears it. A successful send clears
 * the box and reloads from page 1.
 */
package com.synoto.chefu.view.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.NewsCommInfo;
import com.synoto.chefu.bean.NewsItemInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.http.callback.NewsCommListener;

import java.util.List;

/**
 * 评论信息页
 */
public class NewsCommFragment extends Fragment {

    private View rootView;
    private TextView tvCommfor;
    private Button btnSave;
    private EditText etCommcontent;
    private Button btnSendComm;
    private NewsCommAdapter commAdapter;
    private ListView lvComms;
    private View btnBack;
    private SwipeRefreshLayout srlContainer;
    /**
     * The last page requested: 1 after refreshData, raised by loadMoreData, and lowered again when
     * that request fails.
     */
    private int nowPage = 1;
    /**
     * Set when a load-more page comes back empty; only refreshData clears it.
     */
    private boolean hasEnd = false;
    private LinearLayout btnShowcomm;

    /**
     * Set by the hosting activity before the view is built; if it is null, onCreateView throws
     * when it reads getIsCollect.
     */
    NewsItemInfo info = null;

    public NewsItemInfo getInfo() {
        return info;
    }

    public void setInfo(NewsItemInfo info) {
        this.info = info;
    }

    /**
     * Ignores both arguments and returns a fragment without info, so setInfo is still required.
     */
    public static NewsCommFragment newInstance(String param1, String param2) {
        return new NewsCommFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_comm, container, false);
        initView();
        // An isCollect of 1 picks the filled icon; any other value picks the off icon.
        Drawable top = getResources().getDrawable(info.getIsCollect() == 1 ? R.mipmap.icon_love_on : R.mipmap.icon_store_favorite_off);
        btnSave.setBackground(top);
        srlContainer.setColorSchemeResources(R.color.loadingRed);
        srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A zero delay still defers refreshData to a later pass of the main looper, rather
                // than running it inside the refresh callback.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 0);
            }
        });
        commAdapter = new NewsCommAdapter(getContext());
        tvCommfor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCommfor.setVisibility(View.GONE);
                // With commInfo cleared, the next send becomes a comment on the news item instead
                // of a reply.
                commInfo = null;
            }
        });
        lvComms.setAdapter(commAdapter);
        // Page 1 loads as soon as the view exists, before the scroll listener is attached.
        refreshData();
        lvComms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen comment stays the reply target until the label is tapped or another
                // row is chosen.
                commInfo = commAdapter.getDatas().get(position);
                tvCommfor.setText("回复 " + commInfo.getNickname() + ":");
                tvCommfor.setVisibility(View.VISIBLE);
            }
        });
        lvComms.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // With 10 rows, getCount is 10, so loading starts when scrolling stops
                        // with index 9 visible. A list shorter than the screen meets this every
                        // time scrolling stops.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            CLog.d("data:到底部");
                            loadMoreData();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                CLog.d("data:" + firstVisibleItem + ";" + visibleItemCount + ";" + totalItemCount);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        etCommcontent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is handled; returning false leaves other actions to
                // their default behaviour.
                if (actionId != EditorInfo.IME_ACTION_SEND) {
                    return false;
                }
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String data = etCommcontent.getText().toString();
                    // Empty text is not sent, but the action is still consumed and the keyboard
                    // hidden.
                    if (!TextUtils.isEmpty(data)) {
                        sendComm();
                    }
                }
                return true;
            }
        });
        btnSendComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                sendComm();
            }
        });
        initData();
        initListener();
        return rootView;
    }

    private void initListener() {
        // 收藏文章
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info != null) {
                    // The local flag and icon change right away; the server's answer is only
                    // logged.
                    if (info.getIsCollect() == 1) {
                        info.setIsCollect(0);
                        CFHttp.getApi().delCollect(info.getID(), new NetUtil.HttpCallback() {
                            @Override
                            public void onHttpResult(int i, String s) {
                                CLog.d("取消收藏结果:" + s);
                            }
                        });
                    } else {
                        info.setIsCollect(1);
                        CFHttp.getApi().collectContent(info.getID(), info.getTitle(), info.getFirstImg(), 2, new NetUtil.HttpCallback() {
                            @Override
                            public void onHttpResult(int i, String s) {
                                CLog.d("收藏结果:" + s);
                            }
                        });
                    }
                    Drawable top = getResources().getDrawable(info.getIsCollect() == 1 ? R.mipmap.icon_love_on : R.mipmap.icon_store_favorite_off);
                    btnSave.setBackground(top);
                }
            }
        });
    }

    private void initData() {
    }

    private void refreshData() {
        // The spinner is set here too, so the first load and a refresh after sending also show it.
        srlContainer.setRefreshing(true);
        hasEnd = false;
        nowPage = 1;
        // The news ID goes first with 0 second; every refresh starts from page 1.
        CFHttp.getApi().getComm(info.getID(), 0, nowPage, 10, new NewsCommListener(getActivity()) {
            @Override
            public void onGetSuccess(List<NewsCommInfo> datas) {
                CLog.d("获取的评论列表:" + datas);
                // Replaces the adapter's list outright, so rows appended by loadMoreData are
                // dropped.
                commAdapter.setDatas(datas);
                notifyData();
                srlContainer.setRefreshing(false);
            }

            @Override
            public void onGetFail() {
                srlContainer.setRefreshing(false);
            }
        });
    }

    private void loadMoreData() {
        if (hasEnd) {
            srlContainer.setRefreshing(false);
        } else {
            // Raised before the request. Right after a refresh nowPage is 1, so this asks for page
            // 2.
            nowPage++;
            CFHttp.getApi().getComm(info.getID(), 0, nowPage, 10, new NewsCommListener(getActivity()) {
                @Override
                public void onGetSuccess(final List<NewsCommInfo> datas) {
                    // The result touches the adapter list and views, so it is applied on the UI
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty page marks the end, and later bottom scrolls only
                            // stop the spinner until a refresh.
                            if (datas == null || datas.size() == 0) {
                                NotifyUtil.toast(getActivity(), "没有更多数据");
                                hasEnd = true;
                            } else {
                                // Appends to the list the adapter holds, which after a refresh is
                                // the list returned by that request.
                                commAdapter.getDatas().addAll(datas);
                                commAdapter.notifyDataSetChanged();
                            }
                            srlContainer.setRefreshing(false);
                        }
                    });
                }

                @Override
                public void onGetFail() {
                    // The page was not received, so the next load-more asks for it again.
                    nowPage--;
                }
            });
        }
    }

    /**
     * The comment being replied to; null means sendComm posts on the news item itself.
     */
    NewsCommInfo commInfo = null;

    public void sendComm() {
        // A comment on the item sends the news ID first and 0 second. A reply sends 0 first and
        // the comment's ID second.
        if (commInfo == null) {
            // 评论文章
            CLog.d("评论文章:" + info);

            // The sender's nickname and avatar, read from LoginListener.getUserinfo() at send
            // time, travel with the text.
            CFHttp.getApi().replyNews(info.getID(), 0, etCommcontent.getText() + "", LoginListener.getUserinfo().getNickname(), LoginListener.getUserinfo().getHeadimg(), new NetUtil.HttpCallback() {
                @Override
                public void onHttpResult(int i, String s) {
                    CLog.d("请求结果:" + s);
                    // Only a result code of 200 clears the box and refreshes; any other code
                    // leaves the text in place for another try.
                    if (i == 200) {
                        onCommEnd();
                    }
                }
            });
        } else {
            CLog.d("回复评论:" + commInfo);
            CFHttp.getApi().replyNews(0, commInfo.getID(), etCommcontent.getText() + "", LoginListener.getUserinfo().getNickname(), LoginListener.getUserinfo().getHeadimg(), new NetUtil.HttpCallback() {
                @Override
                public void onHttpResult(int i, String s) {
                    CLog.d("请求结果:" + s);
                    if (i == 200) {
                        onCommEnd();
                    }
                }
            });
        }
    }

    private void onCommEnd() {
        // The HTTP callback may run off the main thread, so the box and list are changed through
        // runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etCommcontent.setText("");
                // Reloads from page 1 so that the new comment or reply shows up.
                refreshData();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView() {
        srlContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_container);
        lvComms = (ListView) rootView.findViewById(R.id.lv_comms);
        btnBack = rootView.findViewById(R.id.btn_back);
        btnShowcomm = (LinearLayout) rootView.findViewById(R.id.btn_showcomm);
        tvCommfor = (TextView) rootView.findViewById(R.id.tv_commfor);
        btnSendComm = (Button) rootView.findViewById(R.id.btn_sendComm);
        btnSave = (Button) rootView.findViewById(R.id.btn_save);
        etCommcontent = (EditText) rootView.findViewById(R.id.et_commcontent);
    }

    public void notifyData() {
        // Called from the refresh callback, so the adapter notification is posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commAdapter.notifyDataSetChanged();
            }
        });
    }

}
