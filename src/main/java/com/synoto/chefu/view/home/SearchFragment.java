/*
 * Shows a full-screen search dialog that keeps a per-key search history and can list hot tags.
 * showSearch sets the listener, commits the show transaction, and then sets the history key and
 * hot tags. Commit only schedules the transaction, so the view code still sees those values.
 * History is one comma-joined string in the default SharedPreferences under "search_" plus
 * searchTag. initView turns it into tags, beginSearch appends new keywords, and the clear button
 * empties it. onSaveInstanceState keeps the key and hot tags across recreation, but not the
 * listener.
 */
package com.synoto.chefu.view.home;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.synoto.chefu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchFragment extends DialogFragment {
    private View rootView;
    private EditText etContent;
    private TextView btnCancel;
    private TextView btnClear;
    private TagContainerLayout tgTags;
    private String searchHistory;
    private TextView btnSearch;
    private TagContainerLayout tgHottags;
    private LinearLayout viewHot;
    /**
     * Receives onSearch and onCancel; it is not saved with the instance state, so it is null after
     * the system recreates the dialog.
     */
    private SearchListener listener;
    public SearchListener getListener() {
        return listener;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public static final SearchFragment showSearch(FragmentActivity activity,String tag, List<String> hotTags,SearchListener listener) {
        SearchFragment dialog = new SearchFragment();
        dialog.setListener(listener);

        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // show commits the transaction without running it immediately, so the two assignments
        // below still happen before onCreateView reads them.
        dialog.show(ft, tag);

        dialog.searchTag=tag;
        dialog.hotTags=hotTags;
        return dialog;
    }
    /**
     * An empty tag gives the preferences key "search_", so callers that pass no tag share one
     * history.
     */
    private String searchTag="";
    private List<String> hotTags=null;
    public SearchFragment() { }
    public static SearchFragment newInstance(String param1, String param2) {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a Holo Light theme without an action bar, so the dialog fills the screen instead of
        // floating.
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Holo_Light_NoActionBar);
        // Recreated by the system (rotation, process restore): the history key and hot tags come
        // back from the saved state. The caller's listener cannot, so it stays null.
        if (savedInstanceState != null) {
            searchTag = savedInstanceState.getString("searchTag", "");
            hotTags = savedInstanceState.getStringArrayList("hotTags");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchTag", searchTag);
        // putStringArrayList requires an ArrayList, so the List is copied; null is stored as null
        // and restores to null.
        outState.putStringArrayList("hotTags", hotTags == null ? null : new ArrayList<String>(hotTags));
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getDialog().getWindow().setWindowAnimations(R.style.anim_searchdialog);
        rootView = inflater.inflate(R.layout.dialog_search, container, false);
        initView();
        return rootView;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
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
        etContent = (EditText) rootView.findViewById(R.id.et_content);
        btnCancel = (TextView) rootView.findViewById(R.id.btn_cancel);
        btnClear = (TextView) rootView.findViewById(R.id.btn_clear);
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               boolean handled=false;
                // Only the keyboard's search action is handled; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    // 先隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    beginSearch();
                    handled=true;
                }
                return handled;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A dialog recreated by the system has no listener and only closes.
               if (listener != null) {
                   listener.onCancel();
               }
                dismiss();
            }
        });
        tgTags = (TagContainerLayout) rootView.findViewById(R.id.tg_tags);
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Stored history has a leading comma because beginSearch always prepends one. For example,
        // ",oil,tyre" splits into "", "oil" and "tyre", and the empty piece is skipped.
        searchHistory=pre.getString("search_"+searchTag,"");
        for (String i : searchHistory.split(",")){
            if(!TextUtils.isEmpty(i)){
                tgTags.addTag(i);
            }
        }
        tgTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Tapping a history tag only fills the input field; the user still has to start
                // the search.
                etContent.setText(""+text);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }
        });
        btnSearch = (TextView) rootView.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               beginSearch();
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getContext());
                // commit writes synchronously, and only the history under this dialog's key is
                // cleared, along with its displayed tags.
                pre.edit().putString("search_"+searchTag,"").commit();
                tgTags.removeAllTags();
            }
        });
        tgHottags = (TagContainerLayout) rootView.findViewById(R.id.tg_hottags);
        viewHot = (LinearLayout) rootView.findViewById(R.id.view_hot);
        // The hot-tag section is shown whenever the list is non-null, including when it is empty.
        if (hotTags!=null){
            tgHottags.setTags(hotTags);
            viewHot.setVisibility(View.VISIBLE);
            tgHottags.setVisibility(View.VISIBLE);
        }else{
            viewHot.setVisibility(View.GONE);
            tgHottags.setVisibility(View.GONE);
        }
    }
    private void beginSearch(){
        String data = etContent.getText().toString();
        // The listener gets the text even when it is empty and before history is saved. A dialog
        // recreated by the system has none.
        if (listener != null) {
            listener.onSearch(data);
        }
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getContext());
        // History is re-read from preferences, not taken from the field, so the stored value is
        // what gets extended.
        searchHistory=pre.getString("search_"+searchTag,"");
        // The duplicate check is a substring test on the joined string. With ",oil,tyre" stored,
        // "tyre" is not added again and "oi" is also skipped, while "brake" becomes
        // ",oil,tyre,brake".
        if (!TextUtils.isEmpty(data)
                &&!searchHistory.contains(data)){
            searchHistory=searchHistory+","+data;
            pre.edit().putString("search_"+searchTag,searchHistory).commit();
        }
        // The dialog closes after every search, including an empty one.
        dismiss();
    }
    /**
     * Callback from the dialog to its creator. onCancel fires on the cancel button, and onSearch
     * receives the raw field text before the dialog closes.
     */
    public interface SearchListener{
        void onCancel();
        void onSearch(String keyword);
    }
}
