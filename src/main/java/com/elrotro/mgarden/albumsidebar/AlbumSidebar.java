/*
 * Builds a scene2d side panel for one album: a fold-out sidebar listing the album's categories
 * and, behind it, a horizontally scrolling strip of class items for the chosen category. When the
 * group joins a stage it requests the category list, falls back to a cached response on failure,
 * and starts observing CategoryStore; leaving the stage stops observing. Choosing a category
 * triggers a class-list request whose result is laid out in one or two rows depending on the
 * album's resource type. CategoryStore changes and each rebuild of the strip push completion data
 * into the class items kept in classItems.
 */
package com.elrotro.mgarden.albumsidebar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.album.classlist.AlbumView;
import com.elrotro.mgarden.album.classlist.BookApi;
import com.elrotro.mgarden.album.classlist.CategoryStore;
import com.elrotro.mgarden.album.classlist.ClassItemGroup;
import com.elrotro.mgarden.album.classlist.ClassListScreen;
import com.elrotro.mgarden.album.classlist.VideoClassItem;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.data.AlbumInfoBean;
import com.elrotro.mgarden.data.AlbumItemInfoBean;
import com.elrotro.mgarden.data.AlbumResponseBean;
import com.elrotro.mgarden.data.ClassInfoBean;
import com.elrotro.mgarden.data.ClassResponseBean;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.ClickUtils;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.mwplay.nativefont.NativeFont;

import okhttp3.Call;

/**
 * Acts as the AlbumView select listener for every album view it creates, and as a CategoryStore
 * observer only while it is on a stage.
 */
public class AlbumSidebar extends Group implements AlbumView.SelectListener, Observer {
	private int albumId;
	private NativeFont titleFont;
	private NativeFont albumFont;
	private NativeFont classFont;

	private TextureAtlas atlas;

	private Group sidebarGroup;
	private Group classGroup;
	private Group albumContent, classContent;
	private ScrollPane albumScroll, classScroll;

	private TextureImage toggleButton;

	/**
	 * Holds the class items currently shown, in creation order; both show methods clear it before
	 * refilling so refreshClassSelection only touches live items.
	 */
	private Array<ClassItemGroup> classItems = new Array<ClassItemGroup>();

	/**
	 * The in-flight class-list request, kept so a newer selection can cancel it.
	 */
	private Call pendingCall;

