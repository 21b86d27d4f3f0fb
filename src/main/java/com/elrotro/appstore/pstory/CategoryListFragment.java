/*
 * Shows one first-level category's name and its second-level categories as a three-column grid,
 * and opens CategorySecondLevelActivity when an item is tapped. Arguments set through newInstance
 * supply the label under "category_first_lable" and the list under "category_second_list".
 * onCreateView binds the views with ButterKnife, and onActivityCreated reads the arguments and
 * hands the list to the adapter. updateCategory later refills that same list in place. A tap
 * reaches onCategorySelected through the adapter's listener, which puts the chosen item in a
 * bundle under "story_bundle" and starts the activity.
 */
package com.elrotro.appstore.pstory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elrotro.appstore.pstory.adpter.CategoryFirstLevelAdapter;
import com.elrotro.appstore.pstory.bean.CategorySecondBean;
import com.elrotro.appstore.pstory.bean.CategorySecondDetailsBean;
import com.elrotro.appstore.pstory.network.CloudApiClient;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 目录列表
 */
public class CategoryListFragment extends Fragment implements  CategoryFirstLevelAdapter.OnCategorySelectListener {
    private static final String TAG = CategoryListFragment.class.getSimpleName();
    private Unbinder unbinder;
    @BindView(R.id.rcv_category_list)
    RecyclerView mRcvCategoryFirstLevel;
    @BindView(R.id.txt_category_name_first_level)
    TextView mCategoryName;
    private CategoryFirstLevelAdapter adapter;
    /**
     * onActivityCreated replaces this with the list from the arguments, and the adapter then
     * shares that same object, which is why updateCategory changes its contents instead of
     * reassigning it.
     */
    private List<CategorySecondBean> categorySecondList = new ArrayList();
    private Context context;
    private String categoryName = "";
    /**
     * Kept after a tap so the loadCategoryDetails callback can attach the same item to its intent.
     */
    private CategorySecondBean selectedCategory;


    public CategoryListFragment() {
    }

    /**
     * The bundle must carry the list, because onActivityCreated calls size() on it without a null
     * check.
     */
    public static CategoryListFragment newInstance(Bundle bundle) {
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate            ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pstory_fragment_category_list, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated            ");
        context = getContext();
        Bundle bundle =getArguments();
        String name = bundle.getString("category_first_lable");
        categorySecondList = bundle.getParcelableArrayList("category_second_list");
        Log.i(TAG, "onActivityCreated         name  "+name);
        Log.i(TAG, "onActivityCreated         mCategorySecondList  "+categorySecondList.size());
        // A missing label leaves the layout's own text in place.
        if(name != null){
            mCategoryName.setText(name);
        }
        adapter = new CategoryFirstLevelAdapter(categorySecondList,context,this);
        mRcvCategoryFirstLevel.setAdapter(adapter);
        // Three columns, so eight items fill three rows of 3, 3 and 2.
        mRcvCategoryFirstLevel.setLayoutManager(new GridLayoutManager(context,3));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume        " );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null, so updateCategory must not be called until the view
        // is created again.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Needs onActivityCreated to have run, since it uses mCategoryName and adapter. A null name
     * keeps the current title, and a null or empty list keeps the current items rather than
     * clearing the grid. Copying into the existing list keeps the adapter's reference valid:
     * passing 5 items to a grid showing 9 leaves 5.
     */
    public void updateCategory(String name, List<CategorySecondBean> categorySecondList){
        if(name != null){
            this.categoryName = name;
            mCategoryName.setText(name);
        }
        if(categorySecondList != null && categorySecondList.size() != 0){
            this.categorySecondList.clear();
            this.categorySecondList.addAll(categorySecondList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCategorySelected(CategorySecondBean categorySecondBean) {
        Log.i(TAG, "onChapterNameClicked            "+categorySecondBean.getName());
        Log.i(TAG, "onChapterNameClicked       getCatsId     "+categorySecondBean.getCatsId());
        selectedCategory = categorySecondBean;
        // Only the selected item is sent here, with no "story_list" entry, unlike the bundle built
        // in loadCategoryDetails.
        Intent intent = new Intent(getActivity(),CategorySecondLevelActivity.class);
        Bundle bundle1 = new Bundle();
        bundle1.putParcelable("category_second_name",selectedCategory);
        intent.putExtra("story_bundle",bundle1);
        startActivity(intent);
    }

    /**
     * Fetches details on an IO thread and delivers them on the main thread. On success it opens
     * the same activity with the returned info list and the current selectedCategory, so a
     * category should be selected first.
     */
    private void loadCategoryDetails(String categoryId) {
        CloudApiClient.getService(getContext()).getCategorySecondDetails(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategorySecondDetailsBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "getCategoryScondDetails        onError            "+e.getMessage());
                        // Only a host lookup failure shows a toast; every other error is just
                        // logged.
                        if(e instanceof UnknownHostException){
                            Log.i(TAG, "onError           网络未连接，请检查网络连接   ");
                            Toast.makeText(getActivity(),"网络未连接，请检查网络连接",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(CategorySecondDetailsBean categorySecondDetailsBean) {
                        Log.i(TAG, "getCategoryScondDetails        onNext            "+categorySecondDetailsBean.getResult());
                        Intent intent = new Intent(getActivity(),CategorySecondLevelActivity.class);
                        Bundle bundle = new Bundle();
                        // The cast needs getInfo() to return an ArrayList of Parcelable items, or
                        // it throws ClassCastException.
                        bundle.putParcelableArrayList("story_list", (ArrayList<? extends Parcelable>) categorySecondDetailsBean.getInfo());
                        bundle.putParcelable("category_second_name",selectedCategory);
                        intent.putExtra("story_bundle",bundle);
                        startActivity(intent);
                    }
                });
    }
}
