/*
 * Shows the signed-in user's profile (avatar, nickname and birthday) and opens the rename and
 * address screens. onCreateView inflates the layout, binds the views, fills them from the user
 * cached in LoginListener, then wires the click handlers. onResume refetches the user through
 * updateData, whose success path runs initData again, so the views follow the cache. A birthday
 * pick sends the profile through saveEdit, and onSelectPhoto uploads a picture the same way. Both
 * read the reply as JSON, where code 1 means success and msg carries the error text.
 */
package com.synoto.chefu.view.mine;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.util.CLog;
import com.dortafen.util.PhoneUtil;
import com.dortafen.util.image.ImageLoaderConfig;
import com.dortafen.util.net.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.R;
import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.http.CFHttp;
import com.synoto.chefu.http.callback.LoginListener;
import com.synoto.chefu.view.UserAddrListActivity;
import com.wildma.pictureselector.PictureSelector;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoFragment extends Fragment {
    private View rootView;

    private LinearLayout btnSwitchicon;
    private ImageView ivUsericon;
    private LinearLayout btnChangename;
    private TextView tvNickname;
    private LinearLayout btnBirthday;
    private TextView tvBirthday;
    private LinearLayout btnAddr;

    public MineInfoFragment() {
        // Required empty public constructor
    }

    public static MineInfoFragment newInstance() {
        return new MineInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching, because the fragment system adds it to the
        // container. initView must run before initData and initListener, since both use the fields
        // it sets.
        rootView = inflater.inflate(R.layout.fragment_mineinfo, container, false);
        initView();
        initData();
        initListener();
        return rootView;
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
        btnSwitchicon = (LinearLayout) rootView.findViewById(R.id.btn_switchicon);
        ivUsericon = (ImageView) rootView.findViewById(R.id.iv_usericon);
        btnChangename = (LinearLayout) rootView.findViewById(R.id.btn_changename);
        tvNickname = (TextView) rootView.findViewById(R.id.tv_nickname);
        btnBirthday = (LinearLayout) rootView.findViewById(R.id.btn_birthday);
        tvBirthday = (TextView) rootView.findViewById(R.id.tv_birthday);
        btnAddr = (LinearLayout) rootView.findViewById(R.id.btn_addr);

        // The two text views only display values. Changes come through the row click handlers and
        // the screens they open.
        tvBirthday.setEnabled(false);
        tvNickname.setEnabled(false);
    }

    public void edit() {
    }

    public void saveEdit() {
        tvBirthday.setEnabled(false);
        tvNickname.setEnabled(false);

        // The request carries the shown nickname, the sex taken from the cached user, and the
        // birthday exactly as displayed, e.g. "1990-3-7".
        CFHttp.getApi().updateUserInfo(tvNickname.getText().toString(), LoginListener.getUserinfo().getSex(), tvBirthday.getText().toString(), new NetUtil.HttpCallback() {
            @Override
            public void onHttpResult(int resultCode, String data) {
                // Any HTTP status other than 200 ends here silently, with no toast and no refresh.
                if (resultCode == 200) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // On code 1 the user is refetched through updateData, so both the cache
                        // and the views pick up the stored values.
                        if (json.getInt("code") == 1) {
                            NotifyUtil.toast(getContext(), "修改成功");
                            updateData();
                        } else {
                            NotifyUtil.toast(getContext(), json.optString("msg", "请求错误"));
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or has no integer "code", lands here and shows
                        // the generic error toast.
                        e.printStackTrace();
                        NotifyUtil.toast(getContext(), "请求错误");
                    }
                }
            }
        });
    }

    public void cancelEdit() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume makes a nickname changed in RenameActivity appear when the
        // user returns here.
        updateData();
    }

    private void initData() {
        // With no cached user the views keep whatever they showed before. A user with no nickname
        // or birthday shows an empty one, which saveEdit sends back as "".
        if (LoginListener.getUserinfo() != null) {
            UserInfo user = LoginListener.getUserinfo();

            ImageLoader.getInstance().displayImage(LoginListener.getUserinfo().getHeadimg(), ivUsericon,
                    ImageLoaderConfig.getUserIconConfig(getContext()));
            tvNickname.setText(user.getNickname() == null ? "" : user.getNickname());
            tvBirthday.setText(user.getBirthday() == null ? "" : user.getBirthday());
        }
    }

    private void initListener() {
        btnSwitchicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selector is created with the host activity and request code 21, so its
                // result is delivered to that activity rather than to this fragment.
                PictureSelector.create(getActivity(), 21).selectPicture(true, 200, 200, 1, 1);
            }
        });
        btnAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), UserAddrListActivity.class));
            }
        });
        btnChangename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), RenameActivity.class));
            }
        });
        btnBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1, and nothing is zero-padded: 7
                        // March 1990 becomes "1990-3-7".
                        tvBirthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        // The new date is saved as soon as it is picked; there is no separate
                        // confirm step.
                        saveEdit();
                    }
                };

                Date nowDate = new Date(System.currentTimeMillis());
                CLog.d("csl_debug", "日期:" + nowDate);
                // The dialog opens on today's date from Calendar, not on the stored birthday.
                // nowDate is only logged.
                Calendar ca = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        dateSetListener,
                        ca.get(Calendar.YEAR),
                        ca.get(Calendar.MONTH),
                        ca.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
    }

    public void onSelectPhoto(String picPath) {
        // If the file can't be decoded into a bitmap, nothing is sent and no message is shown.
        Bitmap pic = PhoneUtil.getBitmapFromFile(picPath);
        if (pic != null) {
            String picBase = PhoneUtil.Bitmap2StrByBase64(pic);
            // The bitmap is recycled right after encoding, because only the Base64 string is
            // needed for the upload.
            pic.recycle();
            CFHttp.getApi().updateUserIcon(picBase, "jpg", new NetUtil.HttpCallback() {
                @Override
                public void onHttpResult(int resultCode, String data) {
                    if (resultCode == 200) {
                        try {
                            JSONObject json = new JSONObject(data);
                            if (json.getInt("code") == 1) {
                                NotifyUtil.toast(getContext(), "修改成功");
                                updateData();
                            } else {
                                NotifyUtil.toast(getContext(), json.optString("msg", "请求错误"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            NotifyUtil.toast(getContext(), "请求错误");
                        }
                    }
                }
            });
        }
    }

    private void updateData() {
        // The request uses the cached user's token. On success initData runs again and reads
        // LoginListener.getUserinfo() to refill the views.
        CFHttp.getApi().getUserInfo(LoginListener.getUserinfo().getToken(), new LoginListener(getContext()) {
            @Override
            public void onLoginSuccess() {
                initData();
            }

            @Override
            public void onLoginFail() {
                // A failed refetch is only logged, and the views keep their previous values.
                CLog.d("自动登录失败");
            }

            @Override
            public void onNeedRegist(String phone) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