	public AlbumSidebar(int albumId, NativeFont titleFont, NativeFont albumItemFont, NativeFont classItemFont, float width, float height) {
		this.albumId = albumId;
		this.classFont = classItemFont;
		this.albumFont = albumItemFont;
		this.titleFont = titleFont;

		setSize(width, height);

		atlas = (TextureAtlas) AssetLoader.getInstance().load("classes/other/imgs/sidebar.atlas");

		sidebarGroup = new Group();
		{
			TextureImage bgActor = new TextureImage(atlas.findRegion("music_sidebar_bg01"));
			sidebarGroup.setSize(bgActor.getWidth(), bgActor.getHeight());
			sidebarGroup.addActor(bgActor);
		}
		{
			albumContent = new Group();
			albumScroll = new ScrollPane(albumContent);
			TextureImage bgActor2 = new TextureImage(atlas.findRegion("music_sidebar_bg02"));
			albumScroll.setSize(bgActor2.getWidth(),bgActor2.getHeight());
			// The album list scrolls in its own viewport, 50 units in from the sidebar's left edge
			// and vertically centred, with the second background placed exactly beneath it.
			albumScroll.setPosition(50f, (sidebarGroup.getHeight()-albumScroll.getHeight())/2f);
			bgActor2.setPosition(albumScroll.getX(), albumScroll.getY());
			sidebarGroup.addActor(bgActor2);
			sidebarGroup.addActor(albumScroll);
		}

		// Starts folded: only the rightmost 60 units stay on screen, e.g. a 400-wide sidebar sits
		// at x = -340.
		sidebarGroup.setPosition(-sidebarGroup.getWidth()+60f , (getHeight()-sidebarGroup.getHeight())/2f);

		toggleButton = new TextureImage(atlas.findRegion("music_sidebar_btn_unfold"));
		toggleButton.setPosition(sidebarGroup.getWidth()-toggleButton.getWidth()-10f, 20f);
		sidebarGroup.addActor(toggleButton);

		toggleButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The stage is notified only when the click arrives with a non-zero x, so a click
				// delivered at x = 0 toggles the panel without notifying.
				if (0f != x) onSidebarToggle();

				// Dropping running moves first lets a second click reverse an animation midway
				// instead of queueing behind it.
				sidebarGroup.clearActions();
				// Any x left of -5 counts as folded; -5 is the unfolded resting place. With width
				// 400, unfolding moves the sidebar to -5, slides classGroup to 340 and shrinks
				// classScroll by 340 so it still fits the visible space.
				if (sidebarGroup.getX() < -5f) {
					sidebarGroup.addAction(Actions.moveTo(-5f, sidebarGroup.getY(), .3f));
					classGroup.addAction(Actions.sequence(Actions.moveTo(sidebarGroup.getWidth()-60f, classGroup.getY(), .3f), Actions.run(new Runnable() {
						@Override
						public void run() {
							// The button icon swaps only after the slide finishes, via the
							// sequence's run action.
							toggleButton.setRegion(atlas.findRegion("music_sidebar_btn_pack"));
						}
					})));
					classScroll.addAction(Actions.sizeTo(classScroll.getWidth()-(sidebarGroup.getWidth()-60f), classScroll.getHeight(), .3f));
				} else {
					sidebarGroup.addAction(Actions.moveTo(-sidebarGroup.getWidth()+60f, sidebarGroup.getY(), .3f));
					classGroup.addAction(Actions.sequence(Actions.moveTo(0f, classGroup.getY(), .3f), Actions.run(new Runnable() {
						@Override
						public void run() {
							toggleButton.setRegion(atlas.findRegion("music_sidebar_btn_unfold"));
							// After folding back, the width is set outright as well, so the strip
							// ends at exactly the full group width.
							classScroll.setWidth(getWidth());
						}
					})));
					classScroll.addAction(Actions.sizeTo(getWidth(), classScroll.getHeight(), .3f));
				}
			}
		});

		{
			// Created after the toggle listener is attached; the listener reads classGroup and
			// classScroll only when clicked, so they exist in time.
			classGroup = new Group();
			// The class strip has a fixed height of 369 and is centred in this group.
			classGroup.setSize(getWidth(), 369f);

			classContent = new Group();
			classScroll = new ScrollPane(classContent);
			classScroll.setSize(classGroup.getWidth(), classGroup.getHeight());
			classGroup.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
			classGroup.addActor(classScroll);

			addActor(classGroup);
		}

		// Added after classGroup so the sidebar draws over the class strip.
		addActor(sidebarGroup);

		// Keep at least 145 units free above the sidebar
		if (getHeight() - (sidebarGroup.getY() + sidebarGroup.getHeight()) < 145f) {
			// The shift is negative, moving both groups down together. Example: height 720 and
			// sidebar top at 620 leaves 100 free, so disY = -45.
			float disY = getHeight() - (sidebarGroup.getY() + sidebarGroup.getHeight()) - 145f;
			sidebarGroup.moveBy(0f, disY);
			classGroup.moveBy(0f, disY);
		}
	}

	/**
	 * Each time the group gains a stage the album list is requested again; losing the stage only
	 * unregisters the observer.
	 */
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);

		if (null != stage) {
			BookApi.getSecondPageList(new NetAction.Callback() {
				@Override
				public void success(NetResult result) {
					handleAlbums((AlbumResponseBean) result);
				}

				@Override
				public void failed(Throwable e) {
					// A thrown error is routed into the same cache fallback as a failed result.
					fail(new NetResult());
				}

				@Override
				public void fail(NetResult result) {
					// Fall back to the cached response
					BookApi.loadResponseCache(
							Md5Utils.md5Hex("getSecondPageList@"+albumId),
							new NetAction.Callback() {
								@Override
								public void success(NetResult result) {
									handleAlbums((AlbumResponseBean) result);
								}
							}, AlbumResponseBean.class);
				}

				private void handleAlbums(AlbumResponseBean response) {
					showAlbums(response);
				}
			}, "" + albumId);

			CategoryStore.getInstance().addObserver(this);
		} else {
			CategoryStore.getInstance().deleteObserver(this);
		}
	}

	/**
	 * A "categoryId" in the ClassListScreen params wins; it is compared as a string against each
	 * item id and removed once matched, so it applies only once and later reloads fall back to the
	 * first item.
	 */
	private void selectDefaultCategory(List<AlbumInfoBean> albums) {
		if (null != albums) {
			boolean selected = false;
			HashMap<String, String> activityInfos;
			if (null != getStage() && getStage() instanceof ClassListScreen && null != (activityInfos = ((ClassListScreen) getStage()).getParams())) {
				if (activityInfos.containsKey("categoryId")) {
					String categoryId = activityInfos.get("categoryId");

					for (AlbumInfoBean album : albums) {
						if (null == album.getCategoryList()) continue;
						for (AlbumItemInfoBean item : album.getCategoryList()) {
							if (("" + item.getId()).equals(categoryId)) {
								item.setSelect(true);
								activityInfos.remove("categoryId");
								selected = true;
								break;
							}
						}
					}
				}
			}

			if (!selected) {
				// With no match, or no such param, the first item of the first album is selected.
				albums.get(0).getCategoryList().get(0).setSelect(true);
			}
		}
	}

	/**
	 * Rebuilds the album list from scratch each call: selects a default item, builds one AlbumView
	 * per album, stacks them top-down, then decides whether the sidebar is needed.
	 */
	public void showAlbums(AlbumResponseBean response) {
		albumContent.setWidth(albumScroll.getWidth());
		albumContent.clearChildren();
		albumContent.setHeight(0f);
		// Runs before the views are built, so each AlbumView is constructed from items that
		// already carry the selection flag.
		selectDefaultCategory(response.getInfo());
		AlbumView.Style style = new AlbumView.Style(
				atlas.findRegion("music_sidebar_sel_bg"),
				atlas.findRegion("music_sidebar_unsel_bg"),
				new TextureRegion((Texture) AssetLoader.getInstance().load("classes/other/imgs/music_sidebar_sel_bg03.png")),
				new TextureRegion((Texture) AssetLoader.getInstance().load("classes/other/imgs/music_sidebar_unsel_bg03.png"))
		);
		// These Color values are packed RGBA8888 ints.
		style.unselectedColor = new Color(0xffa98aff);
		style.selectedItemColor = new Color(0xf39d42ff);
		style.unselectedItemColor = new Color(0xfce5d2ff);
		// h starts at the 10-unit top margin and accumulates each view's height.
		int h = 10;
		for (int i = 0; i < response.getInfo().size(); i++) {
			AlbumView albumView = new AlbumView(response.getInfo(), response.getInfo().get(i), titleFont, albumFont, style);
			albumContent.addActor(albumView);

			albumView.setCallback(new AlbumView.Callback2() {
				@Override
				public void onSelectionChanged() {
					// On any selection change every view is rebuilt, since row heights may change,
					// and the same stacking as below is repeated.
					int h = 10;
					for (Actor album : albumContent.getChildren()) {
						if (album instanceof AlbumView) {
							((AlbumView)album).rebuild();
						}

						h = (int) (h + album.getHeight());
					}
					// The content is never shorter than the viewport, so a short list sits at the
					// top instead of the bottom.
					albumContent.setHeight(Math.max(h, albumScroll.getHeight()));

					float y = albumContent.getHeight()-10f;
					for (Actor album : albumContent.getChildren()) {
						album.setPosition((albumContent.getWidth()-album.getWidth())/2f, y-album.getHeight());
						y -= album.getHeight();
					}

					albumScroll.layout();

					// With exactly two views they are placed either side of the vertical middle,
					// each 10 units away from it, overriding the top-down stack.
					if (2 == albumContent.getChildren().size) {
						albumContent.getChildren().get(0).setY(albumContent.getHeight()/2f+10);
						albumContent.getChildren().get(1).setY(albumContent.getHeight()/2f-albumContent.getChildren().get(1).getHeight()-10);
					}
				}
			});

			// Item selections reach onItemSelected through this listener.
			albumView.setSelectListener(this);
			albumView.rebuild();
			h = (int) (h + albumView.getHeight());
		}
		albumContent.setHeight(Math.max(h, albumScroll.getHeight()));

		float y = albumContent.getHeight()-10f;
		for (Actor album : albumContent.getChildren()) {
			album.setPosition((albumContent.getWidth()-album.getWidth())/2f, y-album.getHeight());
			y -= album.getHeight();
		}

		albumScroll.layout();

		if (2 == albumContent.getChildren().size) {
			albumContent.getChildren().get(0).setY(albumContent.getHeight()/2f+10);
			albumContent.getChildren().get(1).setY(albumContent.getHeight()/2f-albumContent.getChildren().get(1).getHeight()-10);
		}

		// A single album with a single category leaves nothing to choose, so the sidebar is
		// hidden; otherwise the toggle is clicked once per instance to unfold it.
		if (1 == response.getInfo().size() && 1 == response.getInfo().get(0).getCategoryList().size()) {
			sidebarGroup.setVisible(false);
		} else {
			if (!guideShown) {
				guideShown = true;

				ClickUtils.fireClicks(toggleButton);
			}
		}
	}
	/**
	 * Set on the first automatic unfold so later reloads leave the sidebar where the user put it.
	 */
	private boolean guideShown;

	/** A stage that wants to hear when the user opens or closes the sidebar. */
	public interface SidebarToggleListener {
		void onSidebarClick();
	}

	/**
	 * Only stages implementing SidebarToggleListener are told about the toggle.
	 */
	private void onSidebarToggle() {
		if (null != getStage() && getStage() instanceof SidebarToggleListener) {
			((SidebarToggleListener)getStage()).onSidebarClick();
		}
	}

	public void showClassesInTwoRows(List<ClassInfoBean> classes) {
		classItems.clear();
		classContent.clearChildren();
		classContent.setHeight(classScroll.getHeight());

		// Even indices fill the top row, odd indices the bottom. With 5 classes n1 = 3 (0, 2, 4)
		// and n2 = 2 (1, 3); width = 3*259 + 160.
		int n1 = classes.size()/2+classes.size()%2, n2 = classes.size()/2;
		classContent.setWidth(n1*(259)+ 100+60f);
		for (int i = 0; i < n1; i++) {
			ClassInfoBean info1 = classes.get(i*2);
			VideoClassItem classItem1 = new VideoClassItem(classes, info1, classFont);
			// Items start 100 units in and step by item width plus 40; top-row items align to the
			// strip's top edge, bottom-row items to y = 0.
			classItem1.setPosition((100f+(classItem1.getWidth()+40f)*i), classContent.getHeight()-classItem1.getHeight());
			classContent.addActor(classItem1);
			classItems.add(classItem1);
			// List positions are 1-based indices into the original list.
			classItem1.setListPosition(classes.indexOf(info1)+1);
		}
		for (int i = 0; i < n2; i++) {
			ClassInfoBean info2 = classes.get(i*2+1);
			VideoClassItem classItem2 = new VideoClassItem(classes, info2, classFont);
			classItem2.setPosition(100f+(classItem2.getWidth()+40f)*i, 0f);
			classContent.addActor(classItem2);
			classItems.add(classItem2);
			classItem2.setListPosition(classes.indexOf(info2)+1);
		}
		classScroll.layout();

		refreshClassSelection();
	}

	public void showClassesInOneRow(List<ClassInfoBean> classes) {
		classItems.clear();
		classContent.clearChildren();
		classContent.setHeight(classScroll.getHeight());

		// Each cell is a 234-wide image plus 40 spacing (274), with 100 lead-in and 60 trailing
		// space.
		classContent.setWidth(classes.size()*(274)+ 100+60f);
		for (int i = 0; i < classes.size(); i++) {
			ClassInfoBean info = classes.get(i);
			NetImageView imageView = new NetImageView(null, 234f, 280f);
			imageView.setUrl(info.getClassCover());
			ClassItemGroup classItem = new ClassItemGroup(info, imageView);
			classItem.setPosition(100f+(imageView.getWidth()+40f)*i, (classContent.getHeight()-imageView.getHeight())/2f);
			classContent.addActor(classItem);
			// The child count right after adding gives a 1-based position.
			classItem.setListPosition(classContent.getChildren().size);
			classItems.add(classItem);
		}
		classScroll.layout();

		refreshClassSelection();
	}

	/**
	 * Stamps album and item fields onto every returned class, overwriting each class's id and name
	 * with the category item's; "LINK" albums get the one-row cover strip, others the two-row
	 * layout. A null class list shows an empty strip, clearing the old one.
	 */
	private void handleClassResponse(AlbumInfoBean albumInfo, AlbumItemInfoBean albumItemInfo, ClassResponseBean response) {
		if ("LINK".equals(albumInfo.getResType())) {
			if (null != response.getInfo().getClassList()) {
				for (ClassInfoBean classInfo : response.getInfo().getClassList()) {
					classInfo.setGetType(albumInfo.getGetType());
					classInfo.setEnter(albumInfo.getEnter());
					classInfo.setStayPosition(albumInfo.getStayPosition());
					classInfo.setParentId(albumInfo.getId());
					classInfo.setParentName(albumInfo.getName());
					classInfo.setId(albumItemInfo.getId());
					classInfo.setName(albumItemInfo.getName());
					classInfo.setClassType(albumInfo.getClassType());
					classInfo.setOnlyClass(albumInfo.isOnlyClass());
					classInfo.setUid(UserInfo.get().getUid());
				}
			}

			showClassesInOneRow(null != response.getInfo().getClassList() ? response.getInfo().getClassList() : new ArrayList<ClassInfoBean>());
		} else {
			if (null != response.getInfo().getClassList()) {
				for (ClassInfoBean classInfo : response.getInfo().getClassList()) {
					classInfo.setGetType(albumInfo.getGetType());
					classInfo.setEnter(albumInfo.getEnter());
					classInfo.setStayPosition(albumInfo.getStayPosition());
					classInfo.setParentId(albumInfo.getId());
					classInfo.setParentName(albumInfo.getName());
					classInfo.setId(albumItemInfo.getId());
					classInfo.setName(albumItemInfo.getName());
					classInfo.setClassType(albumInfo.getClassType());
					classInfo.setOnlyClass(albumInfo.isOnlyClass());
					classInfo.setUid(UserInfo.get().getUid());
				}
			}

			showClassesInTwoRows(null != response.getInfo().getClassList() ? response.getInfo().getClassList() : new ArrayList<ClassInfoBean>());
		}
	}

	@Override
	public void onItemSelected(final AlbumInfoBean albumInfo, final AlbumItemInfoBean albumItemInfo) {
		// Cancelling the previous request keeps only the latest selection's request in flight.
		if (null != pendingCall) {
			pendingCall.cancel();
			pendingCall = null;
		}

		pendingCall = BookApi.getClassContentList(new NetAction.Callback() {
			@Override
			public void success(NetResult result) {
				handleClasses((ClassResponseBean) result);
			}

			private void handleClasses(ClassResponseBean response) {
				handleClassResponse(albumInfo, albumItemInfo, response);
			}

			@Override
			public void failed(Throwable e) {
				fail(new NetResult());
			}

			@Override
			public void fail(NetResult result) {
				// Fall back to the cached response
				BookApi.loadResponseCache(
						Md5Utils.md5Hex("getClassContentList@"+albumInfo.getClassType()+"@"+albumInfo.isOnlyClass()+"@"+albumItemInfo.getId()+"@"+UserInfo.get().getUid()),
						new NetAction.Callback() {
							@Override
							public void success(NetResult result) {
								handleClasses((ClassResponseBean) result);
							}
						}, ClassResponseBean.class);
			}
		}, albumInfo.getClassType(), 1 == albumInfo.getCategoryList().size(), albumItemInfo.getId(), "");
	}

	/**
	 * Does nothing until there are class items and CategoryStore holds a "cls" entry, then passes
	 * that list of maps to every item to update its completion state.
	 */
	private void refreshClassSelection() {
		if (null == classItems || 0 == classItems.size) return;
		if (null == CategoryStore.getInstance().getData() || !CategoryStore.getInstance().getData().containsKey("cls")) return;

		List<Map<String, String>> list = (List<Map<String, String>>) CategoryStore.getInstance().getData().get("cls");
		for (ClassItemGroup child : classItems) {
			child.updateCompletion(list);
		}
	}

	/**
	 * Called by CategoryStore; the refresh is handed to NetAction.postRunnable rather than run
	 * inside the notification.
	 */
	@Override
	public void update(Observable observable, Object arg) {
		if (observable instanceof CategoryStore)
			NetAction.postRunnable(new Runnable() {
				@Override
				public void run() {
					refreshClassSelection();
				}
			});
	}
}
