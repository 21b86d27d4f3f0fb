/*
 * Shows a book-shaped lesson picker. A cover image sits over a page group holding a horizontally
 * scrolling row of lesson tiles, with a bottom image drawn beneath both. The scroll list and its
 * tiles are built only once, the first time the view receives a non-null stage, so setProgress and
 * getPanel depend on that having happened. Each tile is named from the view's name plus a
 * three-digit index; showMessage and setModuleEnabled match tiles by that name, and a tile click
 * passes it to the callback. Clicking the cover toggles the book closed or open over 0.3 seconds,
 * swapping textures and rebinding the cover's listener each time.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.ui.CharScrollPane;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class BookView extends BaseBookView {
	private Array<LessonItem> lessons = new Array<LessonItem>();
	private CharScrollPane scrollList;
	private ModuleHost.TextCallback listener;
	private TextureAtlas atlas;
	private String backgroundRegion;
	private String regionPrefix;
	private TextureImage coverImage;
	private Group pageGroup;
	private float pageWidth, pageHeight;
	private TextureImage bottomImage;

	/**
	 * A tile whose page image sets its size, with the cover centered on the page, status icons
	 * sharing one corner spot, and a free badge in the middle.
	 */
	static class LessonItem extends Group {
		private TextureImage coverImage;
		private TextureImage pageImage;
		private final static Color LOCKED_COLOR = new Color(0x9c9c9cff);
		private ClassEntryButton.ClassButtonState state;
		private TextureImage lockIcon;
		private final TextureImage downloadIcon;
		private final TextureImage parentsIcon;
		private final TextureImage studyIcon;
		private final TextureImage freeBadge;

		public LessonItem(TextureRegion cover, TextureRegion page) {
			coverImage = new TextureImage(cover);
			pageImage = new TextureImage(page);
			setSize(pageImage.getWidth(), pageImage.getHeight());

			// The group already has the page image's width, so this x offset works out to 0.
			pageImage.setPosition((getWidth() - pageImage.getWidth()) / 2, 0);

			coverImage.setPosition((getWidth() - coverImage.getWidth()) / 2, (getHeight() - coverImage.getHeight()) / 2);

			addActor(pageImage);
			addActor(coverImage);

			lockIcon = new TextureImage("classes/common/imgs/ic_lock_small.png");
			// All four status icons use this spot, 10 px past the right edge. setState shows at
			// most one of them at a time.
			lockIcon.setPosition(getWidth() - lockIcon.getWidth() + 10, 0);
			addActor(lockIcon);
			lockIcon.setVisible(false);

			// 下载
			downloadIcon = new TextureImage("classes/common/imgs/ic_download_small.png");
			downloadIcon.setPosition(getWidth() - downloadIcon.getWidth() + 10, 0);
			addActor(downloadIcon);
			downloadIcon.setVisible(false);

			// 家长锁
			parentsIcon = new TextureImage("classes/common/imgs/ic_parents_small.png");
			parentsIcon.setPosition(getWidth() - parentsIcon.getWidth() + 10, 0);
			addActor(parentsIcon);
			parentsIcon.setVisible(false);

			// 学习完成
			studyIcon = new TextureImage("classes/common/imgs/ic_dui_small.png");
			studyIcon.setPosition(getWidth() - studyIcon.getWidth() + 10, 0);
			addActor(studyIcon);
			studyIcon.setVisible(false);

			// free
			freeBadge = new TextureImage("classes/common/imgs/free1.png");
			freeBadge.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
			addActor(freeBadge);
			freeBadge.setVisible(false);

			// The state field starts out null, so this first call is not skipped by the equality
			// check. The tile starts with a greyed cover and no icon.
			setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
		}

		public TextureImage getFreeBadge() {
			return freeBadge;
		}

		public void setState(ClassEntryButton.ClassButtonState state) {
			// Repeating the current state does nothing.
			if (this.state == state) {
				return;
			}

			this.state = state;

			// The tint and all icons are reset first, so nothing from the previous state carries
			// over into the new one.
			coverImage.setColor(Color.WHITE);

			lockIcon.setVisible(false);

			parentsIcon.setVisible(false);

			downloadIcon.setVisible(false);

			studyIcon.setVisible(false);

			switch (state) {
				// In this case the cover keeps its white tint and the check icon appears. Every
				// other listed case greys the cover.
				case BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST:
					studyIcon.setVisible(true);
					break;
				case BUY_DOWNLOAD_UNLOCK_NOLATEST:
				case BUY_UNDOWNLOAD_UNLOCK:
					coverImage.setColor(LOCKED_COLOR);
					downloadIcon.setVisible(true);
					break;
				case BUY_UNDOWNLOAD_LOCK:
				case NOT_CAN_DOWNLOAD:
					coverImage.setColor(LOCKED_COLOR);
					break;
				case UNBUY:
					coverImage.setColor(LOCKED_COLOR);
					lockIcon.setVisible(true);
					break;
				case PARENTS_LOCK:
					coverImage.setColor(LOCKED_COLOR);
					parentsIcon.setVisible(true);
					break;
			}
		}
	}

	public BookView(TextureAtlas atlas, String module, String background) {
		this.atlas = atlas;
		this.backgroundRegion = background;
		this.regionPrefix = module;

		coverImage = new TextureImage("classes/common/imgs/pic_book_open_cover.png");

		// When the page group is resized, including during the open and close size animations,
		// each child's width follows it. The scroll pane is kept 130 px narrower. Child heights
		// are not changed.
		pageGroup = new Group() {
			@Override
			protected void sizeChanged () {
				Array<Actor> children = getChildren();
				for (Actor actor : children) {
					if (actor instanceof CharScrollPane) {
						actor.setWidth(getWidth() - 130);
					} else {
						actor.setWidth(getWidth());
					}
				}
			}
		};
		// The nine-patch has 50 px borders, so resizing or animating stretches only the middle of
		// the page texture.
		TextureImage pageBg = new TextureImage(new NinePatchDrawable(new NinePatch((Texture) AssetLoader.getInstance().get("classes/common/imgs/pic_book_open_show.png"),
				50, 50, 50, 50)));
		pageBg.setSize(pageBg.getWidth() - 130, pageBg.getHeight());
		pageGroup.setSize(pageBg.getWidth(), pageBg.getHeight());
		pageGroup.addActor(pageBg);
		// The page group is shifted right by a tenth of the cover's width, so the pages show
		// beside the cover.
		pageGroup.setX(0.1f * coverImage.getWidth());
		// The open size is recorded so openBookListener can grow the group back to it.
		pageWidth = pageGroup.getWidth();
		pageHeight = pageGroup.getHeight();

		bottomImage = new TextureImage("classes/common/imgs/pic_book_open_bottom.png");
		// The order in which actors are added sets the draw order: bottom, then pages, then the
		// cover on top.
		addActor(bottomImage);
		addActor(pageGroup);
		addActor(coverImage);

		coverImage.addListener(closeBookListener);

		// Width is the page width plus the cover offset; height is the taller of the cover and the
		// page.
		setSize(pageBg.getWidth() + 0.1f * coverImage.getWidth(), Math.max(coverImage.getHeight(), pageBg.getHeight()));
	}

	@Override
	public void setCallback(final ModuleHost.TextCallback callback) {
		this.listener = callback;
	}

	public boolean isListVisible() {
		return scrollList != null && scrollList.isVisible();
	}

	@Override
	public void showMessage(String name, ClassEntryButton.ClassButtonState state) {
		// Names are compared case-insensitively and only the first match changes. An unknown name
		// does nothing.
		for (LessonItem item : lessons) {
			if (item.getName().equalsIgnoreCase(name)) {
				item.setState(state);
				break;
			}
		}
	}

	@Override
	public void setModuleEnabled(String name, boolean enable) {
		for (LessonItem item : lessons) {
			if (item.getName().equalsIgnoreCase(name)) {
				// Only the free badge is toggled here; the tile's state and its click handling are
				// left as they are.
				item.getFreeBadge().setVisible(enable);
				break;
			}
		}
	}

	@Override
	public void setProgress(int progress) {
		// Progress is a zero-based index. For example, progress 2 shows the page of the tile with
		// suffix "003" and scrolls to it, while every other page is hidden. A progress outside the
		// range hides every page and does not scroll.
		for (int i = 0; i < lessons.size; i++) {
			if (i == progress) {
				Vector2 pos = new Vector2();
				// Converting the origin (0,0) gives the tile's x inside the table, which is then
				// used as the scroll offset.
				lessons.get(i).localToParentCoordinates(pos);
				scrollList.setScrollX(pos.x);
				lessons.get(i).pageImage.setVisible(true);
			} else {
				lessons.get(i).pageImage.setVisible(false);
			}
		}
	}

	protected void addLessons(Table mainTable) {
		// The lesson count comes from substrings of the view's name, checked in order. For
		// example, "l00lz" gives 52 and "l00ee" gives 26; a name matching none gives 36. The
		// view's name must be set before this runs.
		int count = (getName().contains("l00fz") ? 40
				: (getName().contains("l00lz") ? 52
						: (getName().contains("l00ne") || getName().contains("l00en")) ? 48 : (getName().contains("l00ee") ? 26 : 36)));
		for (int j = 1; j <= count; j++) {
			// "l00ee" views use the regions "d1" to "d26". Other views use the indexed regions
			// under the module prefix. Every tile shares the background region as its page.
			LessonItem itemImage = new LessonItem(getName().contains("l00ee") ? atlas.findRegion("d" + j) : atlas.findRegion(regionPrefix, j),
					atlas.findRegion(backgroundRegion));
			// The suffix is zero-padded to three digits: j=7 gives "007" and j=12 gives "012". A
			// view named "l00lz" therefore yields "l00lz012".
			itemImage.setName(getName() + ((j < 10 ? "00" : "0") + j));
			mainTable.add(itemImage);

			lessons.add(itemImage);

			itemImage.addListener(lessonClickListener);
		}
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// The null check ensures the list is built only once, so a later stage change does not
		// rebuild it.
		if (stage != null && scrollList == null) {
			Table mainTable = new Table();
			mainTable.defaults().expandX();

			// This image only supplies the height for the scroll pane and is never added as an
			// actor.
			TextureImage bgImage = new TextureImage(atlas.findRegion(backgroundRegion));
			addLessons(mainTable);

			scrollList = new CharScrollPane(mainTable) {
				@Override
				protected float getExtraHeight() {
					return 0;
				}
			};

			scrollList.setSize(pageWidth - 130, bgImage.getHeight());
			scrollList.setScrollEnabled(true, false);

			// The pane is inset 100 px from the left and centered vertically, nudged up by 5 px.
			scrollList.setX(100);
			scrollList.setY((pageGroup.getHeight() - scrollList.getHeight()) / 2 + 5);

			pageGroup.addActor(scrollList);
		}
	}

	@Override
	public void dispose() {
		// Only the lookup list is cleared. The tiles stay in the table and the scroll pane.
		lessons.clear();
	}

	@Override
	public CharScrollPane getPanel() {
		return scrollList;
	}
	
	/**
	 * The tile's name comes from the listener actor, not the hit child, so clicking one of its
	 * icons still reports the tile. The sound is played only if it loaded.
	 */
	protected ClickListener lessonClickListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {

			Sound click = AssetLoader.getInstance().get("music/voice/sfx_button_in.mp3");
			if (click != null) {
				click.play();
			}

			if (listener != null) {
				listener.onText(event.getListenerActor().getName());
			}
		}
	};

	ClickListener closeBookListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			// Listeners are removed first, so clicks during the 0.3 s animation are ignored. The
			// open listener is attached only once the animation has finished.
			coverImage.clearListeners();

			Sound click = AssetLoader.getInstance().get("classes/common/sound/sfx_diaji_ui.mp3");
			if (click != null) {
				click.play();
			}

			// The pages shrink to the cover's size, are hidden, and the cover and bottom switch to
			// their closed textures.
			pageGroup.addAction(Actions.sequence(Actions.sizeTo(coverImage.getWidth(), coverImage.getHeight(), 0.3f), Actions.run(new Runnable() {
				@Override
				public void run() {
					pageGroup.setVisible(false);
					coverImage.setDrawable(new TextureRegionDrawable(new TextureRegion( (Texture)AssetLoader.getInstance().get("classes/common/imgs/pic_book_close_cover.png"))));
					bottomImage.setDrawable(new TextureRegionDrawable(new TextureRegion( (Texture)AssetLoader.getInstance().get("classes/common/imgs/pic_book_close_bottom.png"))));
					coverImage.clearListeners();
					coverImage.addListener(openBookListener);
				}
			})));
		}
	};

	ClickListener openBookListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			coverImage.clearListeners();

			Sound click = AssetLoader.getInstance().get("classes/common/sound/sfx_diaji_ui.mp3");
			if (click != null) {
				click.play();
			}

			// The group must be visible before it grows. The open textures are restored first,
			// then the group grows back to the recorded size, and only afterwards is the close
			// listener reattached.
			pageGroup.setVisible(true);
			pageGroup.addAction(Actions.sequence(Actions.run(new Runnable() {
				@Override
				public void run() {
					coverImage.setDrawable(new TextureRegionDrawable(new TextureRegion( (Texture)AssetLoader.getInstance().get("classes/common/imgs/pic_book_open_cover.png"))));
					bottomImage.setDrawable(new TextureRegionDrawable(new TextureRegion( (Texture)AssetLoader.getInstance().get("classes/common/imgs/pic_book_open_bottom.png"))));
				}
			}), Actions.sizeTo(pageWidth, pageHeight, 0.3f), Actions.run(new Runnable() {
				@Override
				public void run() {
					coverImage.clearListeners();
					coverImage.addListener(closeBookListener);
				}
			})));
		}
	};
}
