package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.pb.bean.CategoryBean;
import com.elrotro.appstore.pb.bean.EntityBean;
import com.elrotro.appstore.pb.bean.PurchaseBean;
import com.elrotro.appstore.pb.bean.RecommendBean;
import com.elrotro.appstore.config.job.AddReadHistoryJob;
import com.elrotro.appstore.config.job.VoteBannerDetailJob;
import com.elrotro.appstore.pb.ui.AudioDetailsActivity;
import com.elrotro.appstore.pb.ui.MainActivity;
import com.elrotro.appstore.pb.ui.PictureBookDetailsActivity;
import com.elrotro.appstore.pb.ui.PictureBookPlayActivity;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.util.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends DelegateAdapter.Adapter {

    /**
     * Held weakly so the adapter does not keep the activity reachable; each read checks get() for
     * null before use.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Null until setData or setEntities runs; getItemCount treats null as zero rows, so nothing is
     * bound before then.
     */
    private List<RecommendBean> recommends;
    /**
     * Only setData assigns this; the MainActivity tap path searches it to map a banner type to a
     * category.
     */
    private List<CategoryBean> categories;

    /**
     * Assigned only by setEntities; while null, taps outside MainActivity skip the purchase check
     * and leave out skuConfId.
     */
    private PurchaseBean purchase;

    public RecommendAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // autoExpand is off, so when the item count is odd the last card is not stretched across
        // both columns.
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(2);
        gridLayoutHelper.setAutoExpand(false);
        if (activityRef.get() != null && activityRef.get() instanceof MainActivity) {
            // The dimension is cast to int before scaling and cast again after, so a 3px divider
            // gives a gap of 1 here and 4 in the other branch (3 × 1.5 = 4.5, truncated).
            gridLayoutHelper.setVGap((int) ((int) AppContext.context.getResources().getDimension(R.dimen.lrc_divider_height) * 0.5f));
        } else {
            gridLayoutHelper.setVGap((int) ((int) AppContext.context.getResources().getDimension(R.dimen.lrc_divider_height) * 1.5f));
        }
        return gridLayoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the same book item layout and holder.
        return createBookHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindBook((BookViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return recommends == null ? 0 : recommends.size();
    }

    public BookViewHolder createBookHolder(ViewGroup parent, int viewType) {
        return new BookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_book_item, parent, false));
    }

    public void bindBook(BookViewHolder holder, final int position) {
        // position comes from RecyclerView and stays below getItemCount, which is the size of
        // recommends.
        final RecommendBean bean = recommends.get(position);
        holder.coverImage.setImageURI(bean.getImgUrl());
        holder.titleText.setText(bean.getTitle());
        holder.joinText.setText(bean.getNumJoinStr());
        holder.ratingBar.setRating(bean.getStar());
        holder.praiseText.setText(bean.getPointPraiseStr());
        // Pads number and count below 10 with a leading zero, so number 3 of 12 renders as
        // "第03/12期" and 10 of 12 as "第10/12期".
        holder.periodText.setText("第" + (bean.getNumber() < 10 ? "0" + bean.getNumber() : "" + bean.getNumber()) + "/"
                + (bean.getCount() < 10 ? "0" + bean.getCount() : "" + bean.getCount()) + "期");
        // The pressed heart shows when the bean is already voted, so the icon stays in step with
        // whether the star area has a listener.
        holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(
                holder.itemView.getContext().getResources().getDrawable(bean.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);
        Activity activity = activityRef.get();
        if (activity != null && activity instanceof MainActivity) {
            // Banner types 1 through 7 each select a fixed label; any other value, such as 0 or 8,
            // falls through to the whisper label.
            holder.labelImage.setImageResource(1 == bean.getBannerType() ? R.drawable.label_life :
                    2 == bean.getBannerType() ? R.drawable.label_culture :
                            3 == bean.getBannerType() ? R.drawable.label_emotion :
                                    4 == bean.getBannerType() ? R.drawable.label_character :
                                            5 == bean.getBannerType() ? R.drawable.label_eq :
                                                    6 == bean.getBannerType() ? R.drawable.label_communicate :
                                                            7 == bean.getBannerType() ? R.drawable.label_story : R.drawable.label_whisper);
        } else {
            // Outside MainActivity the same image view becomes a free-item marker, hidden for paid
            // items.
            holder.labelImage.setVisibility(bean.isFree() ? View.VISIBLE : View.GONE);
        }
        // Voted rows get a null listener so a recycled holder cannot keep a click handler from an
        // unvoted row it showed before.
        if (!bean.isVoted()) {
            holder.starContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is changed in place, so the rebind below shows the pressed icon and
                    // removes the listener, and the vote cannot fire twice.
                    bean.setVoted(true);
                    bean.setPointPraise(bean.getPointPraise() + 1);
                    // Local receivers get the changed bean under the "bean" extra and can mirror
                    // the vote elsewhere.
                    Intent intent2 = new Intent("com.elrotro.thumb");
                    intent2.putExtra("bean", bean);
                    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent2);

                    // The whole adapter is refreshed here, whereas updateVoted refreshes a single
                    // position.
                    notifyDataSetChanged();

                    // The vote goes to the server in a background job, using the banner type, the
                    // id as a string and the stored user id.
                    JobManagerHolder.getJobManager(AppContext.context).addJobInBackground(new VoteBannerDetailJob(bean.getBannerType(),
                            bean.getId() + "",
                            SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID")));
                }
            });
        } else {
            holder.starContainer.setOnClickListener(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity was captured at bind time, so if it was already gone then, taps on this
                // card do nothing.
                if (activity == null) {
                    return;
                }

                if (activity instanceof MainActivity) {
                    if (!TextUtils.isEmpty(bean.getUrl()) && bean.getUrl().startsWith("elrotro://")) {
                        AppInfoUtils.openUri(activity, bean.getUrl());
                    } else {
                        CategoryBean category = null;
                        for (CategoryBean item : categories) {
                            if (bean.getBannerType() == item.getSortNo()) {
                                category = item;
                                break;
                            }
                        }
                        // No category with a matching sortNo means the tap is silently ignored.
                        if (category == null) {
                            return;
                        }
                        // Types below 7 open the picture book details and 7 or more the audio
                        // details, so type 3 gives picture book and type 8 gives audio.
                        if (bean.getBannerType() < 7) {
                            PictureBookDetailsActivity.start(activity, category);
                        } else {
                            AudioDetailsActivity.start(activity, category);
                        }
                    }
                } else {
                    // The purchase page appears only for a paid item when purchase info exists and
                    // is not purchased; a null purchase lets every item play.
                    if (!bean.isFree() && purchase != null && !purchase.isPurchased()) {
                        if (activity != null && purchase != null) {
                            // The shop page is keyed by the purchase conf id, with the common
                            // parameters added by AppInfoUtils.
                            H5WebViewActivity.launch(activity, AppInfoUtils.buildUrlWithCommonParams("https://www.shop.example:443/myhtml/shopMall/html/bookInfo.html?skuConfId=" + purchase.getConfId()));
                        }
                    } else {
                        if (activity != null) {
                            if (purchase != null) {
                                // imgUrl, title and number are passed through Uri.encode before
                                // appendQueryParameter encodes them again, so the play page
                                // receives them encoded twice; bannerType and detailId are encoded
                                // only once.
                                PictureBookPlayActivity.start(activity, AppInfoUtils.buildUrlWithCommonParams(Uri.parse(bean.getUrl()).
                                        buildUpon()
                                        .appendQueryParameter("bannerType", bean.getBannerType() + "")
                                        .appendQueryParameter("imgUrl", Uri.encode(bean.getImgUrl()))
                                        .appendQueryParameter("title", Uri.encode(bean.getTitle()))
                                        .appendQueryParameter("skuConfId", purchase.getConfId() + "")
                                        .appendQueryParameter("number", Uri.encode(bean.getNumber() + ""))
                                        .appendQueryParameter("detailId", bean.getId() + "").build().toString()));
                            } else {
                                // Same play URL without skuConfId, since no purchase info exists
                                // for this list.
                                PictureBookPlayActivity.start(activity, AppInfoUtils.buildUrlWithCommonParams(Uri.parse(bean.getUrl()).
                                        buildUpon()
                                        .appendQueryParameter("imgUrl", Uri.encode(bean.getImgUrl()))
                                        .appendQueryParameter("title", Uri.encode(bean.getTitle()))
                                        .appendQueryParameter("number", Uri.encode(bean.getNumber() + ""))
                                        .appendQueryParameter("bannerType", bean.getBannerType() + "")
                                        .appendQueryParameter("detailId", bean.getId() + "").build().toString()));
                            }
                        }
                        // add read history
                        JobManagerHolder.getJobManager(AppContext.context).addJobInBackground(new AddReadHistoryJob(1 + "", bean.getId() + "",
                                SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID")));
                    }
                }
            }
        });
    }

    /**
     * Both lists are stored as given, not copied, so later changes by the caller show up on the
     * next refresh.
     */
    public void setData(List<RecommendBean> data, List<CategoryBean> category) {
        this.recommends = data;
        this.categories = category;
        notifyDataSetChanged();
    }

    /**
     * Null or empty data is ignored entirely: the previous rows and purchase stay, and no refresh
     * happens.
     */
    public void setEntities(List<EntityBean> data, PurchaseBean purchaseBean) {
        if (data != null && data.size() > 0) {
            // A fresh list replaces the old one rather than being appended to, so each call shows
            // only the new entities.
            recommends = new ArrayList<>(data.size());

            for (EntityBean item : data) {
                RecommendBean bean = new RecommendBean();
                recommends.add(bean);
                bean.setPointPraise(item.getPointPraise());
                bean.setVoted(item.isVoted());
                bean.setBannerType(item.getBannerType());
                bean.setCount(item.getCount());
                bean.setCreateTime(item.getCreateTime());
                bean.setDescription(item.getDescription());
                // The entity id must be a decimal integer string, so "42" becomes 42. A
                // non-numeric id throws part-way through, and recommends is left partly filled
                // while purchase keeps its old value.
                bean.setId(Integer.parseInt(item.getId()));
                bean.setImgUrl(item.getImgUrl());
                bean.setUrl(item.getUrl());
                bean.setNumber(item.getNumber());
                bean.setNumJoin(item.getNumJoin());
                bean.setTitle(item.getTitle());
                bean.setUserId(item.getUserId());
                bean.setStatus(item.getStatus());
                bean.setLengthTime(item.getLengthTime());
                bean.setSize(item.getSize());
                bean.setScreen(item.getScreen());
                bean.setStar(item.getStar());
                bean.setFree(item.isFree());
                bean.setNumJoinStr(item.getNumJoinStr());
                bean.setPointPraiseStr(item.getPointPraiseStr());
            }
            // The purchase is stored only alongside non-empty data, so it always belongs to the
            // current entity list.
            this.purchase = purchaseBean;
            notifyDataSetChanged();
        }
    }

    /**
     * Updates only the first row matching both banner type and id, then refreshes that position
     * alone.
     */
    public void updateVoted(EntityBean bean) {
        if (bean == null || recommends == null || recommends.size() <= 0) {
            return;
        }
        for (int i = 0; i < recommends.size(); i++) {
            // The ids are compared as strings ignoring case, so entity id "42" matches a recommend
            // bean whose int id is 42.
            if (recommends.get(i).getBannerType() == bean.getBannerType() && bean.getId().equalsIgnoreCase(recommends.get(i).getId() + "")) {
                recommends.get(i).setVoted(bean.isVoted());
                recommends.get(i).setPointPraise(bean.getPointPraise());
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Looks up the card's child views once per inflated item so bindBook can set them directly on
     * each rebind.
     */
    class BookViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverImage;
        AppCompatTextView titleText;
        AppCompatTextView joinText;
        RatingBar ratingBar;
        AppCompatTextView praiseText;
        AppCompatImageView labelImage;
        AppCompatTextView periodText;
        View starContainer;

        public BookViewHolder(View itemView) {
            super(itemView);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.nameText);
            joinText = (AppCompatTextView) itemView.findViewById(R.id.canyuText);
            ratingBar = (RatingBar) itemView.findViewById(R.id.RatingBar);
            praiseText = (AppCompatTextView) itemView.findViewById(R.id.starText);
            labelImage = (AppCompatImageView) itemView.findViewById(R.id.labelImage);
            periodText = (AppCompatTextView) itemView.findViewById(R.id.periodsText);
            starContainer = itemView.findViewById(R.id.starLayout);
        }
    }
}
