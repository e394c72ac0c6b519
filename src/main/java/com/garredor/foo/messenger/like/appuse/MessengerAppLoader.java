/*
 * Finds which apps from a fixed list of messaging package names are installed, and builds a
 * ChatAppBean for each one. loadChatApps runs the lookup on a new thread and posts the result to
 * the Handler this object created, so the listener is called on that Handler's thread.
 * findChatApps does the same lookup synchronously. An app counts as installed when the package
 * manager can return its PackageInfo; a NameNotFoundException means it is not installed.
 */
package com.garredor.foo.messenger.like.appuse;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class MessengerAppLoader implements ChatAppLoader {

    /**
     * The candidates are checked in this order, and the result keeps that order, so adding a
     * messenger means adding its package name here.
     */
    private static final String[] messengerPackages = {
            "com.google.android.apps.fireball",
            "im.allo",
            "com.google.android.apps.tachyon",
            "om.glidetalk.glideapp",
            "com.android.mms",
            "com.android.email",
            "com.android.sms",
            "com.sec.chaton",
            "com.google.android.gm",
            "com.jb.gosms",
            "com.jb.gosms.aemoji",
            "com.jb.gosmspro.theme.go",
            "com.jb.gosms.plugin.gochat",
            "com.google.android.talk",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.google.android.apps.messaging",
            "com.whatsapp",
            "com.aleskovacic.messenger",
            "org.telegram.messenger",
            "com.snapchat.android",
            "com.woow.talk",
            "com.bsb.hike",
            "com.imo.android.imoim",
            "com.kakao.talk",
            "jp.naver.line.android",
            "com.yahoo.mobile.client.android.im",
            "com.nimbuzz",
            "kik.android",
            "com.instanza.baba",
            "com.sgiggle.production",
            "com.icq.mobile.client",
            "ru.mail",
            "org.telegram.messenger.erick",
            "com.bbm",
            "com.skype.raider",
            "com.viber.voip",
            "com.tencent.mm",
            "com.igg.android.linkmessenger",
            "com.calea.echo",
            "org.thoughtcrime.securesms",
            "com.truecaller.messenger",
            "ironroad.vms",
            "org.telegram.plus",
            "com.xiaomi.channel",
            "org.kontalk",
            "com.gmessenger.gmessenger",
            "com.invi.android",
            "org.getgemsmessenger.app",
            "com.halici.pyramid",
            "com.smartvia.match_chn",
            "ms.blabber.messenger",
            "de.shapeservices.impluslite",
            "com.clipdis.clipdisformessenger",
            "com.vapc.squre",
            "com.upwork.android",
            "dev.de.dpag.simsme",
            "com.path.paperboy",
            "im.fsn.messenger",
            "com.ansa.messenger",
            "com.reelmessenger",
            "com.turkcell.bip",
            "kr.co.tictocplus",
            "com.learnanything.classmessenger",
            "com.keechat.client",
            "com.appredeem.smugchat",
            "ch.threema.app",
            "com.invi.messenger",
            "com.viettel.mocha.app",
            "com.vipole.client",
            "com.zohib.android",
            "org.apache.android.xmpp",
            "com.me.xapp.product.xface",
            "com.hipchat",
            "com.getflow.messengeree",
            "com.fourtalk.im",
            "com.abewy.android.apps.klyph.messenger",
            "com.liquable.nemo",
            "sg.bigo",
            "lifeisbetteron.com",
            "com.jott.android.jottmessenger",
            "com.unearby.sayhi",
            "com.myyearbook.m",
            "com.jnj.mocospace.android",
            "net.lovoo.android",
            "com.badoo.mobile",
            "com.voyager.babble",
            "im.dasher",
            "com.gowiper.android",
            "com.moez.QKSMS",
            "com.hejjo.app",
            "com.omtech.uandme",
            "com.cyberlink.U",
            "ru.st1ng.vk",
            "com.chikka.gero",
            "com.textmeinc.textme",
            "free.text.sms",
            "com.mplusapp",
            "com.palringo.android",
            "co.inbox.messenger",
            "com.glidetalk.glideapp",
            "com.rounds.android",
            "com.catfiz",
            "air.com.bilye.b_messenger_lite",
            "com.voxofon",
            "com.oovoo",
            "com.tuenti.messenger",
            "com.litebig.messenger",
            "mic.messenger.im",
            "com.rokoroku.lolmessengerv2",
            "com.azarlive.android",
            "com.beetalk",
            "com.minus.android",
            "com.chopchat.mobile",
            "com.tencent.mobileqqi",
            "com.alibaba.android.rimet",
            "com.hellochat.android",
            "com.tencent.tim",
    };

    /**
     * new Handler() binds to the Looper of the thread that constructs this loader, so the loader
     * must be created on a thread that has a Looper, normally the main thread, and results are
     * delivered there.
     */
    private Handler mainHandler = new Handler();

    public void loadChatApps(Context context, final OnAppsLoadedListener listener) {
        // A weak reference, so the background thread does not keep an activity alive until it
        // starts the lookup.
        final WeakReference<Context> weakContext = new WeakReference<Context>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so the package-manager queries for every listed name
                // happen off the Handler's thread.
                final LinkedList<ChatAppBean> apps = findChatApps(weakContext.get());
                //回到主线程
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the Handler's thread, so the listener can update views when the
                        // loader was created on the main thread.
                        listener.onAppsLoaded(apps);
                    }
                });
            }
        }).start();
    }

    /**
     * The lookup itself, on the calling thread: the installed chat apps in the order above.
     */
    public static LinkedList<ChatAppBean> findChatApps(Context context) {
        LinkedList<ChatAppBean> apps = new LinkedList<>();
        for (String packageName : messengerPackages) {
            if (isInstalled(context, packageName)) {
                // Each installed app costs a second package-manager query, because
                // createFromPackage looks the package up again to load the label and icon.
                apps.add(ChatAppBean.createFromPackage(context, packageName));
            }
        }
        return apps;
    }

    /**
     * Is package installed
     *
     * @param context     place
     * @param packageName package name
     * @return true if installed
     */
    private static boolean isInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A name the package manager cannot resolve leaves packageInfo null and counts as not
        // installed.
        return packageInfo != null;
    }
}
