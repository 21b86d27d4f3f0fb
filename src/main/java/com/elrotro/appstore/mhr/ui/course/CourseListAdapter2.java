/*
 * Flattens a list of weeks into a single RecyclerView list of week headers, each followed by that
 * week's class rows. View type 0 is a header and type 1 is a class row, decided by the class of
 * each item. Rows whose state is 11 are clickable and open a teacher-comment web page in a
 * portrait player. The page's query is built from courseId, a lesson index derived from week and
 * day, clzId and lessions. The activity is held weakly, so taps do nothing once it has been
 * collected.
 */
package com.elrotro.appstore.mhr.ui.course;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.ClassInfoBean;
import com.elrotro.appstore.mhr.net.bean.WeekInfoBean;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter2 extends RecyclerView.Adapter {

	private final int courseId;
	private       List<WeekInfoBean> weeks;
	/**
	 * Holds WeekInfoBean and ClassInfoBean objects together; the list order defines the adapter
	 * positions.
	 */
	private final ArrayList<Object>  items = new ArrayList<>();
	/**
	 * A weak reference does not keep the activity alive after it closes.
	 */
	private WeakReference<Activity> activityRef;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem(( CourseViewHolder ) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public CourseListAdapter2(Activity activity, int courseId) {
		activityRef = new WeakReference<>(activity);
		this.courseId = courseId;
	}

	/**
	 * Type 0 inflates the title layout; any other value inflates the class-row layout.
	 */
	public CourseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0)
			return new CourseViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_course_list_title, parent, false), viewType);
		else
			return new CourseViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_course_comment_item, parent, false), viewType);
	}

	public void bindItem(CourseViewHolder holder, int position) {
		if (getItemViewType(position) == 0) {
			holder.titleText.setText(( ( WeekInfoBean ) items.get(position) ).title);
		} else {
			final ClassInfoBean bean = ( ClassInfoBean ) items.get(position);
			holder.nameText.setText(bean.className);
			// Shows the class's day number inside the lesson label.
			holder.numberText.setText(String.format("第%d课", bean.day));
			holder.coverImage.setImageURI(bean.imgUrl);
			holder.readTimeText.setText(bean.formatStudyTime() + "  阅读");

			// Listeners are cleared in the other branch because holders are recycled, and a reused
			// holder would otherwise keep the previous row's click action.
			if (11 == bean.state) {
				holder.actionButton.setBackgroundResource(R.drawable.button_look);

				holder.actionButton.setOnClickListener(v -> openTeacherComment(bean, v));
				// A tap anywhere on the row is forwarded to the action button.
				holder.itemView.setOnClickListener(view -> triggerButtonClick(holder, view));
			} else {
				holder.actionButton.setBackgroundResource(R.drawable.button_refer_not);
				holder.actionButton.setOnClickListener(null);
				holder.itemView.setOnClickListener(null);
			}
		}
	}

	private void openTeacherComment(ClassInfoBean bean, View view) {
		// Null once the activity has been collected, in which case the tap is ignored.
		final Activity activity = activityRef.get();
		if (activity != null) {
			try {
				// lesson number within a 20-lesson cycle, 5 lessons per week; 0 maps to 20
				int index = ( ( bean.week - 1 ) * 5 + bean.day ) % 20;

				// Example: week 2, day 3 gives (1 × 5 + 3) % 20 = 8, so the lesson becomes
				// courseId-8; week 4, day 5 gives 0 and becomes courseId-20.
				if (AppConfig.isTestServer) {
					final Uri.Builder builder = Uri.parse("http://test.readingclass.example:83/myhtml/readingClass/app/teacherComment.html")
							.buildUpon()
							.appendQueryParameter("lesson", courseId + "-" + ( index == 0 ? 20 : index ))
							.appendQueryParameter("clzId", bean.clzId)
							.appendQueryParameter("lessions", Integer.toString(bean.lessions));

					CoursePlayActivity.startPortraitCoursePlay(activityRef.get(), builder.build().toString());

				} else {
					final Uri.Builder builder = Uri.parse("https://www.readingclass.example/myhtml/readingClass/app/teacherComment.html")
							.buildUpon()
							.appendQueryParameter("lesson", courseId + "-" + ( index == 0 ? 20 : index ))
							.appendQueryParameter("clzId", bean.clzId)
							.appendQueryParameter("lessions", Integer.toString(bean.lessions));

					CoursePlayActivity.startPortraitCoursePlay(activity, builder.build().toString());

				}
			} catch (Exception e) {
				ToastUtils.showToast(e.getMessage());
			}
		}
	}

	private static void triggerButtonClick(CourseViewHolder holder, View view) {
		holder.actionButton.callOnClick();
	}

	/**
	 * Weeks with a null or empty dayList are dropped together with their header. Example: weeks A
	 * (2 days), B (none) and C (1 day) give A, a1, a2, C, c1, which is five positions.
	 */
	public void setData(List<WeekInfoBean> weeks) {
		this.weeks = weeks;
		items.clear();
		if (weeks != null && weeks.size() > 0) {
			for (WeekInfoBean week : weeks) {
				if (week.dayList != null && week.dayList.size() > 0) {
					items.add(week);
					for (ClassInfoBean classInfo : week.dayList) {
						// Each class is given its week number here because openTeacherComment
						// needs it to compute the lesson index.
						classInfo.week = week.week;
						items.add(classInfo);
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position) instanceof WeekInfoBean ? 0 : 1;
	}

	public class CourseViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView   coverImage;
		AppCompatImageButton actionButton;
		AppCompatTextView    readTimeText;
		AppCompatTextView    nameText;
		AppCompatTextView    numberText;
		AppCompatTextView    titleText;

		public CourseViewHolder(View view, int viewType) {
			super(view);
			if (viewType == 0) {
				// The title layout's root view itself serves as the header text view.
				titleText = ( AppCompatTextView ) view;
			} else {
				coverImage = view.findViewById(R.id.CourseCover);
				actionButton = view.findViewById(R.id.Button);
				readTimeText = view.findViewById(R.id.CourseReadTime);
				nameText = view.findViewById(R.id.CourseName);
				numberText = view.findViewById(R.id.CourseNumText);
			}
		}
	}
}
