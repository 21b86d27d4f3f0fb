/*
 * Shows a list of coupons passed in through the fragment arguments and lets the user mark at most
 * one of them. In onCreate a copy of the list is reordered so the coupon whose personal cert id
 * matches the preselected id comes first. That same list instance is then handed to
 * CouponListAdapter, which keeps a single selected row index (0 at start, -1 for none). When the
 * fragment detaches inside PayListActivity, the coupon at that index, or null, is passed to
 * applyCoupon. Every method first asks PatchProxy.proxy and, if the result is supported, returns
 * that result instead of running its own body.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.gamecenter.appjoint.bean.CouponInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.utils.ResourceUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 优惠券列表
 */
public class MiCouponListFragment extends Fragment {
    /**
     * Shared by every PatchProxy.proxy call in the outer class; each call also passes its own
     * index, such as 977 or 978, and a class array that matches the method's signature.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private String title;
    private String selectedCertId;
    /**
     * Created in onViewCreated; onDetach reads its selected position, so it depends on the view
     * having been created first.
     */
    CouponListAdapter adapter;
    CheckBox checkBox;
    private TextView appNameView;
    /**
     * Filled in onCreate and passed by reference to the adapter, so the indices the adapter
     * reports match positions in this list.
     */
    private ArrayList<CouponInfo> coupons = new ArrayList<>();

    public MiCouponListFragment() {
    }


