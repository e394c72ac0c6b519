/*
 * Binds to AppService when the view is created; once connected it copies the recent apps and shows
 * their summed click count, a pie with one part per app and a list of the apps. Nothing is shown
 * until the connection arrives, and the ServiceConnection is kept so onDestroy can unbind it.
 */
package com.garredor.foo.messenger.like.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.appuse.ChatAppBean;
import com.garredor.foo.messenger.like.base.BaseFragment;
import com.garredor.foo.messenger.like.base.ItemAdapter;
import com.garredor.foo.messenger.like.service.AppService;
import com.garredor.foo.messenger.like.widget.NecessaryPieView;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics tab: the total of clicks, the pie of clicks per app and the clicked apps with their
 * counts, from AppService.getRecentApps once the service is bound.
 */
public class StatisticFragment extends BaseFragment {

    private TextView countText;
    private NecessaryPieView pieView;
    private RecyclerView appsRecycler;
    private List<ChatAppBean> apps = new ArrayList<>();
    private ServiceConnection conn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_statistic, container, false);
        countText = view.findViewById(R.id.tv_click_count);
        pieView = view.findViewById(R.id.pv_content);
        appsRecycler = view.findViewById(R.id.rv_click_apps);

        // onServiceDisconnected does nothing, so the last figures stay on screen.
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The direct cast needs the service's own AppBinder, which it only gets when the
                // service runs in this process.
                apps = ((AppService.AppBinder) service).getService().getRecentApps();
                showStatistics();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; the result comes later through
        // onServiceConnected.
        getActivity().bindService(new Intent(getActivity(), AppService.class), conn, Context.BIND_AUTO_CREATE);
        return view;
    }

    private void showStatistics() {
        long total = 0;
        // parts keeps the order of apps, so pie part i and list row i are the same app. Example:
        // counts 3, 5 and 2 give parts {3, 5, 2} and a total of 10.
        long[] parts = new long[apps.size()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = apps.get(i).getClickCount();
            total += parts[i];
        }
        countText.setText(String.valueOf(total));
        pieView.setParts(parts);
        appsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter over the current apps list is set on every connection.
        appsRecycler.setAdapter(new ItemAdapter(apps, R.layout.item_app_click) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                ChatAppBean app = apps.get(position);
                ((ImageView) holder.findView(R.id.iv_app)).setImageDrawable(app.getIcon());
                ((TextView) holder.findView(R.id.tv_name)).setText(app.getLabel());
                ((TextView) holder.findView(R.id.tv_count)).setText(app.getClickCount() + " x");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // conn is set only once onCreateView has run, so a fragment destroyed before that skips
        // unbinding.
        if (conn != null) {
            getActivity().unbindService(conn);
        }
    }
}
