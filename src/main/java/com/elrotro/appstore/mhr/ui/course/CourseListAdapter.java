/*
 * Flattens a list of weeks into one RecyclerView sequence of week title rows, each followed by its
 * class rows, and binds each class row's name, cover and a corner flag picked from its state.
 * setData rebuilds the flat list and redraws everything. Each row's view type comes from its
 * item's class, and the holder finds its views by the same split. Taps on a class row go to the
 * hosting CourseListActivity together with this adapter's level.
 */
package com.elrotro.appstore.mhr.ui.course;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.ClassInfoBean;
import com.elrotro.appstore.mhr.net.bean.WeekInfoBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseListHolder> {

    private List<WeekInfoBean> weekList;
    /**
     * Mixed list: WeekInfoBean entries are title rows (view type 0) and ClassInfoBean entries are
     * class rows (type 1).
     */
    private final ArrayList<Object> items = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the activity alive; once it is gone, taps do
     * nothing.
     */
    private WeakReference<Activity> activityRef;
    private int level;

    public class CourseListHolder extends RecyclerView.ViewHolder {

        AppCompatTextView titleView;
        SimpleDraweeView coverView;
        AppCompatTextView nameView;
        AppCompatImageView flagView;

        public CourseListHolder(View itemView) {
            super(itemView);
            // The title layout's root is itself the text view, so a title holder has only
            // titleView set and an item holder only the other three views.
            if (itemView instanceof AppCompatTextView) {
                titleView = (AppCompatTextView) itemView;
            } else {
                coverView = itemView.findViewById(R.id.CourseCover);
                nameView = itemView.findViewById(R.id.CourseName);
                flagView = itemView.findViewById(R.id.CourseFlag);
            }
        }
    }

    public CourseListAdapter(Activity activityRef, int level) {
        this.activityRef = new WeakReference<Activity>(activityRef);
        this.level = level;
    }

    /**
     * View type 0 inflates the title layout; any other type inflates the class item layout.
     */
    public CourseListHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new CourseListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_course_list_title, parent, false));
        }
        return new CourseListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_course_list_item, parent, false));
    }

    public void bindHolder(CourseListHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            final WeekInfoBean info = (WeekInfoBean) items.get(position);
            holder.titleView.setText(info.title);
        } else {
            final ClassInfoBean info = (ClassInfoBean) items.get(position);
            //未付费且标记为free时，状态改为不可阅读（state = 0）
            info.state = (1 == info.isPay || !info.free) ? info.state : 0;
            holder.nameView.setText(info.className);
            holder.coverView.setImageURI(info.imgUrl);
            holder.itemView.setOnClickListener((v) -> onCourseClick(info, v));
            // Reset first because holders are recycled; states other than 0, 3 and 4 keep this
            // unopened flag.
            holder.flagView.setImageResource(R.drawable.corner_unopen);
            switch (info.state) {
                case 0:
                    holder.flagView.setImageResource(R.drawable.corner_unopen);
                    break;
                case 3:
                    holder.flagView.setImageResource(R.drawable.corner_markread);
                    break;
                case 4:
                    holder.flagView.setImageResource(R.drawable.corner_for_reading);
                    break;
            }

            // The today marker replaces any flag chosen from the state.
            if(info.currentDay){
                holder.flagView.setImageResource(R.drawable.corner_today);
            }
        }
    }

    private void onCourseClick(ClassInfoBean info, View v) {
        // Only a live CourseListActivity host can open the class detail; with any other host the
        // tap does nothing.
        if(activityRef.get() != null && activityRef.get() instanceof CourseListActivity) {
            ((CourseListActivity)activityRef.get()).loadClassDetail(info, level);
        }
    }

    /**
     * Weeks marked isFreshLessons are skipped along with their days; e.g. weeks A (2 days), B
     * (fresh), C (null dayList) give items A, a1, a2, C. Null or empty input leaves an empty list.
     */
    public void setData(List<WeekInfoBean> list) {
        weekList = list;
        items.clear();
        if (list != null && list.size() > 0) {
            for (WeekInfoBean weekInfo : list) {
                if (!weekInfo.isFreshLessons) {
                    items.add(weekInfo);
                } else {
                    continue;
                }
                if (weekInfo.dayList != null) {
                    for (ClassInfoBean info : weekInfo.dayList) {
                        items.add(info);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the item's class, and createHolder and bindHolder rely on it to
        // choose the layout and the cast.
        return (items.get(position) instanceof WeekInfoBean) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(CourseListHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public CourseListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
