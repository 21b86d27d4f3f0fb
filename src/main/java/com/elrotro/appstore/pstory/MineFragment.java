/*
 * Builds the "mine" tab screen from a layout and wires its buttons through ButterKnife. The orders
 * and bought-items buttons each open their own activity, while the download button only shows a
 * short toast. Bindings made when the view is created are released when the view is destroyed.
 */
package com.elrotro.appstore.pstory;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

public class MineFragment extends Fragment {
    private Unbinder unbinder;


    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pstory_fragment_mine, container, false);
        // The Unbinder is kept so that onDestroyView can release these bindings. The click
        // handlers below are attached here.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the click bindings to the discarded view. This relies on onCreateView having
        // already run, since unbinder is set only there.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @OnClick(R.id.btn_mine_orders)
    public void onordersBtnClicked(ImageButton imageButton){
        startActivity(new Intent(getActivity(),MineOrderActivity.class));
    }
    @OnClick(R.id.btn_mine_buyed)
    public void onbuyedBtnClicked(ImageButton imageButton){
        startActivity(new Intent(getActivity(),MineBuyedActivity.class));
    }
    @OnClick(R.id.btn_mine_download)
    public void ondownloadBtnClicked(ImageButton imageButton){
        // No activity is started for downloads; a short toast is shown instead.
        Toast.makeText(getContext(),"开发中",Toast.LENGTH_SHORT).show();
    }
}
