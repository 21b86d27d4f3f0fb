/*
 * Shows a three-page onboarding pager with a radio-button indicator and a button that leaves the
 * guide. onViewCreated wires the pager, its adapter and the button. The fragment itself listens
 * for page changes, checking the radio for the current page and showing the button only on the
 * last page. Each page is a Fresco drawee that loads a bundled asset image. Pressing the button
 * opens MainActivity when the user is logged in, otherwise AccountMainActivity, then finishes the
 * host activity and stores true under SP_KEY_IS_SHOW_USER_GUIDE.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.util.SharedPrefs;

import java.util.ArrayList;

public class GuideFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View gotoButton;
    private View guideView;
    private ViewPager guidePager;
    private ViewGroup indicatorLayout;

    /**
     * Holds one drawee slot per page, filled when the adapter first builds that page.
     */
    private ArrayList<SimpleDraweeView> guideItems = new ArrayList<>(3);

    /**
     * Pre-fills three null slots so guideItems.get(position) works for positions 0 to 2 before any
     * page is inflated; calling get on an empty list would throw.
     */
    public GuideFragment() {
        guideItems.add(null);
        guideItems.add(null);
        guideItems.add(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the first inflated view and returns it on later calls, so the same view is reused
        // when the fragment's view is created again.
        if (guideView == null) {
            guideView = inflater.inflate(R.layout.fragmen_guide, container, false);
        }
        return guideView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guidePager = view.findViewById(R.id.guideViewPager);
        indicatorLayout = view.findViewById(R.id.indicatorLayout);
        guidePager.addOnPageChangeListener(this);
        gotoButton = view.findViewById(R.id.gotoButton);

        // With three pages, a limit of 2 keeps every page attached, whichever page is shown.
        guidePager.setOffscreenPageLimit(2);

        guidePager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (guideItems.get(position) == null) {
                    guideItems.add(position, (SimpleDraweeView) LayoutInflater.from(container.getContext())
                            .inflate(R.layout.layout_guide_item, container, false));
                    guideItems.get(position).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                }

                // Builds the asset name from the one-based page number: position 0 loads
                // boot_page01.jpg and position 2 loads boot_page03.jpg. Passing the old controller
                // lets Fresco reuse it.
                AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
                        .setOldController(guideItems.get(position).getController())
                        .setUri("asset:///boot_page0" + (position + 1) + ".jpg")
                        .build();
                guideItems.get(position).setController(ctrl);

                container.addView(guideItems.get(position));
                // The page view itself serves as the adapter's key object, which is why
                // isViewFromObject compares by identity.
                return guideItems.get(position);
            }

            @Override
            public int getCount() {
                // Matches the three slots in guideItems and the three images boot_page01 to
                // boot_page03.
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        });

        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(getActivity(),
                        isUserLogin() ? MainActivity.class : AccountMainActivity.class);
                getActivity().startActivity(mainIntent);
                // The fade transition is called right after startActivity so that it applies to
                // that launch.
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                getActivity().finish();

                SharedPrefs.putBoolean(getActivity().getApplicationContext(), "SP_KEY_IS_SHOW_USER_GUIDE", true);
            }
        });

        // Checks only the first radio so the indicator matches page 0, for which onPageSelected is
        // not called at start.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((RadioButton) indicatorLayout.getChildAt(i)).setChecked(i == 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((RadioButton) indicatorLayout.getChildAt(i)).setChecked(position == i);
        }
        // Page 2 is the last of the three pages, so the button appears only there and is hidden on
        // every other page.
        gotoButton.setVisibility(2 == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
