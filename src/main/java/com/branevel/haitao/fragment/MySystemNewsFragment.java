package com.branevel.haitao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.haitao.R;

/**
 * The system's messages to the user. Neither the app nor its server has any yet, so the list
 * stays empty and shows the empty view.
 */
public class MySystemNewsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_system_news, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView)mActivity.findViewById(R.id.main_title)).setText("系统消息");

        ListView listView = (ListView) getView().findViewById(R.id.listView3);
        listView.setEmptyView(getView().findViewById(R.id.emptyView));
    }
}
