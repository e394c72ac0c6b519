/*
 * Lists the apps that a bound AppService reports as installed, in a four-column grid of icon and
 * label, and shows a banner ad in the bottom container. The view binds to the service when it is
 * created. Only when the connection callback fires are the app list fetched, the grid built and
 * the first banner shown, so the grid stays empty until then. Tapping an app records the click for
 * that package, refreshes the adapter, then hands the package to the ad dispatcher. On each resume
 * a further banner appears only if an ad time is stored and the configured interval has passed
 * since it.
 */
package com.garredor.foo.messenger.like.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.backstage.ads.common.AdConfig;
import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.appuse.AppUsageManager;
import com.garredor.foo.messenger.like.appuse.ChatAppBean;
import com.garredor.foo.messenger.like.base.BaseFragment;
import com.garredor.foo.messenger.like.base.ItemAdapter;
import com.garredor.foo.messenger.like.service.AppService;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends BaseFragment {

    private RecyclerView appRecyclerView;
    private List<ChatAppBean> apps = new ArrayList<>();
    private ItemAdapter adapter;

    private AppService appService;
    /**
     * Kept so onDestroyView can release the same connection that onCreateView bound.
     */
    private ServiceConnection conn;
    private RelativeLayout adContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.page_app_list, container, false);
        appRecyclerView = view.findViewById(R.id.rv_app_list);
        adContainer = view.findViewById(R.id.relative_ad_5);

        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to AppService.AppBinder, so the service must return that
                // binder type from onBind or this line throws ClassCastException.
                appService = ((AppService.AppBinder) service).getService();
                // apps is replaced before setupList runs, so the adapter and the bind and click
                // callbacks, which all read this field, work on the service's list.
                apps = appService.getInstalledApps();
                setupList();
                // The first banner waits for the connection, so it appears together with the
                // filled grid.
                AdDispatcher.getInstance().showBanner(getContext(), adContainer, 0);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts AppService if it is not running. The binding is released in
        // onDestroyView, so a view made again binds once more.
        getActivity().bindService(new Intent(getActivity(), AppService.class), conn, Context.BIND_AUTO_CREATE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showNativeAd();
    }

    /**
     * Shows a banner only when a time is stored under show_native_ad_time and more than the
     * configured interval has passed since it. With an interval of 30 the limit is 30 * 1000 =
     * 30000 ms, so a time stored 20000 ms ago is skipped and one stored 31000 ms ago shows the
     * banner. Any exception from the dispatcher is caught and ignored.
     */
    private void showNativeAd() {

        SharedPreferences shareprefrences = getActivity().getSharedPreferences("native_ad", Context.MODE_PRIVATE);

        Long showtime = shareprefrences.getLong("show_native_ad_time", 0);

        // 0 is the default returned when the key is absent, so with no stored time no ad is shown.
        if (showtime == 0) {
            return;
        }

        if ((System.currentTimeMillis() - showtime) <= (Integer.valueOf(AdConfig.getNativeAdIntervalSeconds()) * 1000)) {
            return;
        }

        try {
            AdDispatcher.getInstance().showBanner(getActivity(), adContainer, 0);
        } catch (Exception e) {

        }
    }


    private void setupList() {
        appRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        appRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // bindItem reads the fragment's apps field by position, which is the same list passed to
        // the adapter here.
        adapter = new ItemAdapter(apps, R.layout.item_app_icon) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                TextView tvName = (TextView) holder.findView(R.id.tv_name);
                ImageView ivApp = (ImageView) holder.findView(R.id.iv_app);
                tvName.setText(apps.get(position).getLabel());
                ivApp.setImageDrawable(apps.get(position).getIcon());
            }
        };
        adapter.setOnItemClickListener(new ItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // pos indexes the list the adapter was built on, so the tapped cell and the
                // package name stay matched.
                String packageName = apps.get(pos).getPackageName();
                AppUsageManager.recordClick(getContext(), packageName);
                adapter.refresh();
                // Runs after the click is recorded and the adapter refreshed, so the record is
                // kept even if the dispatcher opens another screen.
                AdDispatcher.getInstance().showAdOrOpen(getContext(), 0, packageName);

            }
        });
        appRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (conn != null) {
            getActivity().unbindService(conn);
        }
    }
}
