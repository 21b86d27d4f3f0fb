/*
 * Shows three full-page guide images in a horizontal RecyclerView, with a PagerSnapHelper making
 * each swipe settle on a single page. A row of indicator views follows the page that is snapped
 * into place. The scroll listener asks the snap helper which view is centred and passes its
 * position to updateIndicator. That method also stores SP_KEY_IS_GUIDE once position 2, the last
 * page, is reached. The skip button closes the host activity, starts MainActivity and stores the
 * same flag.
 */
package com.elrotro.appstore.mhr.ui.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.MainActivity;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.util.SecurePrefs;

public class GuideFragment extends BaseFragment {

    private RecyclerView guideRecyclerView;
    private PagerSnapHelper snapHelper;
    /**
     * Stays null until onViewCreated finds it, which is why updateIndicator checks it before use.
     */
    private LinearLayout indicatorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_guide_mhr, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        guideRecyclerView = (RecyclerView) view.findViewById(R.id.GuideRecyclerView);
        guideRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // pageAdapter is a field initialiser, so it already exists here even though it is declared
        // below.
        guideRecyclerView.setAdapter(pageAdapter);

        snapHelper = new PagerSnapHelper();
        // Attaching the helper makes drags and flings stop on one page. The listener below queries
        // the same helper to learn which page that is.
        snapHelper.attachToRecyclerView(guideRecyclerView);
        guideRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This fires on every state change (dragging, settling, idle), so the indicator
                // can update mid-swipe. findSnapView returns null when nothing is laid out, and
                // that case is skipped.
                View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                if (null != snapView) {
                    updateIndicator(recyclerView.getLayoutManager().getPosition(snapView));
                }
            }
        });

        view.findViewById(R.id.SkipButton).setOnClickListener(this::skipToMain);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.IndicatorLayout);
        // Highlights the first dot before any scroll. Position 0 does not set the guide flag.
        updateIndicator(0);
    }

    private RecyclerView.Adapter pageAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AppCompatImageView imageView = new AppCompatImageView(parent.getContext());
            imageView.setBackgroundColor(0xFFFFFFFF);
            // Each page takes the RecyclerView's width and height as they are when the holder is
            // created, so one image fills one page.
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(parent.getWidth(), parent.getHeight());
            imageView.setLayoutParams(layoutParams);
            // ViewHolder is abstract, so an empty anonymous subclass is needed to wrap the image
            // view.
            return new RecyclerView.ViewHolder(imageView) {
                @Override
                public String toString() {
                    return super.toString();
                }
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int imgResId;
            // Positions 0 and 1 map to pages 01 and 02. Every other position, which with a count
            // of 3 can only be 2, gets page 03.
            if (0 == position) {
                imgResId = R.drawable.guide_page_01;
            } else if (1 == position) {
                imgResId = R.drawable.guide_page_02;
            } else {
                imgResId = R.drawable.guide_page_03;
            }
            ((AppCompatImageView) holder.itemView).setImageResource(imgResId);
        }

        @Override
        public int getItemCount() {
            // Keep this in step with the drawable mapping above and the hard-coded last-page check
            // of 2 in updateIndicator.
            return 3;
        }
    };

    private void skipToMain(View view) {
        // finish only schedules the close, so on the next line getActivity() still returns the
        // activity to use as the context for starting MainActivity.
        getActivity().finish();
        MainActivity.start(getActivity());
        // Skipping counts as having seen the guide, the same as reaching the last page.
        SecurePrefs.putBoolean(AppConfig.application, "SP_KEY_IS_GUIDE", true);
    }


    /**
     * Matches indicator children to pages by index. For example, position 1 with three dots
     * selects dot 1 and clears dots 0 and 2. A position with no matching child leaves every dot
     * cleared.
     */
    private void updateIndicator(int itemPosition) {
        if (null != indicatorLayout) {
            int childCount = indicatorLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                indicatorLayout.getChildAt(i).setSelected(i == itemPosition);
            }
        }
        // 滑动到最后一页即认为引导页已显示
        if (2 == itemPosition) {
            SecurePrefs.putBoolean(AppConfig.application, "SP_KEY_IS_GUIDE", true);
        }
    }
}
