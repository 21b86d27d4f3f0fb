/*
 * Shows the user's saved custom writing exercises as pages of record cards, two slots per page.
 * Records load from per-user preferences at construction, and the UI is built when the panel is
 * added to a stage. A server fetch then replaces both the stored preferences and the in-memory
 * list with the server's copy. Paging, deletion and insertion all change records or pageIndex and
 * then call refreshPage, which rebuilds the visible cards from those two values. Page 0 puts the
 * edit button in place of the left card, so record positions are offset by one slot.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.data.ChineseBean;
import com.elrotro.mgarden.data.RecordBean;
import com.elrotro.mgarden.utils.netutils.CustomInfo;
import com.elrotro.mgarden.utils.netutils.CustomListResponse;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class CustomListPanel extends Group implements RecordCard.DeleteListener {
    /**
     * Kept sorted by RecordBean's natural ordering after a load or fetch; addRecord inserts at the
     * head instead.
     */
    private ArrayList<RecordBean> records = new ArrayList<RecordBean>();
    private Array<RecordCard> cards = new Array<RecordCard>(2);
    /**
     * Starts at -1 so that the first turnPage(true) lands on page 0.
     */
    private int pageIndex = -1;
    private TintOnTouchImage prevButton, nextButton, editButton;
    /**
     * The pending fetch, kept so a newer fetch or the back button can cancel it.
     */
    private Call requestCall;

    public CustomListPanel() {
        loadRecords();
        setName("CustomListGroup");
    }

    /**
     * Only keys containing "#" are treated as records; fetched entries are stored under keys of
     * the form id#clzId#createTime.
     */
    private void loadRecords() {
        Map<String, ?> map = PreferenceStore.getCustomExercisesPreferences(UserInfo.get().getUid()).get();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            if (key.contains("#")) {
                RecordBean bean = new RecordBean();
                bean.setSession(key);
                bean.setChineseBeans(JSONObject.parseArray((String) map.get(key), ChineseBean.class));
                records.add(bean);
            }
        }
        Collections.sort(records);
    }

    /**
     * Cancels any pending request first, so only the latest response can rebuild the list.
     */
    private void fetchCustomList() {
        if (requestCall != null) {
            requestCall.cancel();
        }
        final Map<String, Object> params = new HashMap<>();
        params.put("uid", UserInfo.get().getUid());
        params.put("token", UserInfo.get().getToken());
        // Chooses the test or the production endpoint by matching NetAction.urlPrefix.
        String url = NetAction.urlPrefix.contains("test.backend.example")
                ? "http://test.backend.example:7777/das/getHandWriteCustom"
                : "https://cloud.backend.example:7776/das/getHandWriteCustom";
        requestCall = NetAction.doPost(url, params, new NetAction.Callback() {
            @Override
            public void success(NetResult result) {
                handleResponse((CustomListResponse) result);
            }

            public void handleResponse(CustomListResponse result) {
                // When info is null, the stored and displayed records stay unchanged.
                if (result.getInfo() != null) {
                    // Keyed by session, so two entries with the same id, clzId and createTime
                    // collapse to the last one.
                    Map<String, String> queryMap = new HashMap<>();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (CustomInfo info : result.getInfo()) {
                        stringBuilder.delete(0, stringBuilder.length());
                        stringBuilder.append(info.getId())
                                .append("#")
                                .append(info.getClzId())
                                .append("#")
                                .append(info.getCreateTime());
                        queryMap.put(stringBuilder.toString(), info.getContext());
                    }
                    Preferences preferences = PreferenceStore.getCustomExercisesPreferences((String) params.get("uid"));
                    // The server list replaces the stored preferences completely, so local-only
                    // keys are dropped.
                    preferences.clear();
                    records.clear();
                    for (String s : queryMap.keySet()) {
                        preferences.putString(s, queryMap.get(s));
                        RecordBean bean = new RecordBean();
                        bean.setSession(s);
                        bean.setChineseBeans(JSONObject.parseArray(queryMap.get(s), ChineseBean.class));
                        records.add(bean);
                    }
                    preferences.flush();
                    Collections.sort(records);
                    // Resets to -1 so turnPage(true) always shows page 0, even if the record count
                    // shrank.
                    pageIndex = -1;
                    turnPage(true);
                }
            }
        });
    }

    /**
     * The stage is set on add and cleared to null on removal; the UI is built only in the add
     * case.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setName("CustomListGroup");
            setSize(stage.getWidth(), stage.getHeight());
            addActor(new TextureImage("classes/pz/imgs/bj.png"));
            TextureImage title = new TextureImage("classes/pz/imgs/title_zdysx.png");
            addActor(title);
            title.setPosition((getWidth() - title.getWidth()) / 2, getHeight() - title.getHeight() * 2.5f);

            // Both cards start empty and are filled later by refreshPage through updateRecord.
            cards.add(new RecordCard("", null));
            cards.add(new RecordCard("", null));
            addActor(cards.get(1));
            cards.get(1).setPosition(getWidth() / 2 + 30, 220);
            addActor(cards.get(0));
            cards.get(0).setPosition(getWidth() / 2 - cards.get(1).getWidth() - 30, 220);

            addActor(editButton = new TintOnTouchImage("classes/pz/imgs/zidingyi.png"));
            editButton.setPosition(cards.get(0).getX() + cards.get(0).getWidth() - editButton.getWidth(), cards.get(0).getY() + (cards.get(0).getHeight() - editButton.getHeight()) / 2);
            editButton.setVisible(false);
            editButton.addListener(editListener);

            TextureImage backButton = new TintOnTouchImage("classes/wm/imgs/an_niu_fan_hui.png");
            backButton.setName("backButton");
            backButton.setPosition(190, getHeight() - backButton.getHeight() - 100);
            addActor(backButton);
            backButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (requestCall != null) {
                        requestCall.cancel();
                    }
                    // Slides the panel off the top over 0.3s and then removes it from the stage.
                    addAction(Actions.sequence(Actions.moveTo(0, getHeight(), 0.3f, Interpolation.circleOut), Actions.removeActor()));
                }
            });

            addListener(new ActorGestureListener() {
                @Override
                public void fling(InputEvent event, float velocityX, float velocityY, int button) {

                    // Only fast horizontal flings turn the page; a positive velocity, a rightward
                    // swipe, goes back one page.
                    if (Math.abs(velocityX) > 1000) {
                        if (velocityX > 0) {
                            //previous
                            turnPage(false);
                        } else {
                            //next
                            turnPage(true);
                        }
                    }
                }
            });

            for (RecordCard card : cards) {
                card.setListener(this);
            }

            addActor(nextButton = new TintOnTouchImage((TextureAtlas) AssetLoader.getInstance().get("classes/pz/imgs/pz.atlas"), "right"));
            nextButton.setPosition(getWidth() / 2 + 535, 320);
            nextButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    turnPage(true);
                }
            });

            addActor(prevButton = new TintOnTouchImage("classes/pz/imgs/you.png"));
            prevButton.setVisible(false);
            prevButton.setPosition(getWidth() / 2 - 535 - prevButton.getWidth() + 64, 320);
            prevButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    turnPage(false);
                }
            });
            prevButton.setAlign(Align.center);
            prevButton.setScale(0.51339287f);
            prevButton.setVisible(false);
            // This must come after the cards and editButton exist, because refreshPage uses them
            // without null checks.
            turnPage(true);
            fetchCustomList();
        }
    }

    /**
     * Takes the ceiling of (records + 1) / 2. With 3 records, c = 4 and there are 2 pages; with
     * none, c = 1 and there is 1 page.
     */
    private int getPageCount() {
        //the first page also holds the custom button in place of a card
        int c = records.size() + 1;
        return (c / 2) + (c % 2 == 0 ? 0 : 1);
    }

    /**
     * Does nothing at either end of the range, so extra clicks or flings cannot push pageIndex out
     * of bounds.
     */
    private void turnPage(boolean positive) {
        if (positive) {
            if (pageIndex < getPageCount() - 1) {
                pageIndex++;
                refreshPage();
            }
        }

        if (!positive) {
            if (pageIndex > 0) {
                pageIndex--;
                refreshPage();
            }
        }
    }

    /**
     * Removes the entry from preferences and then the first record with a matching session.
     * pageIndex is pulled back if the last page disappeared. For example, 2 records on page 1:
     * after one delete, c = 2, there is 1 page, and pageIndex drops from 1 to 0.
     */
    private void removeRecord(String session) {
        Preferences preferences = PreferenceStore.getCustomExercisesPreferences(UserInfo.get().getUid());
        preferences.remove(session);
        preferences.flush();
        int idx = -1;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getSession().equals(session)) {
                idx = i;
                break;
            }
        }
        if (-1 != idx) {
            records.remove(idx);
        }
        if (pageIndex > getPageCount() - 1) {
            pageIndex--;
        }
        refreshPage();
    }

    /**
     * Puts the new record at index 0, so on page 0 it appears in the right-hand card.
     */
    public void addRecord(long createTime, List<ChineseBean> chineseBeans, int customId, String classId) {
        RecordBean bean = new RecordBean();
        bean.setCreateTime(createTime);
        bean.setChineseBeans(chineseBeans);
        bean.setClzId(classId);
        bean.setId(customId);
        records.add(0, bean);
        refreshPage();
    }

    @Override
    public void onDelete(String session) {
        removeRecord(session);
    }

    /**
     * Needs the UI built by setStage; only the arrows are null-checked. nextButton hides on the
     * last page or when there is a single page; prevButton hides on page 0.
     */
    public void refreshPage() {
        if (nextButton != null) {
            nextButton.setVisible(pageIndex != getPageCount() - 1 && getPageCount() > 1);
        }

        if (prevButton != null) {
            prevButton.setVisible(pageIndex != 0);
        }

        if (pageIndex == 0) {
            cards.get(0).setVisible(true);
            cards.get(1).setVisible(true);
            editButton.setVisible(true);
            // Alpha starts at 0 so the edit button can fade in once the left card has faded out.
            editButton.getColor().a = 0;
            cards.get(0).addAction(Actions.sequence(Actions.fadeOut(0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            cards.get(0).setVisible(false);
                            editButton.addAction(Actions.fadeIn(0.3f));
                        }
                    })));
            if (records.size() > 0) {
                cards.get(1).updateRecord(records.get(0).getSession(), records.get(0).getChineseBeans());
                cards.get(1).addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.fadeIn(0.3f)));
            } else {
                cards.get(1).setVisible(false);
            }
        } else {
            if (editButton.isVisible()) {
                editButton.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        editButton.setVisible(false);
                    }
                })));
            }
            for (int i = 0; i < cards.size; i++) {
                // Page p shows records 2p-1 and 2p, for example page 1 shows records 1 and 2.
                // Slots past the end of the list are hidden.
                int index = pageIndex * 2 + i - 1;
                if (index < records.size()) {
                    cards.get(i).setVisible(true);
                    cards.get(i).updateRecord(records.get(index).getSession(), records.get(index).getChineseBeans());
                    cards.get(i).addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.fadeIn(0.3f)));
                } else {
                    cards.get(i).setVisible(false);
                }
            }
        }
    }

    private ClickListener editListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Opens the writing page only if no actor named "CustomGroup" is on the stage yet. It
            // starts above the screen and slides down over 0.3s.
            if (getStage().getRoot().findActor("CustomGroup") == null) {
                WritingPage group = new WritingPage();
                group.resetCustomId();
                group.setPosition(0, getHeight());
                group.setSaveCallback(CustomListPanel.this);
                getStage().addActor(group);
                group.addAction(Actions.moveTo(0, 0, 0.3f, Interpolation.circleIn));
            }
        }
    };
}
