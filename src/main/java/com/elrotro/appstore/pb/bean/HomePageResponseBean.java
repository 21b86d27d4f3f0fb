/*
 * Carries the home page as one response: the BaseResponseBean part plus a HomePageInfo.
 * HomePageInfo holds a category list, the rollTimeConfig BannerConfigBean, and lists of
 * recommendations, topics, ads and SKUs. Parceling nests HomePageInfo under the response.
 * HomePageInfo writes its six members in a fixed order, five as typed lists and one as a tagged
 * Parcelable, and its Parcel constructor reads them back in the same order.
 */
package com.elrotro.appstore.pb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page: categories, banners, recommendations, topics, ads, commodities.
 */
public class HomePageResponseBean extends BaseResponseBean {
    private HomePageInfo info;

    public HomePageResponseBean() {
    }

    public HomePageInfo getInfo() {
        return info;
    }

    public void setInfo(HomePageInfo info) {
        this.info = info;
    }

    /**
     * 0, because no member holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super first, then info; the constructor keeps the same order through super(in).
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    protected HomePageResponseBean(Parcel in) {
        super(in);
        this.info = in.readParcelable(HomePageInfo.class.getClassLoader());
    }

    public static final Creator<HomePageResponseBean> CREATOR = new Creator<HomePageResponseBean>() {
        @Override
        public HomePageResponseBean createFromParcel(Parcel source) {
            return new HomePageResponseBean(source);
        }

        @Override
        public HomePageResponseBean[] newArray(int size) {
            return new HomePageResponseBean[size];
        }
    };

    public static class HomePageInfo implements Parcelable {
        /**
         * Declared as ArrayList while the other lists use List. createTypedArrayList returns an
         * ArrayList, so the read below fits either type.
         */
        private ArrayList<CategoryBean> categoryList;
        private BannerConfigBean rollTimeConfig;
        private List<RecommendBean> recommendList;
        private List<TopicBean> topicList;
        private List<AdBean> adList;
        private List<SkuBean> skuList;

        public HomePageInfo() {
        }

        public ArrayList<CategoryBean> getCategoryList() {
            return categoryList;
        }

        public void setCategoryList(ArrayList<CategoryBean> categoryList) {
            this.categoryList = categoryList;
        }

        public BannerConfigBean getRollTimeConfig() {
            return rollTimeConfig;
        }

        public void setRollTimeConfig(BannerConfigBean rollTimeConfig) {
            this.rollTimeConfig = rollTimeConfig;
        }

        public List<RecommendBean> getRecommendList() {
            return recommendList;
        }

        public void setRecommendList(List<RecommendBean> recommendList) {
            this.recommendList = recommendList;
        }

        public List<TopicBean> getTopicList() {
            return topicList;
        }

        public void setTopicList(List<TopicBean> topicList) {
            this.topicList = topicList;
        }

        public List<AdBean> getAdList() {
            return adList;
        }

        public void setAdList(List<AdBean> adList) {
            this.adList = adList;
        }

        public List<SkuBean> getSkuList() {
            return skuList;
        }

        public void setSkuList(List<SkuBean> skuList) {
            this.skuList = skuList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order: categoryList, rollTimeConfig, recommendList, topicList, adList, skuList. Any
            // of the lists may be null; writeTypedList records that as -1, and the reader turns it
            // back into null.
            dest.writeTypedList(this.categoryList);
            // Unlike the lists, this single object is written with its class name, so reading it
            // needs a class loader rather than a CREATOR.
            dest.writeParcelable(this.rollTimeConfig, flags);
            dest.writeTypedList(this.recommendList);
            dest.writeTypedList(this.topicList);
            dest.writeTypedList(this.adList);
            dest.writeTypedList(this.skuList);
        }

        /**
         * Each list is rebuilt through its element type's CREATOR, so RecommendBean, TopicBean,
         * AdBean and SkuBean must keep their public static CREATOR fields.
         */
        protected HomePageInfo(Parcel in) {
            this.categoryList = in.createTypedArrayList(CategoryBean.CREATOR);
            this.rollTimeConfig = in.readParcelable(BannerConfigBean.class.getClassLoader());
            this.recommendList = in.createTypedArrayList(RecommendBean.CREATOR);
            this.topicList = in.createTypedArrayList(TopicBean.CREATOR);
            this.adList = in.createTypedArrayList(AdBean.CREATOR);
            this.skuList = in.createTypedArrayList(SkuBean.CREATOR);
        }

        /**
         * Reached through readParcelable with HomePageInfo's class loader when the outer response
         * is unparcelled.
         */
        public static final Creator<HomePageInfo> CREATOR = new Creator<HomePageInfo>() {
            @Override
            public HomePageInfo createFromParcel(Parcel source) {
                return new HomePageInfo(source);
            }

            @Override
            public HomePageInfo[] newArray(int size) {
                return new HomePageInfo[size];
            }
        };
    }
}
