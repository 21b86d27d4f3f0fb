package com.elrotro.appstore.pb.ui;

/**
 * The "picture-book stories" tab of {@link PlayActivity}: the picture-book home
 * (sections, banners, recommendations) of {@link HomeFragment}.
 */
public class PictureBookFragment extends HomeFragment {
}
