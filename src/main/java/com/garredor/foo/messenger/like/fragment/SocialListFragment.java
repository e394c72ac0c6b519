/*
 * Shows a fixed grid of web sites, each an icon and a name, and opens the tapped site's address in
 * WebAppActicity. Three arrays are matched by index: siteNames, siteUrls and the drawable ids
 * built in buildItems. Entry i of each describes the same site, and grid position i opens
 * siteUrls[i]. onCreateView builds the grid and shows a banner in the ad container at once. Each
 * resume shows another banner only when a stored ad time exists and the configured interval has
 * passed since it.
 */
package com.garredor.foo.messenger.like.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.library.moudles.necessary.backstage.ads.BannerAdManager;
import com.library.moudles.necessary.backstage.ads.common.AdConfig;
import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.base.BaseFragment;
import com.garredor.foo.messenger.like.ui.WebAppActicity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialListFragment extends BaseFragment {

    GridView gridView;
    private List<Map<String, Object>> items = new ArrayList<>();
    private SimpleAdapter adapter;

    /**
     * Index i here must match index i in siteUrls and in the ids array of buildItems. All three
     * hold 48 entries, so adding or moving a site means editing all three at the same position.
     */
    String[] siteNames = {"Facebook", "Twitter", "Instagram", "Snapchat", "Dailymotion", "VK", "Pinterest", "Outlook", "Gmail", "Quora", "Yahoo Messenger", "Aol", "Yandex mail", "Vine", "Badoo", "Flickr", "9gag", "Google+", "Zoosk", "Vimeo", "Linkedin", "Flipboard", "Topface", "My space", "Mocospace", "Tumblr", "Reddit", "Mail.ru", "Plenty of fish", "Buzzfeed", "Weheartit", "Yelp", "Soundcloud", "Fandango", "Cyworld", "Digg", "Classmates", "Matchandtalk", "Meetme", "Last.fm", "Twoo", "Box", "Ok", "Wayn", "Slack", "Netflix", "Medium", "Meetup",};

    /**
     * Looked up by grid position in the click listener, so the order must follow siteNames.
     */
    String[] siteUrls = {
            "https://www.facebook.com/",
            "https://twitter.com/login",
            "https://www.instagram.com/?hl=en",
            "https://accounts.snapchat.com/accounts/login",
            "http://www.dailymotion.com",
            "https://vk.com/",
            "https://in.pinterest.com/",
            "https://outlook.live.com/owa/",
            "https://mail.google.com/mail/u/0/",
            "https://www.quora.com/",
            "https://messenger.yahoo.com/",
            "http://www.aol.in/",
            "https://mail.yandex.com/",
            "https://vine.co/",
            "https://badoo.com/",
            "https://www.flickr.com/",
            "http://9gag.com/",
            "https://plus.google.com/",
            "https://www.zoosk.com/",
            "https://vimeo.com/",
            "https://in.linkedin.com/",
            "https://flipboard.com/",
            "https://topface.com/",
            "https://myspace.com/signin",
            "http://www.mocospace.com/",
            "https://www.tumblr.com/",
            "https://www.reddit.com/",
            "https://mail.ru/",
            "http://www.pof.com/",
            "https://www.buzzfeed.com/?country=in",
            "http://weheartit.com/",
            "https://www.yelp.com/sf",
            "https://soundcloud.com/",
            "http://www.fandango.com/",
            "http://www.cyworld.com/cymain/?f=cymain",
            "http://digg.com/",
            "http://www.classmates.com/",
            "https://www.matchandtalk.com/en/",
            "https://www.meetme.com/",
            "https://www.last.fm/",
            "https://www.twoo.com/",
            "https://www.box.com/home",
            "https://ok.ru/",
            "http://www2.wayn.com/",
            "https://slack.com/",
            "https://www.netflix.com/in/",
            "https://medium.com/",
            "https://www.meetup.com/"
    };
    RelativeLayout freeView;
    private RelativeLayout adContainer;

    @Override
    public void onResume() {
        super.onResume();
        showNativeAd();
    }

    /**
     * Skips the banner unless a time is stored under show_native_ad_time and the elapsed
     * milliseconds exceed the interval seconds times 1000. With an interval of 60, a time stored
     * 45000 ms ago is skipped because 45000 <= 60000. The banner goes through BannerAdManager, and
     * any exception it throws is swallowed.
     */
    private void showNativeAd() {

        SharedPreferences shareprefrences = getActivity().getSharedPreferences("native_ad", Context.MODE_PRIVATE);

        Long showtime = shareprefrences.getLong("show_native_ad_time", 0);

        // getLong returns 0 when the key is missing, which counts as no recorded time.
        if (showtime == 0) {
            return;
        }


        if ((System.currentTimeMillis() - showtime) <= (Integer.valueOf(AdConfig.getNativeAdIntervalSeconds()) * 1000)) {
            return;
        }

        try {
            BannerAdManager.getInstance().showBanner(getContext(), adContainer);
        } catch (Exception e) {

        }
    }


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public SocialListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.free_main, container, false);

        adContainer = view.findViewById(R.id.relative_ad_8);
        freeView = view.findViewById(R.id.freeview);
        gridView = view.findViewById(R.id.gv);
        // Called only after gridView and adContainer are found, since setupGrid uses both.
        setupGrid();

        return view;
    }

    private void setupGrid() {
        // Must run before the adapter is created, because buildItems assigns a new list to items
        // and the adapter keeps whatever list it is given.
        buildItems();
        BannerAdManager.getInstance().showBanner(getContext(), adContainer);
        // Each map key pairs with the view id at the same index, so "image" fills R.id.iv and
        // "text" fills R.id.tv in every grid_view cell. SimpleAdapter treats an Integer bound to
        // an ImageView as a drawable resource id.
        String names[] = {"image", "text"};
        int[] des = {R.id.iv, R.id.tv};
        adapter = new SimpleAdapter(getContext(), items, R.layout.grid_view,
                names, des);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), WebAppActicity.class);
                // The URL travels under the extra key "name". position is the grid index, which
                // equals the index into siteUrls because items were built in array order.
                intent.putExtra("name", siteUrls[position]);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Builds one map per site, holding its drawable id and name in array order, so the grid lists
     * the sites in the same order as siteNames.
     */
    public void buildItems() {

        int ids[] = {
                R.drawable.t,
                R.drawable.aj,
                R.drawable.z,
                R.drawable.ae,
                R.drawable.r,
                R.drawable.am,
                R.drawable.a9,
                R.drawable.a7,
                R.drawable.x,
                R.drawable.ab,
                R.drawable.ao,
                R.drawable.l,
                R.drawable.ap,
                R.drawable.al,
                R.drawable.m,
                R.drawable.v,
                R.drawable.j,
                R.drawable.y,
                R.drawable.ar,
                R.drawable.ak,
                R.drawable.a1,
                R.drawable.w,
                R.drawable.ah,
                R.drawable.a5,
                R.drawable.ai,
                R.drawable.ac,
                R.drawable.a2,
                R.drawable.k,
                R.drawable.o,
                R.drawable.an,
                R.drawable.aq,
                R.drawable.af,
                R.drawable.u,
                R.drawable.q,
                R.drawable.q,
                R.drawable.s,
                R.drawable.p,
                R.drawable.h,
                R.drawable.a8,
                R.drawable.a0,
                R.drawable.a_,
                R.drawable.n,
                R.drawable.aa,
                R.drawable.i,
                R.drawable.ad1,
                R.drawable.a6,
                R.drawable.a3,
                R.drawable.a4
        };
        // names is sized from siteNames but filled for ids.length entries, so ids must not be
        // longer than siteNames or the copy throws ArrayIndexOutOfBoundsException.
        String[] names = new String[siteNames.length];

        for (int i = 0; i < ids.length; i ++) {
            names[i] = siteNames[i];
        }

        // A fresh list each time, so calling buildItems again does not append a second set of
        // entries to the old one.
        items = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) { // 设置图片和文字
            Map<String, Object> item = new HashMap<>();
            item.put("image", ids[i]);
            item.put("text", names[i]);
            items.add(item);
        }
    }
}
