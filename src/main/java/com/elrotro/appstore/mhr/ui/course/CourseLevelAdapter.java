/*
 * A RecyclerView adapter that flattens a class response into week header rows and lesson rows,
 * followed by two blank rows. setData builds the flat item list and stores the response.
 * getItemViewType maps each position to a layout that createHolder inflates and bindHolder fills.
 * Lesson taps go through onItemClick, which logs a tracking event and then checks class
 * membership, lock state and metered network before it opens the course player. setData must run
 * before any lesson row is bound or tapped at level 0, because both steps read classInfo. The
 * static wifiConfirmed flag is shared by every instance.
 */
package com.elrotro.appstore.mhr.ui.course;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.ClassInfoBean;
import com.elrotro.appstore.mhr.net.bean.ClassResponseInfoBean;
import com.elrotro.appstore.mhr.net.bean.WeekInfoBean;
import com.elrotro.appstore.mhr.ui.BaseActivity;
import com.elrotro.appstore.mhr.ui.dialog.UpgradeDialogFragment;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseLevelAdapter extends RecyclerView.Adapter<CourseLevelAdapter.CourseLevelHolder> {

    /**
     * Raw week list from the last setData call. Rendering uses items instead.
     */
    public List<WeekInfoBean> weekList;
    /**
     * Holds WeekInfoBean headers and ClassInfoBean lessons in display order, so an adapter
     * position indexes it directly.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    private WeakReference<Activity> activityRef;
    private final int level;
    /**
     * Static, so once the user accepts mobile data in one adapter, later taps in any adapter skip
     * the metered-network dialog.
     */
    private static boolean wifiConfirmed;
    /**
     * Set by setData. When level is 0, its joinClass decides whether lesson buttons become the
     * add-teacher action.
     */
    private ClassResponseInfoBean classInfo;

    /**
     * Header and blank rows inflate a layout whose root is the text view itself. Lesson rows look
     * up their child views, so only the matching set of fields is non-null.
     */
    public class CourseLevelHolder extends RecyclerView.ViewHolder {

        AppCompatTextView titleView;
        SimpleDraweeView coverView;
        AppCompatTextView nameView;
        AppCompatTextView infoView;
        AppCompatImageButton actionButton;
        AppCompatTextView numView;
        AppCompatImageView todayFlag;
        AppCompatImageView freshFlag;

        public CourseLevelHolder(View itemView) {
            super(itemView);
            if (itemView instanceof AppCompatTextView) {
                titleView = (AppCompatTextView) itemView;
            } else {
                coverView = itemView.findViewById(R.id.CourseCover);
                nameView = itemView.findViewById(R.id.CourseName);
                infoView = itemView.findViewById(R.id.CourseInfo);
                actionButton = itemView.findViewById(R.id.CourseButton);
                numView = itemView.findViewById(R.id.CourseNums);
                todayFlag = itemView.findViewById(R.id.TodayFlagImage);
                freshFlag = itemView.findViewById(R.id.FreshLessonsFlag);
            }
        }
    }

    public CourseLevelAdapter(Activity activityRef, int level) {
        this.activityRef = new WeakReference<Activity>(activityRef);
        this.level = level;
    }

    /**
     * Types 0 and 2 share the title layout, and the blank footer rows reuse it with empty text.
     */
    public CourseLevelHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new CourseLevelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_course_list_title, parent, false));
        } else if (1 == viewType){
            return new CourseLevelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_course_item, parent, false));
        } else {
            return new CourseLevelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_course_list_title, parent, false));
        }
    }

    public void bindHolder(CourseLevelHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            final WeekInfoBean info = (WeekInfoBean) items.get(position);
            holder.titleView.setText(info.title);
        } else if (1 == getItemViewType(position)) {
            final ClassInfoBean info = (ClassInfoBean) items.get(position);
            //未付费且标记为free时，状态改为不可阅读（state = 0）
            info.state = (1 == info.isPay || !info.free) ? info.state : 0;
            int v = info.isFreshLessons ? View.VISIBLE : View.GONE;
            holder.freshFlag.setVisibility(v);
            // Numbering assumes five lessons per week and wraps every 20. Week 3 day 4 gives 14,
            // so it shows lesson 14. Week 4 day 5 gives 20, so n is 0 and it shows 20. Week 5 day
            // 1 gives 21, so it shows 1.
            final int ds = (info.week - 1) * 5 + info.day;
            final int n = ds % 20;

            if (TextUtils.isEmpty(info.className)){
                info.className = info.title;
            }

            // The formatted name is cached on the bean and built only once. Fresh lessons get the
            // tasting-lesson prefix unless the name already has it. A fresh lesson with an empty
            // name keeps an empty format.
            if (TextUtils.isEmpty(info.classNameFormat)) {
                if (!info.isFreshLessons){
                    info.classNameFormat = String.format("第%d课  %s", n != 0 ? n : 20, info.className);
                } else if (!TextUtils.isEmpty(info.className)) {
                    if (info.className.contains("尝鲜课")){
                        info.classNameFormat = info.className;
                    }else {
                        info.classNameFormat = String.format("尝鲜课  %s", info.className);
                    }
                }
            }
            holder.nameView.setText(info.classNameFormat);
            holder.coverView.setImageURI(info.imgUrl);
            holder.infoView.setText(info.description);
            holder.numView.setText("" + info.readNum);
            // Wrapped as a Runnable so it can run either at once or later from the Wi-Fi
            // confirmation dialog.
            final Runnable openAction = () -> openCoursePlay(info);
            holder.actionButton.setOnClickListener(v1 -> onItemClick(info, openAction, v1));
            // Tapping anywhere on the row behaves like tapping the action button.
            holder.itemView.setOnClickListener(v1 -> clickItemView(holder, v1));
            holder.todayFlag.setClickable(false);
            holder.todayFlag.setVisibility(info.currentDay ? View.VISIBLE : View.GONE);
            // Only states 0 to 4 set a background. Any other value leaves whatever background the
            // recycled view had before.
            switch (info.state) {
                case 0:
                    holder.actionButton.setBackgroundResource(R.drawable.button_unopen);
                    break;
                case 1:
                    holder.actionButton.setBackgroundResource(R.drawable.button_reading);
                    break;
                case 2:
                    holder.actionButton.setBackgroundResource(R.drawable.button_refer_not);
                    break;
                case 3:
                    holder.actionButton.setBackgroundResource(R.drawable.button_markread);
                    break;
                case 4:
                    holder.actionButton.setBackgroundResource(R.drawable.button_for_reading);
                    break;
            }

            // 未加入班级时显示添加老师按钮
            if(level == 0 && classInfo.joinClass==false){
                // Replaces the state background on top-level lists when the user has not joined
                // the class, matching the early return in onItemClick.
                holder.actionButton.setBackgroundResource(R.drawable.button_add_teacher);
            }

        } else {
            // Clears text left over from a recycled header view.
            holder.titleView.setText(null);
        }
    }

    /**
     * Appends clzId and lessions as query parameters to the lesson's resource URL. Any exception
     * thrown while parsing or launching is shown as a toast instead of crashing.
     */
    private void openCoursePlay(ClassInfoBean info) {
        try {
            Activity activity = activityRef.get();
            if (activity != null) {
                CoursePlayActivity.startCoursePlayWithOptions(activity, Uri.parse(info.resUrl).buildUpon().appendQueryParameter("clzId", info.clzId).appendQueryParameter("lessions", Integer.toString(info.lessions)).build().toString(), true, false, true, true);
            }
        } catch (Exception err) {
            ToastUtils.showToast(err.getMessage());
        }
    }

    private static void clickItemView(CourseLevelHolder holder, View v1) {
        holder.actionButton.callOnClick();
    }

    /**
     * Sets the flag before opening, so later lesson taps open without asking again.
     */
    private static void onWifiConfirmed(Runnable openAction, DialogInterface dialogInterface, int i) {
        wifiConfirmed = true;
        openAction.run();
    }

    private static void onWifiDialogNegative(DialogInterface dialogInterface, int i) {
    }

    private static void onWifiDialogCancel(DialogInterface dialogInterface, int i) {
    }

    private static void onNetworkDialogClick(DialogInterface dialogInterface, int i) {
    }

    /**
     * Tracking comes first and its failures are swallowed, so a bad pkgName never blocks
     * navigation. After that, exactly one branch acts: the join-class gate, opening an unlocked
     * lesson, opening an experience lesson, or the not-open toast.
     */
    private void onItemClick(ClassInfoBean info, Runnable openAction, View v1) {
        try {
            Activity activity = activityRef.get();
            if (activity != null) {
                // Uses the last dot-separated segment, upper-cased. For a segment "ABCDE12",
                // ProductID is "DE" and ClazzId is the whole segment. A segment shorter than five
                // characters throws, and the catch below absorbs it.
                String[] split = info.pkgName.toUpperCase().split("\\.");
                HashMap<String, Object> extra = new HashMap<>();
                extra.put("CurrentPage", "ReadingHome");
                extra.put("ProductID", split[split.length - 1].substring(3, 5));
                extra.put("ClazzId", split[split.length - 1]);
                AppHelper.trackEvent(activity.getApplicationContext(), "ClassClick", extra);
            }
        } catch (Exception ignored){}

        // At level 0 without class membership, the tap shows either a no-network alert or the
        // add-teacher web dialog, and never opens the lesson.
        if (level == 0 && classInfo.joinClass == false) {
            Activity activity = activityRef.get();
            if (!AppHelper.isNetworkConnected(AppConfig.application)) {
                UpgradeDialogFragment.showUpgradeDialog(((BaseActivity) activity).getSupportFragmentManager(), "提醒", "网络未连接，请检查网络连接!", (dialogInterface, i) -> onNetworkDialogClick(dialogInterface, i), (dialogInterface, i) -> onWifiDialogNegative(dialogInterface, i));
            } else if (activity != null) {
                WebDialogFragment.newInstance(((BaseActivity) activity).getSupportFragmentManager(), AppConfig.addHeadMaster3Url, false);
            }
            return;
        }

        // Unlocked lessons open directly on unmetered networks or after an earlier confirmation.
        // Otherwise the user is asked first.
        if (info.state != 0) {
            Activity activity = activityRef.get();
            if (activity != null) {
                if (wifiConfirmed || !AppHelper.isNetworkMetered(AppConfig.application)) {
                    openAction.run();
                } else {
                    UpgradeDialogFragment.showUpgradeDialog(((BaseActivity) activity).getSupportFragmentManager(), "提醒", "您当前网络为非wifi网络，阅读课程将会消耗移动流量！", (dialogInterface, i) -> onWifiDialogCancel(dialogInterface, i), (dialogInterface, i) -> onWifiConfirmed(openAction, dialogInterface, i));
                }
            }
        } else if (info.isExperienceLessons) {
            // A locked experience lesson opens the portrait player on the add-teacher page with
            // success=1, instead of the lesson itself.
            Activity activity = activityRef.get();
            if (activity != null) {
                CoursePlayActivity.startPortraitCoursePlay(activity, Uri.parse(AppConfig.addHeadMaster2Url).buildUpon().appendQueryParameter("success", "1").build().toString());
            }
        } else {
            // A locked lesson that is not an experience lesson only shows a "not open" toast.
            ToastUtils.showToast("未开放！");
        }
    }

    /**
     * Weeks marked as fresh lessons add no header row. Each day copies its week's number and its
     * fresh and experience flags, which bindHolder and onItemClick rely on. For example, one
     * normal week with two days plus one fresh week with one day gives four items and an item
     * count of six.
     */
    public void setData(ClassResponseInfoBean dataList) {
        List<WeekInfoBean> list = dataList.getWeekList();
        this.classInfo = dataList;
        weekList = list;
        // Clearing first means a null or empty week list produces no rows at all.
        items.clear();
        if (list != null && list.size() > 0) {
            for (WeekInfoBean weekInfo : list) {
                if (!weekInfo.isFreshLessons) {
                    items.add(weekInfo);
                }
                if (weekInfo.dayList != null) {
                    for (ClassInfoBean info : weekInfo.dayList) {
                        items.add(info);
                        info.week = weekInfo.week;
                        info.isFreshLessons = weekInfo.isFreshLessons;
                        info.isExperienceLessons = weekInfo.isExperienceLessons;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds two trailing blank rows, but only when there is at least one item, so an empty list
        // shows nothing.
        return (items == null || items.size() == 0) ? 0 : items.size()+2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the real items are the two footer rows and get type 2.
        return (position < items.size()) ? ((items.get(position) instanceof WeekInfoBean) ? 0 : 1) : 2;
    }

    /**
     * Returns the first lesson whose classId, clzId or sortNo equals the keyword, ignoring case.
     * Headers are skipped. Returns -1 when the keyword is empty or nothing matches.
     */
    public int findPosition(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof ClassInfoBean) {
                    ClassInfoBean info = (ClassInfoBean) item;
                    if (keyword.equalsIgnoreCase("" + info.classId) || keyword.equalsIgnoreCase(info.clzId) || keyword.equalsIgnoreCase("" + info.sortNo)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(CourseLevelHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
        public CourseLevelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
