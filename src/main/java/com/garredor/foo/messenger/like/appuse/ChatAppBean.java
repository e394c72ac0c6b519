/*
 * Holds one installed chat app's package name, label, icon and click count, built from the package
 * manager by createFromPackage. compareTo and compareByClicks put larger click counts first, and
 * AppUsageManager's sort relies on that order. Only the label and the click count go through a
 * Parcel: writeToParcel writes them in that order and the Parcel constructor reads them back in
 * the same order. After unparcelling, the package name, icon and last-used time are null.
 */
package com.garredor.foo.messenger.like.appuse;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Chat App Entity
 */
public final class ChatAppBean implements Parcelable, Comparable {
    private String packageName;
    private String label;
    private Drawable icon;
    /**
     * Boxed, so it is null until setLastUsedTime is called; nothing in this class sets it.
     */
    private Long lastUsedTime;
    private long clickCount;

    @Override
    public int compareTo(Object another) {
        // The raw Comparable takes Object, so comparing with anything that is not a ChatAppBean
        // throws ClassCastException.
        ChatAppBean app = (ChatAppBean) another;
        return this.compareByClicks(app);
    }

    /**
     * Parcelable creator
     */
    public static final Creator<ChatAppBean> CREATOR =
            new Creator<ChatAppBean>() {

                @Override
                public ChatAppBean createFromParcel(Parcel source) {
                    // Delegates to the protected Parcel constructor through createBean.
                    return createBean(source);
                }

                @Override
                public ChatAppBean[] newArray(int size) {
                    return newBeanArray(size);
                }

                public ChatAppBean createBean(Parcel source) {
                    return new ChatAppBean(source);
                }

                public ChatAppBean[] newBeanArray(int size) {
                    return new ChatAppBean[size];
                }
            };

    /**
     * Constructor For Parcelable
     *
     * @param source Parcel source
     */
    protected ChatAppBean(Parcel source) {
        // The read order must match writeToParcel, label first and click count second, or the
        // values land in the wrong fields.
        this.label = source.readString();
        this.clickCount = source.readLong();
    }

    public ChatAppBean() {
    }

    /**
     * Create ChatAppBean from package name
     *
     * @param context     place
     * @param packageName package name
     * @return ChatAppBean
     */
    public static ChatAppBean createFromPackage(final Context context,
                                                String packageName) {
        // If the package lookup throws NameNotFoundException, this bean is still returned, with
        // packageName, label and icon left null and the count at 0.
        ChatAppBean appBean = new ChatAppBean();

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageName, 0);
            // loadLabel returns a CharSequence, and String.valueOf turns it into the stored label.
            appBean.label = String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager));
            appBean.icon = packageInfo.applicationInfo.loadIcon(packageManager);
            appBean.clickCount = 0;
            appBean.packageName = packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appBean;
    }

    /**
     * Get package name
     *
     * @return packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Set packageName
     *
     * @param packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Get label
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set label
     *
     * @param label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Get icon
     *
     * @return icon
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Set icon
     *
     * @param icon
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Get clickCount
     *
     * @return click count
     */
    public long getClickCount() {
        return clickCount;
    }

    /**
     * Set clickCount
     *
     * @param clickCount
     */
    public void setClickCount(long clickCount) {
        this.clickCount = clickCount;
    }

    public Long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(Long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must also be read at the same position in the Parcel constructor.
        dest.writeString(this.label);
        dest.writeLong(this.clickCount);
    }

    public int compareByClicks(ChatAppBean another) {
        // Reversed comparison. For 2 clicks against 5 it returns 1, so this bean sorts after the
        // other one; 5 against 2 gives -1, and equal counts give 0.
        return clickCount < another.clickCount ? 1 : (
                clickCount == another.clickCount ? 0 : -1
        );
    }
}