    /**
     * The keys param1, param2 and param3 must match the ones onCreate reads back; the coupon list
     * is stored as a parcelable list.
     */
    public static MiCouponListFragment newInstance(String title, ArrayList<CouponInfo> coupons, String select) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{title, coupons, select}, null, changeQuickRedirect, true, 977, new Class[]{String.class, ArrayList.class, String.class}, MiCouponListFragment.class);
        if (result.isSupported) {
            return (MiCouponListFragment) result.result;
        }
        MiCouponListFragment fragment = new MiCouponListFragment();
        Bundle args = new Bundle();
        args.putString("param1", title);
        args.putString("param3", select);
        args.putParcelableArrayList("param2", coupons);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves the first coupon whose personal cert id equals selectedCertId to index 0 and keeps the
     * order of the rest, e.g. [A, B, C] with B matching becomes [B, A, C]. It stops after the
     * first match. Coupons with an empty id never match, and a null selectedCertId matches
     * nothing. With no match the list is unchanged.
     */
    private void moveSelectedToTop(List<CouponInfo> couponInfos) {
        if (PatchProxy.proxy(new Object[]{couponInfos}, this, changeQuickRedirect, false, 979, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        for (int i = 0; i < couponInfos.size(); i++) {
            CouponInfo couponInfo = couponInfos.get(i);
            if (!TextUtils.isEmpty(couponInfo.getPersonalCertId()) && couponInfo.getPersonalCertId().equals(selectedCertId)) {
                couponInfos.remove(i);
                couponInfos.add(0, couponInfo);
                return;
            }
        }
    }

    //返回上一页
    static void popBackStack(MiCouponListFragment fragment) {
        if (PatchProxy.proxy(new Object[]{fragment}, null, changeQuickRedirect, true, 984, new Class[]{MiCouponListFragment.class}, Void.TYPE).isSupported) {
            return;
        }
        // Pops only when a second proxy check on the fragment is not supported and a
        // FragmentManager exists. popBackStackImmediate runs the pop before returning, not on a
        // later frame.
        if (!PatchProxy.proxy(new Object[0], fragment, changeQuickRedirect, false, 983, new Class[0], Void.TYPE).isSupported
                && fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().popBackStackImmediate();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 978, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("param1");
            selectedCertId = getArguments().getString("param3");
            // A copy of the argument list is reordered, so the list stored in the arguments Bundle
            // keeps its given order.
            List<CouponInfo> list = getArguments().getParcelableArrayList("param2");
            // Clearing first means a repeated onCreate rebuilds the list rather than appending
            // duplicates.
            coupons.clear();
            if (list != null) {
                ArrayList<CouponInfo> arrayList = new ArrayList<>(list);
                moveSelectedToTop(arrayList);
                coupons.addAll(arrayList);

            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 980, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        // Inflate the layout for this fragment
        int layoutId = ResourceUtils.getLayoutId(getActivity(), "mio_coupon_list_layout");
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{view, savedInstanceState}, this, changeQuickRedirect, false, 981, new Class[]{View.class, Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        appNameView = (TextView) view.findViewById(ResourceUtils.getIdId(getActivity(), "mio_tv_pop_app_name"));
        final TextView ruleView = (TextView) view.findViewById(ResourceUtils.getIdId(getActivity(), "mio_tv_pop_rule"));
        final ListView couponList = (ListView) view.findViewById(ResourceUtils.getIdId(getActivity(), "mio_lv_coupon_list"));
        checkBox = (CheckBox) view.findViewById(ResourceUtils.getIdId(getActivity(), "mio_iv_coupon_item_checkbox"));
        // The adapter uses the activity as its context for inflating rows and resolving resource
        // ids by name.
        adapter = new CouponListAdapter(getActivity(), new CouponSelectResetListener(this));
        couponList.setAdapter(adapter);

        view.findViewById(ResourceUtils.getIdId(getActivity(), "mio_iv_pop_back")).setOnClickListener(new CouponListClickListener(this));

        ruleView.setOnClickListener(new RuleFragmentClickListener(this));

        view.findViewById(ResourceUtils.getIdId(getActivity(), "rl_no_coupon")).setOnClickListener(new CouponToggleClickListener(this));

        checkBox.setOnClickListener(new CouponClearClickListener(this));

        // The fragment's own list is passed, not a copy, and because the selected index starts at
        // 0 the first row starts checked. That row is the preselected coupon when
        // moveSelectedToTop found a match.
        adapter.setCoupons(coupons);
        appNameView.setText(title);
    }

    @Override
    public void onDetach() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 982, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDetach();
        Logger.debug("MiCouponListFragment", "onDetach");
        // The selection is applied only when the host is PayListActivity. An index of -1 (after
        // toggling off), or 0 with an empty list, falls outside the list and applies null.
        if (getActivity() instanceof PayListActivity) {
            int position = adapter.getSelectedPosition();
            CouponInfo couponInfo;
            if (position < 0 || position >= coupons.size()) {
                couponInfo = null;
            } else {
                couponInfo = coupons.get(position);
            }
            ((PayListActivity) getActivity()).applyCoupon(couponInfo);
        }

    }

    public interface CouponSelectListener {
        void onSelect(int position);
    }

    /**
     * Draws one row per coupon and tracks a single selected index that getView shows through each
     * row's check box.
     */
    public static class CouponListAdapter extends BaseAdapter {
        public static ChangeQuickRedirect changeQuickRedirect;
        List<CouponInfo> coupons = new ArrayList<>();
        CouponSelectListener listener;
        private Context context;
        private LayoutInflater inflater;
        /**
         * Starts at 0, which marks the first row as checked; -1 means no row is selected.
         */
        private int selectedPosition = 0;

        public CouponListAdapter(Context context, CouponSelectListener listener) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.listener = listener;
        }

        public final int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Clicking the selected row clears the selection, and any other row becomes the new
         * selection. Example: with 0 selected, toggleSelected(0) gives -1 and toggleSelected(2)
         * gives 2. Either way the rows are redrawn.
         */
        public final void toggleSelected(int position) {
            if (PatchProxy.proxy(new Object[]{position}, this, changeQuickRedirect, false, 990, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                return;
            }
            if (selectedPosition == position) {
                selectedPosition = -1;
            } else {
                selectedPosition = position;
            }
            notifyDataSetChanged();
        }

        //重置列表
        public final void setCoupons(List<CouponInfo> coupons1) {
            if (PatchProxy.proxy(new Object[]{coupons1}, this, changeQuickRedirect, false, 991, new Class[]{List.class}, Void.TYPE).isSupported) {
                return;
            }
            // A null list is ignored and the previous list stays. A non-null list is kept by
            // reference and the selected index is not reset.
            if (coupons1 == null) {
                return;
            }
            coupons = coupons1;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 993, new Class[0], Integer.TYPE);
            return result.isSupported ? ((Integer) result.result).intValue() : coupons.size();
        }

        @Override
        public Object getItem(int position) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(position)}, this, changeQuickRedirect, false, 996, new Class[]{Integer.TYPE}, Object.class);
            if (result.isSupported) {
                return result.result;
            }
            PatchProxyResult itemResult = PatchProxy.proxy(new Object[]{Integer.valueOf(position)}, this, changeQuickRedirect, false, 994, new Class[]{Integer.TYPE}, CouponInfo.class);
            return itemResult.isSupported ? (CouponInfo) itemResult.result : coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{Integer.valueOf(position), convertView, parent}, this, changeQuickRedirect, false, 995, new Class[]{Integer.TYPE, View.class, ViewGroup.class}, View.class);
            if (patchResult.isSupported) {
                return (View) patchResult.result;
            }
            ViewHolder holder;
            View result;
            // A new row is inflated and its ViewHolder stored in the tag; a recycled row reuses
            // the holder from its tag, so every field set below must be set on each call.
            if (convertView == null) {
                int layoutId = ResourceUtils.getLayoutId(context, "mio_coupon_item_layout");
                convertView = inflater.inflate(layoutId, parent, false);
                result = convertView;
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                result = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            CouponInfo couponInfo = coupons.get(position);
            // The displayed amount is getCertAmount() divided by 100, put into the format string
            // payment_new_coupon_amount.
            holder.priceView.setText(String.format(context.getString(ResourceUtils.getStringId(context, "payment_new_coupon_amount")), couponInfo.getCertAmount() / 100));
            // When the quotient's string form is longer than three characters (e.g. 1000), the
            // text is 23sp; otherwise it is 28sp.
            if (String.valueOf(couponInfo.getCertAmount() / 100).length() > 3) {
                holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            } else {
                holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            }
            if ("nolimit".equals(couponInfo.getConsumeRule())) {
                holder.conditionView.setText(context.getString(ResourceUtils.getStringId(context, "nolimit")));
            } else if (!TextUtils.isEmpty(couponInfo.getConsumeRule()) && couponInfo.getConsumeRule().contains("fullcut")) {
                // For a rule such as "fullcut:5000", stripping the prefix leaves 5000, which is
                // shown as 50 through the fullcut string. Long.parseLong throws
                // NumberFormatException if the remainder is not a whole number.
                long value = Long.parseLong(couponInfo.getConsumeRule().replace("fullcut:", ""));
                holder.conditionView.setText(context.getString(ResourceUtils.getStringId(context, "fullcut"), String.valueOf(value / 100)));
            }
            holder.titleView.setText(couponInfo.getCertName());

            // 2 * 24 * 3600 * 1000L is 172,800,000, two days in milliseconds. Above that the
            // expiry date is shown as yyyy.MM.dd; otherwise a near-expiry text is shown in a
            // different color.
            if (couponInfo.getTimeToExpired() > 2 * (24 * 3600 * 1000L)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
                holder.expireView.setText(context.getResources().getString(ResourceUtils.getStringId(context, "quan_text_date"), sdf.format(new Date(couponInfo.getExpireTime()))));
                holder.expireView.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "text_color_black_50")));
            } else {
                holder.expireView.setText(context.getResources().getString(ResourceUtils.getStringId(context, "quan_text_date_quick_end")));
                holder.expireView.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "color_FA6400_80")));
            }
            if (position == selectedPosition) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Runs after the expiry text is set, so for state 2 it overwrites that text, shows the
            // lock icon and hides the check box. Other states restore the visibilities, which
            // matters for recycled rows.
            if (couponInfo.getPersonalCertState() == 2) {
                holder.expireView.setText("优惠券已被其他订单使用，15分钟后可解锁使用");
                holder.expireView.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "color_FA6400")));
                holder.lockView.setVisibility(View.VISIBLE);
                holder.lockView.setColorFilter(Color.LTGRAY);
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.lockView.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            // Both the check box and the container carry the row position as their tag, and each
            // draw attaches fresh listeners bound to this adapter.
            holder.checkBox.setTag(position);
            holder.checkBox.setOnClickListener(new CouponItemClickListener(this));
            holder.containerLayout.setTag(position);
            holder.containerLayout.setOnClickListener(new CouponItemPositionClickListener(this, position));
            return result;
        }


        /**
         * Looks up each row's child views once, when the row is inflated, so recycled rows skip
         * the findViewById calls.
         */
        public static class ViewHolder {
            TextView priceView;//优惠券价格
            TextView conditionView;//优惠券类型
            TextView titleView;//优惠券名称
            TextView scopeView;//优惠券作用范围
            TextView expireView;//优惠券过期描述
            CheckBox checkBox;
            RelativeLayout containerLayout;
            ImageView lockView;

            public ViewHolder(View root) {
                Context context = root.getContext();
                priceView = (TextView) root.findViewById(ResourceUtils.getIdId(context, "mio_tv_item_price"));
                conditionView = (TextView) root.findViewById(ResourceUtils.getIdId(context, "mio_tv_item_condition"));
                titleView = (TextView) root.findViewById(ResourceUtils.getIdId(context, "mio_tv_coupon_item_title"));
                scopeView = (TextView) root.findViewById(ResourceUtils.getIdId(context, "mio_tv_coupon_item_scope"));
                expireView = (TextView) root.findViewById(ResourceUtils.getIdId(context, "mio_tv_coupon_item_expire"));
                checkBox = (CheckBox) root.findViewById(ResourceUtils.getIdId(context, "mio_iv_coupon_item_checkbox"));
                containerLayout = (RelativeLayout) root.findViewById(ResourceUtils.getIdId(context, "mio_rl_item_container"));
                lockView = (ImageView) root.findViewById(ResourceUtils.getIdId(context, "mio_iv_coupon_item_lock"));
            }
        }
    }

    /** Confirms the selection: closes the list; the chosen coupon is applied when the fragment detaches. */
    final void confirmCoupon() {
        popBackStack(this);
    }
}
