/*
 * Adds nothing of its own, so it behaves exactly like PictureBookPlayActivity.
 */
package com.elrotro.appstore.pb.ui;

public class PictureBookPlayActivityLandscape extends PictureBookPlayActivity {

}
